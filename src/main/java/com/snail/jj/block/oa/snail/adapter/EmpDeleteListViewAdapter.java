/*
 * Lists chosen employees, each row with name, number, department path and a delete icon. One click
 * listener from the caller is put on every delete icon, and each bind stores the row's employee as
 * that icon's tag so the listener can find which employee to remove.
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
import com.snail.jj.block.oa.snail.bean.OAEmployee;

import java.util.List;

public class EmpDeleteListViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private List<OAEmployee> emps;

    private View.OnClickListener listener;

    public EmpDeleteListViewAdapter(Context context, List<OAEmployee> emps, View.OnClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.emps = emps;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return emps.size();
    }

    @Override
    public Object getItem(int position) {
        return emps.get(position);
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
            view = inflater.inflate(R.layout.emp_list_item_3, null);
            holder = new ViewHolder();
            holder.empName = (TextView) view.findViewById(R.id.emp_name);
            holder.empNo = (TextView) view.findViewById(R.id.emp_no);
            holder.deptStruct = (TextView) view.findViewById(R.id.dept_struct);
            holder.empDelete = (ImageView) view.findViewById(R.id.emp_delete);
            // Attached only once, when the row is inflated, because the listener is shared; only
            // the tag changes when the row is recycled.
            holder.empDelete.setOnClickListener(listener);
            view.setTag(holder);
        } else {
            view = cView;
            holder = (ViewHolder) view.getTag();
        }

        OAEmployee emp = emps.get(position);

        holder.empName.setText(emp.getEmpName());
        holder.empNo.setText(emp.getEmpNo());
        // Uses the icon's plain tag, while the selection adapters store the employee under the
        // emp_name key.
        holder.empDelete.setTag(emp);
        // A department path longer than 10 characters loses its first 10, e.g. 12 characters show
        // the last 2; null or shorter paths appear as is.
        if (emp.getDeptStruct() != null && emp.getDeptStruct().length() > 10)
            holder.deptStruct.setText(emp.getDeptStruct().substring(10, emp.getDeptStruct().length()));
        else
            holder.deptStruct.setText(emp.getDeptStruct());
        return view;
    }

    private class ViewHolder {
        TextView empName;
        TextView empNo;
        TextView deptStruct;
        ImageView empDelete;
    }
}
