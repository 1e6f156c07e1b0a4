/*
 * Binds one row per company entry. Each row holds a colored header with the company name, an
 * empty-state label and a nested list of that company's forms. Each nested list is driven by a
 * MultiFormListViewAdapter cached by entId, so its paging state survives row recycling. setData
 * replaces the rows and drops every cached adapter. getAdapterByEntId gives a caller a company's
 * inner adapter, for example to append a loaded page.
 */
package com.snail.jj.block.oa.snail.ui.form.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.oa.snail.bean.Form;
import com.snail.jj.block.oa.snail.ui.form.MultiFormBean;
import com.snail.jj.block.oa.snail.ui.form.MultiFormCustomView;
import com.snail.jj.block.oa.snail.ui.form.MyListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiFormAdapter extends BaseAdapter {

    private Context context;
    private List<MultiFormBean> data;
    /**
     * Cache of inner adapters keyed by entId. Entries live until the next setData, and beans
     * sharing an entId share one adapter.
     */
    private Map<String , MultiFormListViewAdapter> map;

    public MultiFormAdapter(Context context) {
        this.context = context;
        map = new HashMap<>();
    }

    public void setData(List<MultiFormBean> data) {
        this.data = data;
        // Clearing the cache forces new inner adapters built from the new beans. Without it, rows
        // would keep the old lists and counts.
        map.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns null for an entId that getView has not bound since the last setData.
     */
    public MultiFormListViewAdapter getAdapterByEntId(String entId){
        return map.get(entId);
    }

    @Override
    public int getCount() {
        if (data != null) {
            return data.size();
        }
        return 0;
    }

    @Override
    public MultiFormBean getItem(int position) {
        if (data != null) {
            return data.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mutli_form, null);
            holder = new ViewHolder();
            holder.text_view = (TextView) convertView.findViewById(R.id.text_view);
            holder.listView = (MyListView) convertView.findViewById(R.id.listView);
            holder.customView = (MultiFormCustomView) convertView.findViewById(R.id.customView);
            holder.iv_sort = (ImageView) convertView.findViewById(R.id.iv_sort);
            holder.iv_sort_arrow = (ImageView) convertView.findViewById(R.id.iv_sort_arrow);
            holder.tv_empty = (TextView) convertView.findViewById(R.id.tv_empty);
            holder.view_sort = convertView.findViewById(R.id.view_sort);
            holder.btn_up = (Button) convertView.findViewById(R.id.btn_up);
            holder.btn_down = (Button) convertView.findViewById(R.id.btn_down);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MultiFormBean multiFormBean = getItem(position);
        List<Form> formList = multiFormBean.getList();

        holder.text_view.setText(multiFormBean.getCompanyName());
        // Both the header text color and the custom view's color derive from the entId, so each
        // company is colored the same way throughout.
        holder.text_view.setTextColor(MultiFormCustomView.getDefaultColorByEntId(multiFormBean.getEntId()));
        holder.customView.setColor(multiFormBean.getEntId());
        // Passes the unread count and whether the company has at least one form. A null list
        // counts as having none.
        holder.customView.setTypeTop(multiFormBean.getUnreadCount(), formList != null && formList.size() > 0);

        if (formList == null || formList.isEmpty()) {
            holder.tv_empty.setVisibility(View.VISIBLE);
        } else {
            holder.tv_empty.setVisibility(View.GONE);
        }

        //设置适配器
        MultiFormListViewAdapter adapter;
        // A reused adapter keeps the list, total and type it was created with. Changes to the
        // bean's other fields are ignored until setData clears the cache.
        if (!map.containsKey(multiFormBean.getEntId())) {
            adapter = new MultiFormListViewAdapter(context, multiFormBean.getEntId(), multiFormBean.getCount(), formList, multiFormBean.getType());
            map.put(multiFormBean.getEntId(), adapter);
        } else {
            adapter = map.get(multiFormBean.getEntId());
        }
        // Runs for new and recycled row views alike, so the nested list always shows this
        // company's adapter.
        holder.listView.setAdapter(adapter);
        initEvent(holder , position);
        return convertView;
    }

    private void initEvent(final ViewHolder holder, final int position) {

    }

    static class ViewHolder {
        TextView text_view, tv_empty;
        MyListView listView;
        MultiFormCustomView customView;
        ImageView iv_sort, iv_sort_arrow;
        public View view_sort;
        public Button btn_up, btn_down;
    }
}
