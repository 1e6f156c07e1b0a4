/*
 * Binds a list of Broadcast items to rows that show each item's title, and reuses recycled rows
 * through a holder kept in the view's plain tag.
 */
package com.snail.jj.block.oa.snail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.oa.snail.bean.Broadcast;

import java.util.List;

public class BroadcastListViewAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so changes the caller makes to this list appear after
     * notifyDataSetChanged.
     */
    private List<Broadcast> datas;

    // 持有组件类
    static class ViewHolder {
        public TextView time;
        public TextView title;
    }

    public BroadcastListViewAdapter(Context context, List<Broadcast> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Broadcast getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.broadcast_list_item, null);
            holder = new ViewHolder();
            holder.title = view.findViewById(R.id.bc_message);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Broadcast item = getItem(pos);
        holder.title.setText(item.getTitle());
        // Stores the bound broadcast under the bc_message key, apart from the holder in the plain
        // tag, so code handling a row can get its item back from the view.
        view.setTag(R.id.bc_message, item);
        return view;
    }

}
