/*
 * Shows a list of enterprise beans as rows that hold only the enterprise name, and reuses recycled
 * rows through a holder stored in the view's tag.
 */
package com.snail.jj.block.oa.snail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.db.organi.test.EntsBean;

import java.util.List;

public class CompanyAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, so the count and the rows follow this list after the caller changes it
     * and notifies the adapter.
     */
    private List<EntsBean> enterprises;

    public CompanyAdapter(Context context, List<EntsBean> enterprises) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.enterprises = enterprises;
    }

    @Override
    public int getCount() {
        return enterprises.size();
    }

    @Override
    public Object getItem(int position) {
        return enterprises.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View cView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (null == cView) {
            view = inflater.inflate(R.layout.company_item, null);
            holder = new ViewHolder();
            holder.enterprise = (TextView) view.findViewById(R.id.company);
            view.setTag(holder);
        } else {
            view = cView;
            holder = (ViewHolder) view.getTag();
        }

        EntsBean ent = enterprises.get(position);
        // A null entry still takes a row; its text is cleared so a recycled row does not keep the
        // previous enterprise's name.
        if (null != ent) {
            holder.enterprise.setText(ent.getSEntName());
        } else {
            holder.enterprise.setText("");
        }
        return view;
    }

    private class ViewHolder {
        TextView enterprise;
    }
}
