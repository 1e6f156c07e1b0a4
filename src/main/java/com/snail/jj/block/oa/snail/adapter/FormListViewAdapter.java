/*
 * Lists Form objects as rows whose captions depend on a type fixed at construction, and opens
 * FormActivity on tap. getView binds the captions in initView and then attaches the click listener
 * in addEvent. The listener sends the tapped form, its position and the whole list to FormActivity
 * for a result.
 */
package com.snail.jj.block.oa.snail.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.oa.snail.bean.Form;
import com.snail.jj.block.oa.snail.ui.FormActivity;
import com.snail.jj.block.oa.snail.ui.form.FormManager;
import com.snail.jj.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class FormListViewAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list is used directly and is also passed whole to the detail screen.
	 */
	private List<Form> datas;
	private int type;      // 0 表示待审批表单   1表示我的申请表单   2表示已审批表单
	public FormListViewAdapter(Context context, List<Form> datas, int type) {
		this.context = context;
		this.datas = datas;
		this.type = type;
	}


	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Form getItem(int i) {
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
			view = LayoutInflater.from(context).inflate(R.layout.form_list_item_snail,null);
			holder = new ViewHolder();
			holder.form_list_item_content = view.findViewById(R.id.form_list_item_content);
			holder.title = (TextView) view.findViewById(R.id.form_mine_title);
			holder.div1 = (TextView) view.findViewById(R.id.form_div_1);
			holder.div2 = (TextView) view.findViewById(R.id.form_div_2);
			holder.div3 = (TextView) view.findViewById(R.id.form_div_3);
			holder.isReadPoint = (ImageView) view.findViewById(R.id.img_unread_count);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		initView(holder, i);
		// The listener is reattached on every bind so a reused row opens the item now at its
		// position.
		addEvent(holder, i);
		return view;
	}

	private void initView(ViewHolder holder, int i) {
		Form form = getItem(i);
		holder.title.setText(form.getTitle());
		// The number line is shared by every type; the other lines are filled per type below, and
		// an unknown type leaves them as the reused row had them.
		holder.div2.setText(MyApplication.getInstance().getString(R.string.odd_number)+form.getFormNo());
		// For type 0 the unread dot shows when the read flag is "N"; the flag must not be null,
		// since equals is called on it.
		if(type==0){
			// 未读信息
			holder.isReadPoint.setVisibility(form.getIsRead().equals("N") ? View.VISIBLE : View.GONE);
			holder.div1.setText(MyApplication.getInstance().getString(R.string.form_applyer)+form.getApplyEmp());
			holder.div3.setText(MyApplication.getInstance().getString(R.string.waitted).concat(form.getWaitTime()));
		}else if(type==1){
			holder.div1.setText(MyApplication.getInstance().getString(R.string.form_signed)+form.getApproveEmp());
			try {
				// A failed date conversion leaves div3 empty instead of stale text.
				holder.div3.setText(MyApplication.getInstance().getString(R.string.form_apply_time) + DateUtil.convertTime(form.getApplyTime()));
			}catch (Exception e){
				holder.div3.setText("");
			}
			holder.isReadPoint.setVisibility(View.INVISIBLE);
		}else if(type==2){
			holder.div1.setText(MyApplication.getInstance().getString(R.string.form_applyer)+form.getApplyEmp());
			holder.isReadPoint.setVisibility(View.INVISIBLE);
			holder.div3.setText(MyApplication.getInstance().getString(R.string.form_signed)+form.getApproveEmp());
		}

	}

	private void addEvent(ViewHolder holder, final int position) {
		holder.form_list_item_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, FormActivity.class);
				intent.putExtra("type", type);
				// The form must be Parcelable for this cast, and the raw ArrayList cast below
				// needs datas to be an ArrayList, which goes in as a Serializable extra.
				intent.putExtra("form",(Parcelable) getItem(position));
				intent.putExtra("position",position);
				intent.putExtra("forms",(ArrayList)datas);
				// entId is read from the FormManager singleton at tap time; the context must be an
				// Activity because the screen is started for a result with request code 1.
				intent.putExtra("entId", FormManager.getInstance().getEntId());
				((Activity) context).startActivityForResult(intent,1);
			}
		});
	}

	static class ViewHolder {
		private View form_list_item_content;
		public TextView title;
		public TextView div1;
		public TextView div2;
		public TextView div3;
		public ImageView isReadPoint;
	}
}
