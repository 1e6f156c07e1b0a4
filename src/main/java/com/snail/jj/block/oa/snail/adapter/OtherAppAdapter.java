/*
 * Backs a grid of app entries that callers append one at a time with addApp. Each cell shows the
 * app name and loads the app's avatar with Glide, with a placeholder icon shown until the image
 * arrives. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.snail.jj.block.oa.snail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.glide.GlideApp;
import com.snail.jj.net.product.bean.EnterAppBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多应用的网格：一个企业中不在常用应用里的应用
 */
public class OtherAppAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts empty and only grows; no method here removes or clears entries.
     */
    private List<EnterAppBean.AppsEntity> apps = new ArrayList<>();

    public OtherAppAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Does not call notifyDataSetChanged, so an attached grid refreshes only after the caller
     * notifies it.
     */
    public void addApp(EnterAppBean.AppsEntity app) {
        apps.add(app);
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public EnterAppBean.AppsEntity getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the layout params on the item layout's root are not
            // applied.
            convertView = inflater.inflate(R.layout.app_item, null);
            holder = new ViewHolder();
            holder.app_name = (TextView) convertView.findViewById(R.id.app_name);
            holder.app_icon = (ImageView) convertView.findViewById(R.id.app_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        EnterAppBean.AppsEntity app = apps.get(position);
        holder.app_name.setText(app.getSAppName());
        // Glide binds the request to the stored context and replaces any earlier request on a
        // recycled icon view, so a stale avatar cannot land in the wrong cell.
        GlideApp.with(context).load(app.getSAvatar()).placeholder(R.drawable.icon_face).into(holder.app_icon);
        return convertView;
    }

    private static class ViewHolder {
        TextView app_name;
        ImageView app_icon;
    }
}
