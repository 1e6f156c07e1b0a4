/*
 * Backs a contact list of EmpFriBean rows sorted by letter, showing a letter header on the first
 * row of each letter group while no search keyword is set, highlighting the keyword in each name,
 * and letting a row be swiped left to reveal send and meeting buttons. updateListView swaps in the
 * data and keyword and redraws. getView fills rows through the cached ViewHolder, then onViewEvent
 * binds touch and click handling. At most one swiped-open row is tracked in mMovedView, which the
 * touch listener and CustomClickListener share so an open row can be closed before another opens
 * or a detail page starts.
 */
package com.snail.jj.widget.pinyinsort;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.block.contacts.presenter.ContactDetailPresenter;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.net.product.bean.EntyBean;
import com.snail.jj.utils.CharSequenceUtils;
import com.snail.jj.utils.ThemeUtils;
import com.snail.jj.utils.VoiceConferenceUtils;
import com.snail.jj.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.List;

public class SortAdapter extends BaseAdapter {
	
    /**
     * Starts empty so getCount returns 0 before the first updateListView.
     */
    private List<EmpFriBean> list = null;
    /**
     * The row scroll view currently swiped open, or null; it is set on a long enough left swipe
     * and cleared when another row is released, a recycled row is rebound or a content area is
     * clicked.
     */
    private HorizontalScrollView mMovedView;
    /**
     * While non-empty, section headers are hidden and matching text in the title is highlighted.
     */
    private String mKeyWords="";
    private int mHighlightColor;
    private int mScreentWidth;
    
    private LayoutInflater mInflater;

