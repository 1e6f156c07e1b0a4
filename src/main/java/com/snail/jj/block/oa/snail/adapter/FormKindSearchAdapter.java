/*
 * Lists form kinds from a caller-supplied list as rows that show only the form name, reusing the
 * form_apply_item layout.
 */
package com.snail.jj.block.oa.snail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.oa.snail.bean.FormKind;

import java.util.List;

public class FormKindSearchAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference; the caller owns the list and its contents.
	 */
	private List<FormKind> datas;

	public FormKindSearchAdapter(Context context, List<FormKind> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public FormKind getItem(int i) {
		return datas.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.form_apply_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.form_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		FormKind formKind = getItem(i);
		holder.title.setText(formKind.getFormName());
		// The item is kept under the form_name key next to the holder tag, so a click handler can
		// recover the FormKind from the row.
		view.setTag(R.id.form_name, formKind);
		return view;
	}

	static class ViewHolder {
		public TextView title;
	}

}
