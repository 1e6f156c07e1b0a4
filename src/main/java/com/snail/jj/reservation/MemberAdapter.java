/*
 * Feeds a grid of meeting members in which two entries with user ids "reservation_add" and
 * "reservation_del" act as action tiles instead of people. updateMembers replaces the whole list.
 * A delete-mode flag, toggled by delChecked, decides whether real members show a delete badge, and
 * any change redraws the grid. The host reads isDelSelected on each tap to decide whether tapping
 * a member removes that member.
 */
package com.snail.jj.reservation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.List;

public class MemberAdapter extends BaseAdapter {
    private List<MemberBean> data = new ArrayList<>();
    /**
     * Delete mode. While true, every real member except the signed-in account shows the delete
     * badge.
     */
    private boolean isDelSelected = false;

    public void updateMembers(List<MemberBean> list) {
        data.clear();
        data.addAll(list);
        // Fewer than two entries means only the add tile is left, because the presenter appends
        // the delete tile only alongside real members. Delete mode is switched off instead of
        // staying on with nothing to delete.
        if (data.size() < 2) {
            isDelSelected = false;
        }
        notifyDataSetChanged();
    }

    public void delChecked() {
        isDelSelected = !isDelSelected;
        notifyDataSetChanged();
    }

    public boolean isDelSelected() {
        return isDelSelected;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public MemberBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled. A new view caches its children in a ViewHolder stored as its tag, and
        // a reused view reads that tag back.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reservation_member, null);
            holder = new ViewHolder();
            holder.iv_head = (XCRoundRectImageView) convertView.findViewById(R.id.iv_head);
            holder.iv_head_delete = (XCRoundRectImageView) convertView.findViewById(R.id.iv_head_delete);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MemberBean memberBean = getItem(position);
        holder.tv_name.setText(memberBean.getUserName());
        // Action tiles never show the badge and draw a fixed drawable chosen by their id.
        if (memberBean.getUserId().equals("reservation_add") || memberBean.getUserId().equals("reservation_del")) {
            holder.iv_head_delete.setVisibility(View.GONE);
            holder.iv_head.setTag(R.id.round_rect_image_key, memberBean.getUserId().equals("reservation_add") ? R.drawable.reservation_add : R.drawable.reservation_del);
            holder.iv_head.setImageResource(memberBean.getUserId().equals("reservation_add") ? R.drawable.reservation_add : R.drawable.reservation_del);
        } else {
            holder.iv_head_delete.setVisibility(isDelSelected ? View.VISIBLE : View.GONE);
            // The signed-in account never shows the badge, even in delete mode, matching the
            // host's refusal to remove it.
            if (memberBean.getUserId().equals(AccountUtils.getAccountName())) {
                holder.iv_head_delete.setVisibility(View.GONE);
            }
            // The user id is stored under this key before the avatar for that id is loaded, just
            // as action tiles store their drawable id.
            holder.iv_head.setTag(R.id.round_rect_image_key, memberBean.getUserId());
            holder.iv_head.showBigImage(memberBean.getUserId());
        }

        return convertView;
    }

    public class ViewHolder {
        public XCRoundRectImageView iv_head;
        public XCRoundRectImageView iv_head_delete;
        public TextView tv_name;
    }
}
