/*
 * Lists form kinds by name, one row each. The list given to the constructor stays shared with the
 * caller and is read on every getView.
 */
package com.snail.jj.block.oa.snail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.oa.snail.bean.FormKind;

import java.util.List;

public class FormApplyFragmentListViewAdapter extends BaseAdapter {

    private Context context;
    private List<FormKind> datas;

    public FormApplyFragmentListViewAdapter(Context context, List<FormKind> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public FormKind getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The row is inflated with a null parent, so the parent's layout params are not
            // applied during inflation.
            convertView = LayoutInflater.from(context).inflate(R.layout.form_apply_list_item, null);
            holder = new ViewHolder();
            holder.tv_title = (TextView) convertView.findViewById(R.id.form_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The row shows only the form name; if the caller changes the shared list, it must call
        // notifyDataSetChanged for the change to appear.
        FormKind formKind = datas.get(position);
        holder.tv_title.setText(formKind.getFormName());
        convertView.setTag(R.id.form_name, formKind);  // 设置一个对象到item中，供点击的时候使用

        return convertView;
    }

    static class ViewHolder {
        TextView tv_title;
    }
}
