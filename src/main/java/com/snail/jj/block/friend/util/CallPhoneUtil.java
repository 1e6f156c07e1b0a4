/*
 * Dials a contact's phone number, or lets the user pick one when more than one distinct number
 * remains. callPhone first drops each later number that is a substring of the first one. With a
 * single remaining entry it dials directly. Otherwise it opens a full-screen dialog whose header
 * holds the first number and whose list holds the rest. The dialog is kept in a field so the list
 * rows, the header, the view_out area and the cancel button can all dismiss it.
 */
package com.snail.jj.block.friend.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.snail.jj.R;
import com.snail.jj.block.friend.bean.PhoneInfoBean;
import com.snail.jj.block.login.ui.help.PhoneTextView;
import com.snail.jj.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 拨打电话util
 */
public class CallPhoneUtil {

    /**
     * Most recently shown selection dialog. It stays null until showPhoneSelectDialog runs.
     */
    private Dialog dialog;

    public CallPhoneUtil() {

    }

    /**
     * 根据电话号码联系人类拨打电话
     *
     * @param context
     * @param datas
     */
    public void callPhone(final Context context, List<PhoneInfoBean> datas) {
        // Null or empty input does nothing.
        if (datas == null || datas.isEmpty()) {
            return;
        }
        List<PhoneInfoBean> phones = filterPhones(datas);
        if (phones.size() > 1) {
            showPhoneSelectDialog(context, phones);
        } else {
            // The filtered list always starts with the first entry of datas, so this is the one
            // number that remains.
            String phone = datas.get(0).getNumber();
            if (!TextUtils.isEmpty(phone)) {
                Utils.dialPhoneNumber(context, phone);
            }
        }
    }

    /**
     * Keeps the first entry and each later entry whose number is not contained in the first
     * number. Example: with first "13800001111", "00001111" is dropped while "13900002222" is
     * kept. The input must be non-empty. The result is a new list, so the caller's list is left
     * unchanged.
     */
    private List<PhoneInfoBean> filterPhones(List<PhoneInfoBean> phones) {
        //去掉号码已包含在第一个号码中的项
        String phoneClip = phones.get(0).getNumber();

        List<PhoneInfoBean> filterList = new ArrayList<>();
        filterList.add(phones.get(0));
        for (int i = 1; i < phones.size(); i++) {
            PhoneInfoBean phoneBean = phones.get(i);
            if (!phoneClip.contains(phoneBean.getNumber())) {
                filterList.add(phoneBean);
            }
        }
        return filterList;
    }

    private void showPhoneSelectDialog(final Context context, List<PhoneInfoBean> datas) {
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_phone_select);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setWindowAnimations(R.style.dialogFormBottomAnimation);
        dialog.setCanceledOnTouchOutside(true);
        ListView lv_phone = (ListView) dialog.findViewById(R.id.lv_phone);
        // The first number goes to the header row and is removed before the adapter gets the list,
        // so it is not listed twice. This changes only the filtered copy.
        final String phoneOne = datas.get(0).getNumber();
        datas.remove(0);
        PhoneSelectAdapter adapter = new PhoneSelectAdapter(context, datas);
        lv_phone.setAdapter(adapter);

        PhoneTextView tv_register = (PhoneTextView) dialog.findViewById(R.id.tv_register);
        tv_register.setPhoneNumber(phoneOne);
        // Tapping the header dials the first number and closes the dialog.
        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.dialPhoneNumber(context, phoneOne);
                dialog.dismiss();
            }
        });

        // Clicks on view_out and on the cancel button only dismiss the dialog, without dialing.
        dialog.findViewById(R.id.view_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * List adapter for the numbers after the first. Each row dials its number and closes the
     * enclosing instance's dialog.
     */
    private class PhoneSelectAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;
        private Context context;

        private List<PhoneInfoBean> data;

        public PhoneSelectAdapter(Context context, List<PhoneInfoBean> data) {
            this.context = context;
            this.data = data;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. Nothing shown here relies on item ids.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            PhoneSelectAdapter.ViewHolder holder = null;
            // Rows are inflated once and then reused through the ViewHolder stored in the view
            // tag.
            if (convertView == null) {
                holder = new PhoneSelectAdapter.ViewHolder();
                view = inflater.inflate(R.layout.item_phone_select, null);
                holder.tv_name_phone = (PhoneTextView) view.findViewById(R.id.tv_phone);
                view.setTag(holder);
            } else {
                holder = (PhoneSelectAdapter.ViewHolder) view.getTag();
            }


            final PhoneInfoBean item = (PhoneInfoBean) getItem(position);
            // Shows the name followed by a full-width colon. setPhoneNumberAndText then adds the
            // number.
            holder.tv_name_phone.setText(item.getName().concat("： "));
            holder.tv_name_phone.setPhoneNumberAndText(item.getNumber());
            // Only the last row gets the bottom-corner shape; every other row gets the square one.
            if (position == data.size() - 1) {
                holder.tv_name_phone.setBackgroundResource(R.drawable.shape_bottom_corner);
            } else {
                holder.tv_name_phone.setBackgroundResource(R.drawable.shape_no_corner);
            }
            // The listener is rebound on every call, so a reused row dials the number of its
            // current item.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty number is ignored and leaves the dialog open.
                    if (!TextUtils.isEmpty(item.getNumber())) {
                        Utils.dialPhoneNumber(context, item.getNumber());
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }
            });

            return view;
        }

        class ViewHolder {
            //显示的内容
            public PhoneTextView tv_name_phone;
        }
    }
}
