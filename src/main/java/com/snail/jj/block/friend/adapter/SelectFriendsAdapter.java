/*
 * Shows friends as a list grouped under letter headers, each row with a checkbox, and passes
 * checks and unchecks to the shared PickManager singleton. getView binds one EmpFriBean per row.
 * The letter header appears only on the first row whose sort letter matches. The checkbox state
 * comes from PickManager: users in the original set are shown checked and disabled. Tapping a row
 * clicks its checkbox when it is enabled; the checkbox listener checks an overall quota and a
 * per-selection quota, undoes the check with a toast when either is used up, and otherwise adds or
 * removes the pick. Beans must already carry sort letters before updateListView.
 */
package com.snail.jj.block.friend.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.contacts.pick.PickManager;
import com.snail.jj.db.cache.EntCache;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.db.organi.test.EntsBean;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.ContactUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.List;

public class SelectFriendsAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount is 0 before any data arrives; updateListView replaces the reference
     * rather than copying the list.
     */
    private List<EmpFriBean> list = null;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * The value 5 changes both the name text and how a check updates selection state.
     */
    private int mSelectType;
    //是否通讯录人数限制
    private boolean mIsMaxEmpCountLimit;

    public SelectFriendsAdapter(Context mContext, int selectType) {
        this.context = mContext;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = new ArrayList<EmpFriBean>();
        this.mSelectType = selectType;
        // Read once here, so a later change to the limit setting is not seen by this adapter.
        mIsMaxEmpCountLimit = ContactUtils.maxEmpCountLimit();
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     */
    public void updateListView(List<EmpFriBean> list) {
        // The caller's list is stored as is, so getList returns that same instance; passing null
        // makes getCount throw.
        this.list = list;
        notifyDataSetChanged();
    }

    public List<EmpFriBean> getList() {
        return list;
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // The row id is the position, so ids shift when the data changes.
        return position;
    }


    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.list_item_friend_select, null);
            viewHolder.rl_content = view.findViewById(R.id.friend_item_content);
            viewHolder.tvName = (TextView) view.findViewById(R.id.friend_item_name);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.iv_head = (ImageView) view.findViewById(R.id.friend_item_head);
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.list_friend_item_select);
            viewHolder.tv_job = (TextView) view.findViewById(R.id.tv_friend_item_job);
            // The holder is cached in the tag so recycled rows skip the findViewById lookups.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Set on every bind so CustomClickListener can reach this row's checkbox from the clicked
        // view.
        viewHolder.rl_content.setTag(viewHolder);
        final EmpFriBean friendMember = list.get(position);

        //根据position获取分类的首字母的Char ascii值
        int section = getSectionForPosition(position);

        //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (position == getPositionForSection(section)) {
            // For sort letters A, A, B: row 0 maps to first 'A' at 0 and shows "A"; row 1 also
            // maps to 0 and hides; row 2 maps to first 'B' at 2 and shows "B".
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(friendMember.getSortLetters());
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }

        String showName = "";
        // With a remark the text is the remark followed by the show name in brackets, e.g. remark
        // "R" and name "N" give "R(N)"; without one, the other-name field is shown alone.
        if (TextUtils.isEmpty(friendMember.getSRemark())) {
            showName = friendMember.getOthersName();
        } else {
            showName = friendMember.getSRemark().concat("(")
                    .concat(friendMember.getShowName())
                    .concat(")");
        }

        viewHolder.tvName.setText(showName);

        // 类型5时在名字后追加企业名称
        if (5 == mSelectType) {
            // When no enterprise is cached for the id the suffix is empty, giving "N" instead of
            // "N-Company".
            EntsBean entsBean = EntCache.getInstance().getEnty(friendMember.getSEntId());
            String comapnayName = entsBean != null ? "-" + entsBean.getSEntName() : "";
            viewHolder.tvName.setText(showName + comapnayName);
        }

        ((XCRoundRectImageView) viewHolder.iv_head).showImage(friendMember.getSUserid());
        viewHolder.tv_job.setText(friendMember.getSEmpPost());

        // A row without a user id cannot be checked.
        boolean isDefaultEnable = TextUtils.isEmpty(friendMember.getSUserid()) ? false : true;
        boolean isOriginalContain = PickManager.getInstance().isOriginalContains(friendMember.getSUserid());
        viewHolder.checkBox.setEnabled(!isOriginalContain && isDefaultEnable);
        // Original members are forced checked; other rows take their state from PickManager.
        boolean isSelect = isOriginalContain ? true :
                PickManager.getInstance().isSelected(friendMember);
        // The old listener is removed first so that restoring a recycled row's state does not add
        // or remove a pick; onViewEvent attaches a fresh one after.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        viewHolder.checkBox.setChecked(isSelect);
        // The listener reads its bean from this tag, so it always acts on the item currently bound
        // to the row.
        viewHolder.checkBox.setTag(friendMember);
        onViewEvent(viewHolder);
        return view;
    }


    /**
     * Caches one row's child views so they are looked up once per inflated row.
     */
    final static class ViewHolder {
        TextView tvName;
        ImageView iv_head;
        TextView tvLetter;
        View rl_content;
        CheckBox checkBox;
        TextView tv_job;
    }

    /**
     * Runs on each bind and replaces both listeners with new instances tied to this holder.
     */
    private void onViewEvent(final ViewHolder holder) {
        holder.rl_content.setOnClickListener(new CustomClickListener());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EmpFriBean item = (EmpFriBean) buttonView.getTag();
                // Marked on every change, whether checking or unchecking.
                item.setCooperate(true);
                ArrayList<EmpFriBean> fellow = FriEntCache.getInstance().getFriEmpMsgById(item.getSUserid());
                // When FriEntCache has no record for the user id, the checkbox still toggles but
                // PickManager and the list are left unchanged.
                if (fellow != null && !fellow.isEmpty()) {
                    // Only the first cached record gets its select flag updated.
                    EmpFriBean fellowItem = fellow.get(0);
                    if (isChecked) {
                        if (mIsMaxEmpCountLimit) {
                            // For example, with a cap of 500, 300 picks and 200 original ids,
                            // remain is 0 and the check is undone.
                            int remain = getOptionLimitRemainContactNum();
                            if (remain <= 0) {
                                // Calling setChecked(false) re-enters this listener, which runs
                                // the uncheck branch (remove from PickManager and refresh) before
                                // this call returns.
                                holder.checkBox.setChecked(!isChecked);
                                ToastUtil.getInstance().showToastCenter(context, R.string.more_group_max_emp_count_tip);
                                return;
                            }
                        }

                        // When creating a group chat one extra slot is counted; with a cap of 50
                        // and 49 picks that gives 0, so the check is undone.
                        int perRemain = getOptionPerLimitRemainContactNum();
                        if (perRemain <= 0) {
                            holder.checkBox.setChecked(!isChecked);
                            ToastUtil.getInstance().showToastCenter(context, R.string.per_more_select_max_emp_count_tip);
                            return;
                        }

                        // For type 5 the existing picks are cleared before the new one is added.
                        if (mSelectType == 5 || mSelectType == 5 || mSelectType == 5) {
                            PickManager.getInstance().clearSelect();
                        }
                        // Outside type 5 the cached record's select flag follows the checkbox.
                        if (mSelectType != 5) {
                            fellowItem.setSelect(isChecked);
                        }
                        PickManager.getInstance().addEmp(item);
                        // Type 5 refreshes at once when the add took effect; the list is refreshed
                        // again below.
                        if ((mSelectType == 5 || mSelectType == 5 || mSelectType
                                == 5) && PickManager.getInstance().isSelected(item)) {
                            notifyDataSetChanged();
                        }
                    } else {
                        if (mSelectType != 5) {
                            fellowItem.setSelect(isChecked);
                        }
                        PickManager.getInstance().remove(item);
                    }
                    // Refreshing re-binds every visible row so checkbox states match PickManager
                    // after the change.
                    notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // Returns the raw first character of the sort letters, which filledData sets to an
        // upper-case letter or "#"; null or empty sort letters make this throw.
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // A linear scan that compares against the upper-cased first character; getView calls it
        // for every bound row.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        // No row has this letter; callers must handle -1.
        return -1;
    }

    /**
     * A new instance is attached on each bind; it reads its holder from the clicked view's tag.
     */
    private class CustomClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.friend_item_content:
                    ViewHolder holder = (ViewHolder) v.getTag();
                    // performClick toggles the checkbox and fires its listener; disabled rows (no
                    // user id, or original member) ignore taps.
                    if (holder.checkBox.isEnabled()) {
                        holder.checkBox.performClick();
                    }
                    break;
                default:
                    break;
            }
            // Refreshes after every click, whatever view was clicked.
            notifyDataSetChanged();
        }

    }
    /**
     * 获取还可以选择的人数
     */
    private int getOptionLimitRemainContactNum() {
        // Already-picked users and original members both count toward the cap; the result can be
        // negative.
        int remain = Constants.MAX_SELECT_EMP_COUNT - (PickManager.getInstance().getPickEmp().size() + PickManager.getInstance().getOriginalIds().size());
        return remain;
    }

    /**
     * 获取单次还可以选择的人数
     */
    private int getOptionPerLimitRemainContactNum() {
        int pickSize = PickManager.getInstance().getPickEmp().size();
        // isCreateGroupChat adds one to the count.
        int recentUserCount = PickManager.getInstance().isCreateGroupChat() ? pickSize + 1 : pickSize;
        int perRemain = Constants.PER_SELECT_MAX_EMP_COUNT - recentUserCount;
        return perRemain;
    }
}
