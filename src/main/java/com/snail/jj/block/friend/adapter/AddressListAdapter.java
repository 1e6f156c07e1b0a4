/*
 * Shows phone contacts (PhoneInfoBean) under sort-letter headers, each marked either as already a
 * friend or with an add button. When the presenter is in selection mode, a checkbox replaces those
 * markers. The checkbox is disabled and checked when the contact matches an id the presenter
 * already selected; otherwise it reflects the presenter's chosen data. Tapping add opens contact
 * detail for an existing friend or asks the presenter to search by number, and tapping the row
 * toggles an enabled checkbox. getPositionForSection maps an index letter to the first row
 * carrying it.
 */
package com.snail.jj.block.friend.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.contacts.ui.activity.ContactDetailActivity;
import com.snail.jj.block.friend.bean.PhoneInfoBean;
import com.snail.jj.block.friend.presenter.AddressListPresenter;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.cache.FriendCache;
import com.snail.jj.db.organi.test.EmpFriBean;

import java.util.ArrayList;
import java.util.List;

public class AddressListAdapter extends BaseAdapter {

    private Context context;
    private List<PhoneInfoBean> list;
    private LayoutInflater inflater;
    private AddressListPresenter addressListPresenter;

    public AddressListAdapter(Context context, AddressListPresenter addressListPresenter) {
        this.context = context;
        this.addressListPresenter = addressListPresenter;
        list = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes the caller makes show up on
     * the next redraw; the argument must not be null, because getCount reads its size.
     */
    public void updateList(List<PhoneInfoBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_address_list, null);
            holder.tv_sortLetter = (TextView) convertView.findViewById(R.id.tv_sort);
            holder.item_ck = (CheckBox) convertView.findViewById(R.id.item_ck);
            holder.view_content = convertView.findViewById(R.id.view_content);
            holder.img_head = (ImageView) convertView.findViewById(R.id.img_head);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_mobile = (TextView) convertView.findViewById(R.id.tv_mobile);
            holder.tv_already_add = (TextView) convertView.findViewById(R.id.tv_already_add);
            holder.tv_add = (TextView) convertView.findViewById(R.id.tv_add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Data is bound before listeners, and both run on every call because recycled rows change
        // position.
        initData(position, holder);
        addOnClickListener(position, holder);
        return convertView;
    }


    /**
     * 数据绑定
     *
     * @param position
     * @param holder
     */
    private void initData(int position, ViewHolder holder) {
        PhoneInfoBean bean = list.get(position);
        holder.tv_sortLetter.setText(bean.getSortLetter());
        // A header shows on the first row and wherever the letter differs from the row above, so
        // the list must be sorted by sort letter for headers to group. For example, letters A, A,
        // B show headers at rows 0 and 2 only.
        if (position == 0) {
            holder.tv_sortLetter.setVisibility(View.VISIBLE);
        } else {
            PhoneInfoBean beanBefore = list.get(position - 1);
            String headBefore = beanBefore.getSortLetter();
            String head = bean.getSortLetter();
            if (headBefore.equals(head)) {
                holder.tv_sortLetter.setVisibility(View.GONE);
            } else {
                holder.tv_sortLetter.setVisibility(View.VISIBLE);
            }
        }
        holder.tv_name.setText(bean.getName());
        holder.tv_mobile.setText(bean.getNumber());

        if (bean.isFriend()) {
            holder.tv_already_add.setVisibility(View.VISIBLE);
            holder.tv_add.setVisibility(View.GONE);
        } else {
            holder.tv_already_add.setVisibility(View.GONE);
            holder.tv_add.setVisibility(View.VISIBLE);
        }

        // Selection mode overrides the friend and add visibility set just above.
        if (addressListPresenter.isSelect()) {
            holder.tv_already_add.setVisibility(View.GONE);
            holder.tv_add.setVisibility(View.GONE);
            holder.item_ck.setVisibility(View.VISIBLE);
            initCheckData(position, holder);
        } else {
            holder.item_ck.setVisibility(View.GONE);
        }

    }

    private void initCheckData(int position, ViewHolder holder) {
        final PhoneInfoBean bean = list.get(position);
        final boolean isEnable;
        boolean isAdd = false;
        // A contact counts as already selected when any non-empty selected id contains its number,
        // or when the first cached entry for that id has a mobile containing it. Both tests use
        // contains, so number "1234" also matches "51234".
        for (String id : addressListPresenter.getSelectIds()) {
            if (TextUtils.isEmpty(id))
                continue;
            if (id.contains(bean.getNumber())) {
                isAdd = true;
                break;
            }

            ArrayList<EmpFriBean> empFriBeens = FriEntCache.getInstance().getFriEmpMsgById(id);
            if (empFriBeens == null || empFriBeens.isEmpty())
                continue;

            String mobile = empFriBeens.get(0).getSMobile();
            if (!TextUtils.isEmpty(mobile) && mobile.contains(bean.getNumber())) {
                isAdd = true;
                break;
            }
        }
        // Already-selected contacts get a disabled checkbox that stays checked.
        isEnable = !isAdd;
        holder.item_ck.setEnabled(isEnable);
        // For enabled rows the check state is recomputed by exact mobile equality against the
        // presenter's data; an empty data list leaves it unchecked.
        if (isEnable) {
            List<EmpFriBean> datas = addressListPresenter.getDatas();
            for (EmpFriBean empFriBean : datas) {
                if (empFriBean.getSMobile().equals(bean.getNumber())) {
                    isAdd = true;
                    break;
                }
                isAdd = false;
            }
        }


        // The listener is detached before setChecked, so restoring the state on a recycled row
        // does not call the presenter's add or remove.
        holder.item_ck.setOnCheckedChangeListener(null);
        holder.item_ck.setChecked(isAdd);
        // Converted once per bind; the same object is passed to both add and remove.
        final EmpFriBean empFriBean = bean.toEmpFriBean();
        holder.item_ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    addressListPresenter.add(empFriBean);
                } else {
                    addressListPresenter.remove(empFriBean);
                }
            }
        });
    }

    /**
     * Compares the upper-cased first character of each sort letter with the section's character
     * code and returns the first match, or -1 if none. For example, section 'B' (66) matches a row
     * whose letter is "b". Sort letters must be non-empty.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetter();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    class ViewHolder {
        public TextView tv_sortLetter;
        private CheckBox item_ck;
        private View view_content;
        public ImageView img_head;
        public TextView tv_name;
        public TextView tv_mobile;
        public TextView tv_already_add;
        public TextView tv_add;
    }


    private void addOnClickListener(final int position, final AddressListAdapter.ViewHolder holder) {
        holder.tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhoneInfoBean bean = list.get(position);
                if (bean.isFriend()) {
                    Intent intent = new Intent(context, ContactDetailActivity.class);
                    // For a friend, the user id comes from FriendCache's lookup by phone number,
                    // which must find an entry.
                    intent.putExtra("emp_id_key", FriendCache.getInstance().getFriendInfoByPhone(bean.getNumber())
                            .getSUserId());
                    ActivityTrans.startActivityRightIn(context, intent);
                } else {
                    addressListPresenter.searchUser(bean.getNumber());
                }
            }
        });

        holder.view_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row tap only acts on an enabled checkbox; performClick toggles it and so
                // fires the change listener that updates the presenter.
                if (holder.item_ck.isEnabled())
                    holder.item_ck.performClick();
            }
        });
    }
}
