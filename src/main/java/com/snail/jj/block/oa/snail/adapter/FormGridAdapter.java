/*
 * Shows forms as grid cells, each with an icon loaded through Glide and the form name. setForms
 * replaces the list. setEnableHighLight and setSearch_arg switch the name to a highlighted version
 * for search results. clearForms empties the list and refreshes the grid.
 */
package com.snail.jj.block.oa.snail.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.glide.GlideApp;
import com.snail.jj.net.product.bean.FormListBean;
import com.snail.jj.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FormGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private List<FormListBean.DataEntity.DataListEntity> forms;

    public FormGridAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        forms = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return forms.size();
    }

    @Override
    public Object getItem(int position) {
        return forms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.form_grid_item, null);
            holder = new ViewHolder();
            holder.form_icon = (ImageView) convertView.findViewById(R.id.form_icon);
            holder.form_name = (TextView) convertView.findViewById(R.id.form_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final FormListBean.DataEntity.DataListEntity form = forms.get(position);
        // With highlighting on, StringUtil.getHighLightText builds the name from the form name and
        // search_arg, so search_arg should be set before the next bind.
        if (enableHighLight) {
            SpannableString spannable = StringUtil.getHighLightText(form.getS_formName(), search_arg);
            holder.form_name.setText(spannable);
        } else {
            holder.form_name.setText(form.getS_formName());
        }
        // Glide shows the placeholder icon until the form's image loads. Loading into the recycled
        // ImageView replaces any earlier request made for that view.
        GlideApp.with(context)
                .load(form.getS_image())
                .placeholder(R.drawable.icon_face)
                .into(holder.form_icon);
        return convertView;
    }

    /**
     * Stores the given list itself and does not notify, so the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void setForms(List<FormListBean.DataEntity.DataListEntity> forms) {
        this.forms = forms;
    }

    private class ViewHolder {
        ImageView form_icon;
        TextView form_name;
    }

    private boolean enableHighLight = false;

    public void setEnableHighLight(boolean enableHighLight) {
        this.enableHighLight = enableHighLight;
    }

    private String search_arg;

    public void setSearch_arg(String search_arg) {
        this.search_arg = search_arg;
    }

    /**
     * Clears the list object in place, so a list passed to setForms is emptied for its owner too;
     * the grid is then refreshed.
     */
    public void clearForms() {
        forms.clear();
        notifyDataSetChanged();
    }
}
