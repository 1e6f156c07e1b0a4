/*
 * Feeds a list or grid of apps from app beans, in one of two display modes fixed by the type given
 * at construction. In mode 1 every app is shown with its name and an icon loaded through Glide. In
 * mode 2 at most four cells are shown, and when there are more than four apps the fourth cell
 * becomes a "more" entry. Any other type gives an empty adapter. The app list starts empty and
 * setApps replaces it as a whole.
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
import com.snail.jj.net.product.bean.AllAppBean;

import java.util.ArrayList;
import java.util.List;

public class AppAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    private List<AllAppBean.EntEntity.AppsEntity> apps;
    /**
     * Display mode: 1 shows all apps, 2 shows a preview of at most four cells, and any other value
     * makes getCount return 0.
     */
    private int type;

    public AppAdapter(Context context, int type) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.apps = new ArrayList<AllAppBean.EntEntity.AppsEntity>();
        this.type = type;
    }

    @Override
    public int getCount() {
        if (1 == type) {
            return apps.size();
        } else if (2 == type) {
            // Caps the preview at four cells, e.g. 6 apps give 4 and 3 apps give 3.
            return apps.size() <= 4 ? apps.size() : 4;
        }
        return 0;
    }

    /**
     * Size of the whole list, which in mode 2 can be larger than getCount, e.g. 9 apps give 9 here
     * but 4 from getCount.
     */
    public int getRealCount() {
        return apps.size();
    }

    @Override
    public AllAppBean.EntEntity.AppsEntity getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (null == convertView) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.app_item, null);
            holder.app_name = (TextView) view.findViewById(R.id.app_name);
            holder.app_icon = (ImageView) view.findViewById(R.id.app_icon);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        AllAppBean.EntEntity.AppsEntity app = apps.get(position);
        if (1 == type) {
            holder.app_name.setText(app.getSAppName());
            GlideApp.with(context).load(app.getSAvatar())
                    .placeholder(R.drawable.icon_face)
                    .into(holder.app_icon);
        } else if (2 == type) {
            // The first three cells always show real apps; only the fourth cell can turn into the
            // "more" entry.
            if (0 == position || 1 == position || 2 == position) {
                holder.app_name.setText(app.getSAppName());
                GlideApp.with(context).load(app.getSAvatar()).placeholder(R.drawable.icon_face).into(holder.app_icon);
            } else {
                if (apps.size() <= 4) {//在不够4个的情况下,都要显示的,所以要加一个判断
                    holder.app_name.setText(app.getSAppName());
                    GlideApp.with(context).load(app.getSAvatar()).placeholder(R.drawable.icon_face).into(holder.app_icon);
                } else {
                    //第四个位置显示更多的按钮
                    holder.app_name.setText(R.string.more);
                    // This branch is reached only at position 3 with more than four apps, e.g.
                    // with 7 apps the fourth cell shows the more text and icon instead of the
                    // fourth app.
                    holder.app_icon.setImageResource(R.drawable.app_more);
                }
            }
        }
        return view;
    }

    private class ViewHolder {
        TextView app_name;
        ImageView app_icon;
    }

    /**
     * Replaces the list reference without refreshing, so the caller calls notifyDataSetChanged for
     * the new apps to appear.
     */
    public void setApps(List<AllAppBean.EntEntity.AppsEntity> apps) {
        this.apps = apps;
    }

    /**
     * Collects the id of every app in the full list, including apps hidden behind the "more" cell
     * in mode 2.
     */
    public List<String> getAppIds() {
        List<String> ids = new ArrayList<>();
        for (AllAppBean.EntEntity.AppsEntity app : apps) {
            ids.add(app.getSAppId());
        }
        return ids;
    }
}
