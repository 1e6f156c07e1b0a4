/*
 * Shows a grid of form kinds from a caller-supplied list, one cell per FormKind with its name and
 * an icon.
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
import com.snail.jj.block.oa.snail.bean.FormKind;
import com.snail.jj.utils.StringUtil;

import java.util.List;

public class FormItemGridViewAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Kept by reference, so changes the caller makes to the list appear once the grid is
	 * refreshed.
	 */
	private List<FormKind> datas;

	public FormItemGridViewAdapter(Context context, List<FormKind> datas) {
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
		if(view==null){
			view = LayoutInflater.from(context).inflate(R.layout.form_apply_item,null);
			holder = new ViewHolder();
			holder.iv_icon = (ImageView) view.findViewById(R.id.form_icon);
			holder.tv_title = (TextView) view.findViewById(R.id.form_name);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		FormKind formKind = datas.get(i);
		holder.tv_title.setText(formKind.getFormName());
		// The icon shows only when the kind value is not blank; both branches set visibility
		// because cells are reused.
		if(StringUtil.isBlank(formKind.getFormKind())){
			holder.iv_icon.setVisibility(View.GONE);
		}else{
			holder.iv_icon.setVisibility(View.VISIBLE);
		}
		// The FormKind is stored under the form_name key, apart from the holder tag, so a click
		// handler can read the item straight from the cell.
		view.setTag(R.id.form_name,formKind);
		return view;
	}

	static class ViewHolder {
		ImageView iv_icon;
		TextView tv_title;
	}
}
