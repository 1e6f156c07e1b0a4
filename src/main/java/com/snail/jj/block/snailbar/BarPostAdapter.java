/*
 * Feeds a two-level expandable list of forum categories and their forums. initData copies the
 * application's cached category list into BarMsgGroup objects, each holding ChildMsg rows.
 * setGroupList then copies those groups into the adapter's own list and refreshes the view. Group
 * rows show the category name with an arrow that switches on expansion. Child rows show the forum
 * name, highlighted against a search string when inputStr is set. The picker and the search screen
 * both use this adapter, filling it with all groups or with filtered results.
 */
package com.snail.jj.block.snailbar;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.snailbar.bean.BarMsg;
import com.snail.jj.utils.CharSequenceUtils;
import com.snail.jj.utils.ThemeUtils;
import com.snail.jj.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class BarPostAdapter extends BaseExpandableListAdapter {
    /**
     * Groups currently displayed. This list object is only cleared and refilled, never replaced,
     * so a reference returned by getGroupList stays live across updates.
     */
    private List<BarMsgGroup> mGroupList = new ArrayList<>();
    private Context context;
    private LayoutInflater mLayoutInflater;
    private int mHighlightColor;

    public BarPostAdapter(Context context) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        // Resolved once from the theme attribute and reused for every highlighted child row.
        mHighlightColor = ThemeUtils.getColorByAttr(context, R.attr.high_light_color);

    }

    /**
     * A null argument is ignored and leaves the current groups on screen. Otherwise the groups are
     * copied into the internal list before the view is notified; the group objects themselves are
     * shared, not copied.
     */
    public void setGroupList(List<BarMsgGroup> groupList) {
        if (groupList != null) {
            mGroupList.clear();
            List<BarMsgGroup> groups = new ArrayList<>();
            groups.addAll(groupList);
            mGroupList.addAll(groups);
            notifyDataSetChanged();
        }
    }

    public List<BarMsgGroup> getGroupList() {
        return mGroupList;
    }

    @Override
    public int getGroupCount() {
        return mGroupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Safe against null because BarMsgGroup always keeps its own child list, even when built
        // from a null or empty list.
        return mGroupList.get(groupPosition).getChildNames().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupList.get(groupPosition);
    }

    @Override
    public ChildMsg getChild(int groupPosition, int childPosition) {
        return mGroupList.get(groupPosition).getChildNames().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups; for example, the first child of every group gets id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Only a new row is inflated and given a ViewHolder; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.contact_list_parent_item, null);
            holder = new ViewHolder();
            holder.textView_Title = (TextView) convertView.findViewById(R.id.contact_list_parent_item_name);
            holder.imgeView_Icon = (ImageView) convertView.findViewById(R.id.contact_list_parent_item_arrow);
            holder.view_Separator = convertView.findViewById(R.id.contact_list_parent_item_separator);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String title = mGroupList.get(groupPosition).getGroupName();
        holder.textView_Title.setText(title);

        int resId = 0;
        // An expanded group shows the unfold icon, plus a separator when it has at least one
        // child. A collapsed group shows the entrance icon and hides the separator.
        if (isExpanded) {
            resId = R.drawable.contact_group_icon_unfold;
            if (mGroupList.get(groupPosition).getChildNames().size()>0) {
                holder.view_Separator.setVisibility(View.VISIBLE);
            }
        } else {
            resId = R.drawable.contact_group_icon_entrance;
            holder.view_Separator.setVisibility(View.GONE);
        }
        holder.imgeView_Icon.setImageResource(resId);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        BarPostAdapter.ViewHolder holder = null;

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.bar_post_list_item, null);
            holder = new BarPostAdapter.ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.bar_post_item_title);
            convertView.setTag(holder);
        } else {
            holder = (BarPostAdapter.ViewHolder) convertView.getTag();
        }

        BarPostAdapter.ChildMsg barMsg = getChild(groupPosition,childPosition);
        // Rows built by initData have a null inputStr and show plain text. Search rows carry the
        // matched text, which is passed with the theme highlight color to
        // CharSequenceUtils.getHighLight.
        if(!TextUtils.isEmpty(barMsg.inputStr)) {
            CharSequence subject = CharSequenceUtils.getHighLight(barMsg.childName, barMsg.inputStr, mHighlightColor);
            holder.tv_name.setText(subject);
        }else {
            holder.tv_name.setText(barMsg.childName);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Builds one group per cached category, in cached order, with one ChildMsg per forum. A
     * category with no forums still produces a group with zero children.
     */
    public List<BarMsgGroup> initData() {

        List<BarMsgGroup> barMsgGroups = new ArrayList<>();

        // With no cached page data, the user sees a network error toast and gets an empty list, so
        // no rows are shown.
        if (MyApplication.getInstance().getBarPageMsg() == null) {
            ToastUtil.getInstance().showToastBottom(context,R.string.net_error_notice);
            return barMsgGroups;
        }

        List<BarMsg.FatherBean> barMsgs = MyApplication.getInstance().getBarPageMsg().Variables.catlist;

        for (int i = 0; i < barMsgs.size(); i++) {
            List<ChildMsg> barSonMsgs = new ArrayList<>();

            for (BarMsg.SonBean sonBean : barMsgs.get(i).catForumList) {
                // The third argument fills the tid field with the parent category's fid; callers
                // later send it as the tid extra.
                barSonMsgs.add(new ChildMsg(sonBean.name, sonBean.fid, barMsgs.get(i).fid));
            }
            barMsgGroups.add(new BarMsgGroup(barMsgs.get(i).name, barSonMsgs));
        }

        return barMsgGroups;
    }

    public static class BarMsgGroup {
        private String mGroupName;
        private List<ChildMsg> mChildMsgs = new ArrayList<>();

        /**
         * Copies the given children so later changes to the caller's list don't alter this group.
         * Null or empty input leaves an empty list.
         */
        public BarMsgGroup(String groupName, List<ChildMsg> childMsgs) {
            mGroupName = groupName;
            if (childMsgs != null && !childMsgs.isEmpty()) {
                mChildMsgs.clear();
                mChildMsgs.addAll(childMsgs);
            }
        }

        public String getGroupName() {
            return mGroupName;
        }

        public List<ChildMsg> getChildNames() {
            return mChildMsgs;
        }

        /**
         * Positions at or beyond the child count return an empty string instead of throwing.
         */
        public String getChildName(int childPosition) {
            if (childPosition < mChildMsgs.size())
                return mChildMsgs.get(childPosition).childName;

            return "";
        }
    }

    /**
     * One selectable forum row: its name, its own fid, the parent category's fid in tid, and
     * inputStr, the matched search text used for highlighting (null outside search).
     */
    public static class ChildMsg{

        public String childName;
        public String fid;
        public String tid;
        public String inputStr;

        public ChildMsg(String childName, String fid, String tid) {
            this.childName = childName;
            this.fid = fid;
            this.tid = tid;
        }
    }

    /**
     * One holder class serves both row types: group rows fill the first three views, and child
     * rows fill only tv_name.
     */
    static class ViewHolder {
        TextView textView_Title;
        ImageView imgeView_Icon;
        View view_Separator;

        TextView tv_name;
    }
}
