/*
 * Lists employees with a letter header before each run of names that share a pinyin initial, and
 * marks those found in a shared selection list. The constructor builds an index from each initial
 * to the position where its run starts, and getAlphaIndexer returns it, e.g. so a letter bar can
 * jump to a section. One click listener serves all rows; the employee bound to a row is stored on
 * its clickable wrapper so the listener can tell which one was pressed.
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
import com.snail.jj.utils.StringUtil;

import java.util.HashMap;
import java.util.List;

public class EmpAlphaSelectListViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private List<OAEmployee> emps;
    private List<OAEmployee> selectEmps;
    /**
     * Maps an initial to the first position of its run, e.g. pinyin "an", "bai", "bo" give A to 0
     * and B to 1. Only a change from the row before is noticed, so if a letter shows up in two
     * separate runs, the later position overwrites the earlier one.
     */
    private HashMap<String, Integer> alphaIndexer;

    private View.OnClickListener listener;

    public EmpAlphaSelectListViewAdapter(Context context, List<OAEmployee> emps, List<OAEmployee> selectEmps, View.OnClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.emps = emps;
        this.selectEmps = selectEmps;
        this.alphaIndexer = new HashMap<>();
        for (int i = 0; i < emps.size(); i++) {
            OAEmployee emp = emps.get(i);
            String alpha = getAlpha(emp.getPinyin());
            // " " never equals a result of getAlpha, so position 0 always starts a run.
            String lastFA = (i - 1) >= 0 ? getAlpha(emps.get(i - 1).getPinyin()) : " ";
            if (!lastFA.equals(alpha))
                alphaIndexer.put(getAlpha(emps.get(i).getPinyin()), i);
        }
        this.listener = listener;
    }


    /**
     * Returns "#" when StringUtil.isBlank reports the string blank; otherwise returns the first
     * character after trimming, upper-cased, e.g. " zhang" gives "Z".
     */
    private String getAlpha(String str) {
        if (StringUtil.isBlank(str))
            return "#";
        return str.trim().substring(0, 1).toUpperCase();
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
            view = inflater.inflate(R.layout.emp_list_item_1, null);
            holder = new ViewHolder();
            holder.empWrapper = view.findViewById(R.id.emp_wrapper);
            holder.alphaWrapper = view.findViewById(R.id.alpha_wrapper);
            holder.empName = (TextView) view.findViewById(R.id.emp_name);
            holder.empNo = (TextView) view.findViewById(R.id.emp_no);
            holder.deptStruct = (TextView) view.findViewById(R.id.dept_struct);
            holder.empSelect = (ImageView) view.findViewById(R.id.emp_select);
            holder.underline = view.findViewById(R.id.emp_underline);
            // One listener serves every row, so it is attached once when the row is inflated; the
            // row's employee is set as a tag on each bind.
            holder.empWrapper.setOnClickListener(listener);
            view.setTag(holder);
        } else {
            view = cView;
            holder = (ViewHolder) view.getTag();
        }

        OAEmployee emp = emps.get(position);
        // Selection is read from the shared list on each bind, so the caller changes that list and
        // notifies the adapter to move the marks.
        if (selectEmps.contains(emp)) {
            holder.empSelect.setVisibility(View.VISIBLE);
        } else {
            holder.empSelect.setVisibility(View.GONE);
        }

        holder.empName.setText(emp.getEmpName());
        holder.empNo.setText(emp.getEmpNo());
        // Cuts the first 10 characters off a department path longer than 10, e.g. a 14-character
        // path shows its last 4; shorter or null paths are shown unchanged.
        if (emp.getDeptStruct() != null && emp.getDeptStruct().length() > 10)
            holder.deptStruct.setText(emp.getDeptStruct().substring(10, emp.getDeptStruct().length()));
        else
            holder.deptStruct.setText(emp.getDeptStruct());

        String alpha = getAlpha(emp.getPinyin());
        String lastFA = (position - 1) >= 0 ? getAlpha(emps.get(position - 1).getPinyin()) : " ";
        // Same run test as in the constructor: a row whose initial differs from the row before
        // shows the letter header and hides its underline, and the other rows do the reverse.
        if (!lastFA.equals(alpha)) {
            holder.alphaWrapper.setVisibility(View.VISIBLE);
            holder.underline.setVisibility(View.GONE);
            TextView la = (TextView) holder.alphaWrapper.findViewById(R.id.alpha);
            la.setText(alpha);
        } else {
            holder.alphaWrapper.setVisibility(View.GONE);
            holder.underline.setVisibility(View.VISIBLE);
        }
        holder.empWrapper.setTag(R.id.emp_name, emp);
        return view;
    }

    public HashMap<String, Integer> getAlphaIndexer() {
        // Rebuilds the index only when it is empty, e.g. when the list was empty at construction
        // and filled later; an index that is not empty is returned as is, even if the list has
        // changed.
        if (alphaIndexer == null || alphaIndexer.isEmpty())
            for (int i = 0; i < emps.size(); i++) {
                OAEmployee emp = emps.get(i);
                String alpha = getAlpha(emp.getPinyin());
                String lastFA = (i - 1) >= 0 ? getAlpha(emps.get(i - 1).getPinyin()) : " ";
                if (!lastFA.equals(alpha)) {
                    String key = getAlpha(emps.get(i).getPinyin());
                    alphaIndexer.put(key, i);
                }
            }
        return alphaIndexer;
    }


    private class ViewHolder {
        View empWrapper;
        View alphaWrapper;
        View underline;
        TextView empName;
        TextView empNo;
        TextView deptStruct;
        ImageView empSelect;
    }
}
