/*
 * Backs a list of company invitations. Each row shows the company name with search matches
 * highlighted, an optional section letter, an accept control, and a delete button revealed by
 * swiping. updateListView swaps in the data and the search keyword. The section letter shows only
 * on the first row of each letter, and only while no keyword is set. Accepting is handed to
 * IAcceptCompanyInvite; deleting removes the entry from the list and from CompanyInviteDbManager.
 * A touch listener on each row snaps its HorizontalScrollView fully open or closed, and mMovedView
 * tracks the open row so the next swipe elsewhere or a content tap closes it.
 */
package com.snail.jj.widget.pinyinsort;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.contacts.event.CompanyInviteReloadEvt;
import com.snail.jj.block.contacts.ui.base.IAcceptCompanyInvite;
import com.snail.jj.db.organi.CompanyInviteDbManager;
import com.snail.jj.db.organi.test.CompanyInviteBean;
import com.snail.jj.event.BusProvider;
import com.snail.jj.utils.CharSequenceUtils;
import com.snail.jj.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class CompanySortAdapter extends BaseAdapter {
    private LayoutInflater mInflater;

    /**
     * Holds the caller's list itself, not a copy, so the delete handlers also remove entries from
     * the list the caller passed in.
     */
    private List<CompanyInviteBean> list = null;

    /**
     * An empty value means no search is active: section letters show and nothing is highlighted.
     * Passing null to updateListView keeps the previous keyword.
     */
    private String mKeyWords = "";

    /**
     * Set as the width of each row's content view, so the content alone fills the screen and the
     * row must scroll to show the action area.
     */
    private int mScreentWidth;
    /** 最后一次滑动的ScrollView */
    private HorizontalScrollView mMovedView;
    private IAcceptCompanyInvite interface_accept;
    private Context activity;

    private int mHighlightColor;

    private CompanyInviteDbManager dbManager;

    public CompanySortAdapter(Context activity, int screenWidth,IAcceptCompanyInvite interface_accept) {
        this.mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        list = new ArrayList<>();
        this.mScreentWidth = screenWidth;

        this.mHighlightColor = ThemeUtils.getColorByAttr(activity, R.attr.high_light_color);

        this.activity = activity;
        this.interface_accept = interface_accept;

        dbManager = new CompanyInviteDbManager();
    }

    public void updateListView(List<CompanyInviteBean> list, String keywords) {
        this.list = list;
        if (keywords != null) {
            mKeyWords = keywords;
        }
        notifyDataSetChanged();
    }

    /**
     * getSectionForPosition and getPositionForSection rely on this count and on getItem, so the
     * list must not be null.
     */
    public int getCount() {
        return this.list.size();
    }

    public CompanyInviteBean getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @TargetApi(16)
    public View getView(final int position, View view, ViewGroup arg2) {
        ViewHolder holder = null;
        // A row is inflated and its views looked up only once; recycled rows get their ViewHolder
        // back from the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.company_item_pinyin, null);
            holder.hSView = (HorizontalScrollView) view.findViewById(R.id.group_chat_item_hsv);

            holder.ll_content = view.findViewById(R.id.group_chat_item_content);


            holder.tvTitle = (TextView) view.findViewById(R.id.group_chat_item_title);
            holder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            holder.iv_head = (ImageView) view.findViewById(R.id.group_chat_item_head);
            holder.ll_action = view.findViewById(R.id.group_chat_item_action);
            holder.btn_delete = (Button) view.findViewById(R.id.btn_delete);

            holder.tv_accept = (TextView) view.findViewById(R.id.tv_accept);
            holder.tv_job = (TextView) view.findViewById(R.id.tv_friend_item_job);


            holder.ll_content.getLayoutParams().width = mScreentWidth;




            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // 根据position获取分类的首字母的Char ascii值
        final int section = getSectionForPosition(position);

        // 如果当前位置等于该分类首字母的Char的位置 则认为是第一次出现
        if (position == getPositionForSection(section) && TextUtils.isEmpty(mKeyWords)) {
            holder.tvLetter.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(getItem(position).getSortLetters());
        } else {
            holder.tvLetter.setVisibility(View.GONE);
        }

        final CompanyInviteBean enter = list.get(position);

        final CharSequence title = CharSequenceUtils.getHighLight(enter.getEnter_name(), mKeyWords, mHighlightColor);
        holder.tvTitle.setText(title);


        // A has_join of 0 shows a clickable accept button. Any other value shows the accepted text
        // with no background and no click listener. Both branches set text, color, background and
        // listener because rows are recycled.
        if (enter.getHas_join() == 0){
            holder.tv_accept.setText(R.string.friend_accept);
            holder.tv_accept.setTextColor(activity.getResources().getColor(R.color.text_color_white));
            holder.tv_accept.setBackgroundResource(ThemeUtils.getResuorceByAttr(activity,R.attr.btn_personal_msg_selector));

            holder.tv_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    interface_accept.acceptInvite(enter);
                }
            });
        }else {
            holder.tv_accept.setText(R.string.friend_accepted);
            holder.tv_accept.setTextColor(activity.getResources().getColor(R.color.actionbar_title));
            holder.tv_accept.setBackground(null);
            holder.tv_accept.setOnClickListener(null);
        }
        // Removes the entry by the position captured when the row was bound, deletes the database
        // record by enterprise id, redraws the list, and posts CompanyInviteReloadEvt so other
        // screens reload.
        holder.btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list.remove(position);
                dbManager.deleteCompanyInvite(enter.getEnter_id());
                notifyDataSetChanged();
                BusProvider.getInstance().post(new CompanyInviteReloadEvt());
            }
        });


        onViewEvent(holder, position);
        return view;

    }

    /**
     * Caches the row's child views so getView does not repeat findViewById on recycled rows.
     */
    static final class ViewHolder {
        TextView tvLetter;
        TextView tvTitle;
        TextView tv_accept;
        HorizontalScrollView hSView;
        View ll_content;
        ImageView iv_head;
        View ll_action;
        Button btn_delete;
        TextView tv_job;
    }

    /**
     * 设置监听器
     */
    private void onViewEvent(final ViewHolder holder, final int position) {
        holder.hSView.setOnTouchListener(new View.OnTouchListener() {
            // The X of the first MOVE event of a gesture serves as its start point; it is reset to
            // 0 on release so the next gesture records a new one.
            int xMove = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (xMove == 0) {
                            xMove = (int) event.getX();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Releasing on a different row first closes the row that was left open.
                        if (mMovedView != null && mMovedView != holder.hSView) {
                            mMovedView.scrollTo(0, 0);
                            mMovedView = null;
                        }
                        int currentX = (int) event.getX();
                        int disX = currentX - xMove;
                        xMove = 0;
                        // Swipes shorter than one seventh of the action width are ignored; with a
                        // 210px action area that is 30px. A rightward swipe always closes the row,
                        // while a leftward swipe of 30px or more scrolls it by the full action
                        // width and records it as open.
                        int actionW = holder.ll_action.getWidth();
                        if (disX > 0) {
                            if (Math.abs(disX) < actionW / 7) { // 向右微量滑动
                                holder.hSView.smoothScrollTo(0, 0);
                            } else {
                                holder.hSView.smoothScrollTo(0, 0);
                            }
                        } else {
                            if (Math.abs(disX) < actionW / 7) { // 向左微量滑动
                                holder.hSView.smoothScrollTo(0, 0);
                            } else {
                                mMovedView = holder.hSView;
                                holder.hSView.smoothScrollTo(actionW, 0);
                            }
                        }
                        // Only the release returns true and is consumed here; down and move return
                        // false, so the scroll view still follows the finger.
                        return true;
                }
                return false;
            }
        });

        // A recycled row may still be scrolled open from its previous item, so it is reset to
        // closed.
        if (holder.hSView.getScrollX() != 0) {
            mMovedView = null;
            holder.hSView.scrollTo(0, 0);
        }
        holder.ll_content.setOnClickListener(new CustomClickListener(position));
    }

    /**
     * Tapping a row's content closes any open row, then redraws the list.
     */
    private class CustomClickListener implements View.OnClickListener {
        int index;

        public CustomClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.group_chat_item_content:
                    if (mMovedView != null) {
                        mMovedView.scrollTo(0, 0);
                        mMovedView = null;
                    }
                    break;
                default:
                    break;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // A null sortLetters counts as "#", matching the fallback in getPositionForSection.
        if(getItem(position).getSortLetters()==null){
            return "#".charAt(0);
        }
        return getItem(position).getSortLetters().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // Linear scan for the first row whose upper-cased first sort character equals the section.
        // Returns -1 when no row matches; it runs once per bound row.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = getItem(i).getSortLetters();
            if (sortStr == null) {
                sortStr = "#";
            }
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 提取英文的首字母，非英文字母用#代替。
     */
    private String getAlpha(String str) {
        // Upper-cases the first non-space character and keeps it only if it is A to Z; " apple"
        // gives "A", "3M" gives "#". The string must hold a non-blank character, because
        // substring(0, 1) on an empty trimmed string throws.
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

    /**
     * Removes the entry by List.remove(Object), which matches with equals, then deletes its
     * database record and redraws.
     */
    public void removeCompanyInvite(CompanyInviteBean inviteBean){
        list.remove(inviteBean);
        dbManager.deleteCompanyInvite(inviteBean.getEnter_id());
        notifyDataSetChanged();
    }

}
