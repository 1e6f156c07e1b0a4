/*
 * Lists form categories as "name(count)" rows, where count is the size of the category's form
 * list, and colours the row at current_position as selected. setCategories stores the given list
 * and inserts a default category into it. setCurrent_position moves the highlight. Changes from
 * either method appear only after the caller calls notifyDataSetChanged.
 */
package com.snail.jj.block.oa.snail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.net.product.bean.FormListBean;

import java.util.ArrayList;
import java.util.List;

public class FormCategoryAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private List<FormListBean.DataEntity> categories;
    /**
     * Defaults to 0, so the first row is highlighted until setCurrent_position is called.
     */
    private int current_position;

    public FormCategoryAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        categories = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.form_category_item, null);
            holder = new ViewHolder();
            holder.category = (TextView) convertView.findViewById(R.id.category);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final FormListBean.DataEntity category = categories.get(position);
        holder.category.setText(category.getTypeName() + "(" + category.getDataList().size() + ")");
        if (current_position == position) {
            holder.category.setTextColor(context.getResources().getColor(R.color.category_selected_color));
        } else {
            holder.category.setTextColor(context.getResources().getColor(R.color.color_2));
        }

        return convertView;
    }

    public void setCurrent_position(int current_position) {
        this.current_position = current_position;
    }

    private class ViewHolder {
        TextView category;
    }

    /**
     * The caller's list is kept and changed in place. With two or more categories the default goes
     * at index 1, so [A, B, C] becomes [A, D, B, C]. With one category it is appended, so [A]
     * becomes [A, D]. An empty list stays empty.
     */
    public void setCategories(List<FormListBean.DataEntity> categories, FormListBean.DataEntity default_category) {
        this.categories = categories;
        if (this.categories.size() > 1) {
            this.categories.add(1, default_category);
        } else if (this.categories.size() == 1) {
            this.categories.add(default_category);
        }
    }
}
