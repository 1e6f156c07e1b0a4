/*
 * Lists employees for picking, with name, number, department path and a check mark for those found
 * in a selection list the caller shares with it. A single click listener from the caller sits on
 * each row's wrapper, and each bind stores the employee on that wrapper under the emp_name key so
 * the listener can toggle the right person. The adapter only reads the selection list; the caller
 * changes it and calls notifyDataSetChanged to refresh the marks.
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

public class EmpSelectListViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private List<OAEmployee> emps;
    private List<OAEmployee> selectEmps;

    private View.OnClickListener listener;

    public EmpSelectListViewAdapter(Context context, List<OAEmployee> emps, List<OAEmployee> selectEmps, View.OnClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.emps = emps;
        this.selectEmps = selectEmps;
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
            view = inflater.inflate(R.layout.emp_list_item_2, null);
            holder = new ViewHolder();
            holder.empWrapper = view.findViewById(R.id.emp_wrapper);
            holder.empName = (TextView) view.findViewById(R.id.emp_name);
            holder.empNo = (TextView) view.findViewById(R.id.emp_no);
            holder.deptStruct = (TextView) view.findViewById(R.id.dept_struct);
            holder.empSelect = (ImageView) view.findViewById(R.id.emp_select);
            // Set once for each inflated row, since the same listener serves all rows.
            holder.empWrapper.setOnClickListener(listener);
            view.setTag(holder);
        } else {
            view = cView;
            holder = (ViewHolder) view.getTag();
        }

        OAEmployee emp = emps.get(position);
        // Uses the list's contains, so a match follows OAEmployee's equals.
        if (selectEmps.contains(emp)) {
            holder.empSelect.setVisibility(View.VISIBLE);
        } else {
            holder.empSelect.setVisibility(View.GONE);
        }

        holder.empName.setText(emp.getEmpName());
        holder.empNo.setText(emp.getEmpNo());
        // Paths longer than 10 characters lose their first 10, e.g. 15 characters show the last 5.
        if (emp.getDeptStruct() != null && emp.getDeptStruct().length() > 10) {
            holder.deptStruct.setText(emp.getDeptStruct().substring(10, emp.getDeptStruct().length()));
        } else {
            holder.deptStruct.setText(emp.getDeptStruct());
        }
        // The listener reads the employee back from the wrapper with this same key.
        holder.empWrapper.setTag(R.id.emp_name, emp);
        return view;
    }

    private class ViewHolder {
        View empWrapper;
        TextView empName;
        TextView empNo;
        TextView deptStruct;
        ImageView empSelect;
    }
}
