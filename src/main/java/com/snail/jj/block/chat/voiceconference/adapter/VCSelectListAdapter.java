/*
 * Backs a member picker for a voice conference. It turns account ids into cached member rows with
 * checkboxes and reports the selection count to an IVCSelectView after changes. Selection is held
 * in two places kept in step: the select flag on each bean and the selectEmps list. The
 * constructor, updateSelect, selectAll, selectReverse and the checkbox listener each update both
 * and then push selectEmps.size() to the view. The logged-in account stays selected: getView
 * disables its checkbox and selectReverse skips it.
 */
package com.snail.jj.block.chat.voiceconference.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.snail.jj.R;
import com.snail.jj.block.chat.voiceconference.IVCSelectView;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.widget.XCRoundRectImageView;
import com.snail.jj.widget.fonts.FontTextView;
import com.snail.jj.xmpp.XmppTools;

import java.util.ArrayList;

public class VCSelectListAdapter extends BaseAdapter{
	
	private Context mContext = null;
	private LayoutInflater mInflater;
	private ArrayList<EmpFriBean> groupEmps = new ArrayList<EmpFriBean>();

	private ArrayList<EmpFriBean> selectEmps = new ArrayList<>();

	private IVCSelectView IVCSelectView;

	/**
	 * Returns the live list, not a copy, so changes made by the caller alter the adapter's
	 * selection.
	 */
	public ArrayList<EmpFriBean> getSelectEmps(){
		return selectEmps;
	}
	
	public VCSelectListAdapter(Context mContext, ArrayList<String> accountList, IVCSelectView iv) {
		this.mContext = mContext;
		IVCSelectView = iv;
		if (accountList!=null){

			selectEmps.clear();
			groupEmps.clear();

			for(String userid:accountList){
				EmpFriBean emp = null;
				ArrayList<EmpFriBean> f = FriEntCache.getInstance().getFriEmpMsgById(userid);
				if(f!=null && !f.isEmpty()){
					emp = f.get(0);
				}
				if (emp!=null){
					// Clears each bean's flag so the picker starts empty apart from the user's own
					// entry. That entry goes into selectEmps here, but its flag is set true only
					// when getView binds its row.
					emp.setSelect(false);
					groupEmps.add(emp);
					if (emp.getSUserid().equals(AccountUtils.getAccountName())){
						selectEmps.add(emp);
					}
				}

			}
			// Reports the starting count, for example 1 when the user's own id is among the
			// accounts. The view is called only when accountList is non-null.
			iv.updateButtonText(selectEmps.size());
		}
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Marks every row whose user id matches any given bean and leaves existing selections set. It
	 * then rebuilds selectEmps from the flags in row order, so beans not shown in this list are
	 * dropped. Example: rows A, B and C with A selected, and selects [C, D], give selectEmps [A,
	 * C] and a count of 2.
	 */
	public void updateSelect(ArrayList<EmpFriBean> selects){
		for(EmpFriBean empSelect:selects){
			for(EmpFriBean emp:groupEmps){
				if (empSelect.getSUserid().equals(emp.getSUserid())){
					emp.setSelect(true);
				}
			}
		}
		selectEmps.clear();
		for (EmpFriBean emp:groupEmps){
			if (emp.isSelect()){
				selectEmps.add(emp);
			}
		}
		notifyDataSetChanged();
		IVCSelectView.updateButtonText(selectEmps.size());
	}

	/**
	 * Marks every row and makes selectEmps hold all rows, so the reported count equals getCount().
	 */
	public void selectAll(){
		for (EmpFriBean emp:groupEmps){
			emp.setSelect(true);
		}
		selectEmps.clear();
		selectEmps.addAll(groupEmps);
		IVCSelectView.updateButtonText(selectEmps.size());
	}

	/**
	 * Flips each row's selection except the user's own, which stays selected. Example: rows A
	 * (own, selected), B (selected) and C (not selected) end as selectEmps [A, C] with a count of
	 * 2.
	 */
	public void selectReverse(){
		for (EmpFriBean emp:groupEmps){
			if (selectEmps.contains(emp)){
				if (!emp.getSUserid().equals(AccountUtils.getAccountName())) {
					emp.setSelect(false);
					selectEmps.remove(emp);
				}
			}else {
				emp.setSelect(true);
				selectEmps.add(emp);
			}
		}
		IVCSelectView.updateButtonText(selectEmps.size());
	}

	@Override
	public int getCount() {
		return groupEmps.size();
	}

	@Override
	public Object getItem(int position) {
		return groupEmps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mViewHolder = null;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.chat_vc_select_item, parent, false);
			mViewHolder.iv_head = (XCRoundRectImageView) convertView.findViewById(R.id.voice_list_child_item_icon);
			mViewHolder.tv_name = (FontTextView) convertView.findViewById(R.id.voice_list_child_item_name);
			mViewHolder.cb_select = (CheckBox) convertView.findViewById(R.id.voice_list_child_item_ck);
			mViewHolder.view_Separator = convertView.findViewById(R.id.voice_list_child_item_line);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		if(position == 0){
			mViewHolder.view_Separator.setVisibility(View.GONE);
		}else{
			mViewHolder.view_Separator.setVisibility(View.VISIBLE);
		}
		final EmpFriBean employee = groupEmps.get(position);
		
		mViewHolder.tv_name.setText(employee.getOthersName());
		String jid = getEmpJid(employee.getSUserid());
		mViewHolder.iv_head.showImage(jid);
		if (employee.getSUserid().equals(AccountUtils.getAccountName())){
			employee.setSelect(true);
			mViewHolder.cb_select.setEnabled(false);
		}else {
			mViewHolder.cb_select.setEnabled(true);
		}

		// Set before the setChecked call below so the programmatic change reaches this row's
		// listener. That keeps selectEmps and the reported count matched to the bean's flag.
		mViewHolder.cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					employee.setSelect(isChecked);
					if (!selectEmps.contains(employee)){
						selectEmps.add(employee);
					}
				}else{
					employee.setSelect(isChecked);
					if (selectEmps.contains(employee)){
						selectEmps.remove(employee);
					}
				}
				IVCSelectView.updateButtonText(selectEmps.size());
			}
		});
		final ViewHolder holder = mViewHolder;
		// A tap anywhere on the row toggles the checkbox through performClick, which runs the
		// listener above. Disabled rows, such as the user's own, ignore the tap.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (holder.cb_select.isEnabled()) {
					holder.cb_select.performClick();
				}
			}
		});
		mViewHolder.cb_select.setChecked(employee.isSelect());

		return convertView;
	}
	
	public boolean isGroupChat(String jid){
		return XmppTools.getInstance().isGroupChat(jid);
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	private String getEmpJid(String userId){
		return userId;
	}
	
	class ViewHolder {
		public XCRoundRectImageView iv_head;
		public FontTextView tv_name;
		public CheckBox cb_select ;
		View view_Separator;
	}

}