	public SortAdapter(Context context, int screenWidth) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        list = new ArrayList<EmpFriBean>();
        this.mScreentWidth = screenWidth;
        mHighlightColor = ThemeUtils.getColorByAttr(context, R.attr.high_light_color);
	}
	
	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView;
	 * @param list
	 * @param keywords
	 */
	public void updateListView(List<EmpFriBean> list, String keywords) {
		// The caller's list is held by reference, so later changes to it show on the next redraw.
		this.list = list;
		mKeyWords = keywords;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public EmpFriBean getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int i, View convertView, ViewGroup viewGroup) {
		final ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.list_item_pinyin, null);
            holder.hSView= (HorizontalScrollView) view.findViewById(R.id.group_chat_item_hsv);
            holder.ll_content = view.findViewById(R.id.group_chat_item_content);
            holder.tvTitle = (TextView) view.findViewById(R.id.group_chat_item_title);
            holder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            holder.cb_item_select = (CheckBox) view.findViewById(R.id.cb_item_select);
            holder.iv_head = (ImageView) view.findViewById(R.id.group_chat_item_head);
            holder.ll_action = view.findViewById(R.id.group_chat_item_action);
            holder.btn_send = (Button) view.findViewById(R.id.btn_send);
            holder.btn_meeting = (Button) view.findViewById(R.id.btn_meeting);
            holder.tv_job = (TextView) view.findViewById(R.id.tv_friend_item_job);
            // Stretching the content to the screen width leaves the action area beyond it inside
            // the horizontal scroll view, so that area comes into view only when the row scrolls.
            holder.ll_content.getLayoutParams().width = mScreentWidth;
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
		// A header shows only on the first row whose sort letter matches this row's; e.g. with
		// sort letters A, A, B, rows 0 and 2 get headers.
		int section = getSectionForPosition(i);
		if(i == getPositionForSection(section) && TextUtils.isEmpty(mKeyWords)) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(getItem(i).getSortLetters());
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}

		// With a non-empty remark R and show name S the title is "R(S)"; otherwise the other
		// party's name is used.
		String name = TextUtils.isEmpty(getItem(i).getSRemark())
				? getItem(i).getOthersName() : (getItem(i).getSRemark().concat("(")
				.concat(getItem(i).getShowName())).concat(")");
		CharSequence highLightTitle = CharSequenceUtils.getHighLight(name, mKeyWords, mHighlightColor);
		holder.tvTitle.setText(highLightTitle);
        // Only the first enterprise entry's post is shown; the job line is hidden when there are
        // no entries or the post is empty.
        List<EntyBean> entBeans = getItem(i).getEntInfo();
        if (entBeans == null || entBeans.isEmpty()) {
            holder.tv_job.setVisibility(View.GONE);
        } else {
            String job = entBeans.get(0).getSPost();
            if (TextUtils.isEmpty(job)) {
                holder.tv_job.setVisibility(View.GONE);
            } else {
                holder.tv_job.setVisibility(View.VISIBLE);
                holder.tv_job.setText(job);
            }
        }

        // 加载头像
        ((XCRoundRectImageView)holder.iv_head).showImage(getItem(i).getSUserid());

        // 事件处理
        onViewEvent(holder, i);
		return view;
	}

    private void onViewEvent(final ViewHolder holder, final int i) {
        holder.hSView.setOnTouchListener(new View.OnTouchListener() {
            // Holds the x of the first MOVE event of a gesture, and is reset to 0 on release.
            int xMove = 0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (xMove == 0) {
                            xMove = (int) event.getX();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mMovedView != null && mMovedView != holder.hSView) {
                            mMovedView.scrollTo(0, 0);
                            mMovedView = null;
                        }
                        // A negative delta is a leftward drag; with an action area 210 px wide the
                        // threshold is 30, so a 40 px left drag opens the row by 210 and records
                        // it in mMovedView, while a shorter or rightward drag snaps the row
                        // closed.
                        int mCxMoveAction = (int) event.getX() - xMove;
                        xMove = 0;
                        int mWidth = holder.ll_action.getWidth();
                        if (mCxMoveAction > 0) {
                            if (Math.abs(mCxMoveAction) < mWidth / 7) {
                                holder.hSView.smoothScrollTo(0, 0);
                            } else {
                                holder.hSView.smoothScrollTo(0, 0);
                            }
                        } else {
                            if (Math.abs(mCxMoveAction) < mWidth / 7) {
                                holder.hSView.smoothScrollTo(0, 0);
                            } else {
                                mMovedView = holder.hSView;
                                holder.hSView.smoothScrollTo(mWidth, 0);
                            }
                        }
                        // Consuming the release keeps the scroll view's own release handling from
                        // running after the chosen smooth scroll.
                        return true;
                }
                return false;
            }
        });

        // A recycled row may still be scrolled open from its earlier item, so it is reset closed
        // and the open marker dropped.
        if (holder.hSView.getScrollX() != 0) {
            mMovedView = null;
            holder.hSView.scrollTo(0, 0);
        }


        holder.ll_content.setOnClickListener(new CustomClickListener(i));
        holder.btn_send.setOnClickListener(new CustomClickListener(i));
        holder.btn_meeting.setOnClickListener(new CustomClickListener(i));
    }

	/**
	 * 根据ListView的当前位置获取分类的首字母的char ascii值
	 */
	public int getSectionForPosition(int position) {
        EmpFriBean contact = getItem(position);
        if (contact.getSortLetters() == null) {
            return "#".charAt(0);
        }
        return contact.getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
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
	 * Returns the uppercased first non-blank character when it is A to Z, otherwise "#"; an empty
	 * or all-space string makes substring throw.
	 */
	private String getAlpha(String str) {
		String  sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	/**
	 * Row child views cached in the row's tag so a recycled row skips the view lookups.
	 */
	static final class ViewHolder {
		HorizontalScrollView hSView;
        View ll_content;
        View ll_action;
		TextView tvTitle;
		TextView tvLetter;
		ImageView iv_head;
        CheckBox cb_item_select;
        TextView tv_job;
        Button btn_send;
        Button btn_meeting;
	}

    private class CustomClickListener implements View.OnClickListener {

        int index;

        public CustomClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // The content area opens the contact detail page, the meeting button starts a voice
            // conference and the send button opens the chat, each for the user id of the item at
            // the stored position.
            switch (v.getId()) {
                case R.id.group_chat_item_content:
                    if (mMovedView != null) {
                        mMovedView.scrollTo(0, 0);
                        mMovedView = null;
                    }
                    getItem(index);
                    Intent intent = ContactDetailPresenter.goToPersonDetail(getItem(index).getSUserid());
                    ActivityTrans.startActivityRightIn(v.getContext(),intent);
                    break;
                case R.id.btn_meeting:
                    VoiceConferenceUtils.goToVoiceConferenceMain(v.getContext(),getItem(index).getSUserid());
                    break;
                case R.id.btn_send:
                    Intent intent01 = ChatDetailPresenter.goToChatDetail(getItem(index).getSUserid());
                    ActivityTrans.startActivityRightIn(v.getContext(), intent01);
                    break;
                default:
                    break;
            }
            // Redrawing after any click rebinds the rows, which resets any row still scrolled
            // open.
            SortAdapter.this.notifyDataSetChanged();
        }
    }
}
