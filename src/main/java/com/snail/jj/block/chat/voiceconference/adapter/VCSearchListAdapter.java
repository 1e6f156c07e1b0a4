/*
 * Builds a checkable list of conference members from a list of account ids, resolving each id to a
 * cached member record. The constructor fills the rows and pre-selects the logged-in account.
 * getView binds each row, and its checkbox listener keeps selectEmps in step with each row's
 * select flag. getSelectAccounts turns that selection back into ids. setEmps swaps the shown rows
 * without touching selectEmps, so earlier selections stay in the result while the shown rows
 * change.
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
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.widget.XCRoundRectImageView;
import com.snail.jj.widget.fonts.FontTextView;
import com.snail.jj.xmpp.XmppTools;

import java.util.ArrayList;

public class VCSearchListAdapter extends BaseAdapter{

	private static final String TAG = VCFirstPagerAdapter.class.getSimpleName();
	private Context mContext = null;
	private LayoutInflater mInflater;
	private ArrayList<EmpFriBean> groupEmps = new ArrayList<EmpFriBean>();

	/**
	 * Selected members in the order they were checked; getSelectAccounts reads them back.
	 */
	private ArrayList<EmpFriBean> selectEmps = new ArrayList<>();

	public VCSearchListAdapter(Context mContext, ArrayList<String> accountList) {
		this.mContext = mContext;
		if (accountList!=null){

			selectEmps.clear();
			groupEmps.clear();

			// Each id yields at most one row. Ids with no cache entry are skipped, and only the
			// first cached record is used, so a repeated id gives a repeated row.
			for(String userid:accountList){
				EmpFriBean emp = null;
				ArrayList<EmpFriBean> f = FriEntCache.getInstance().getFriEmpMsgById(userid);
				if(f!=null && !f.isEmpty()){
					emp = f.get(0);
					groupEmps.add(emp);
					// The logged-in account starts in the selection; its flag is set true later,
					// in getView.
					if (emp.getSUserid().equals(AccountUtils.getAccountName())){
						selectEmps.add(emp);
					}
				}

			}

		}
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public ArrayList<String> getSelectAccounts(){
		ArrayList<String> users = new ArrayList<>();
		for(EmpFriBean fri:selectEmps){
			users.add(fri.getSUserid());
		}
		return users;
	}

	/**
	 * Replaces the shown rows with the given beans and redraws; selectEmps is left as it is.
	 */
	public void setEmps(ArrayList<EmpFriBean> emps){
		groupEmps.clear();
		for(EmpFriBean emp:emps){
			groupEmps.add(emp);
		}
		notifyDataSetChanged();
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
		// Ids are positions, so they change whenever setEmps reorders the rows.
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
		// Only the first row hides its divider view.
		if(position == 0){
			mViewHolder.view_Separator.setVisibility(View.GONE);
		}else{
			mViewHolder.view_Separator.setVisibility(View.VISIBLE);
		}
		final EmpFriBean employee = groupEmps.get(position);

		mViewHolder.tv_name.setText(employee.getOthersName());
		String jid = getEmpJid(employee.getSUserid());
		mViewHolder.iv_head.showImage(jid);
		// The user's own row is forced selected and its checkbox disabled, so it cannot be
		// unticked.
		if (employee.getSUserid().equals(AccountUtils.getAccountName())){
			employee.setSelect(true);
			mViewHolder.cb_select.setEnabled(false);
		}else {
			mViewHolder.cb_select.setEnabled(true);
		}

		// The listener is replaced before the setChecked call below. That way the programmatic
		// change reaches this row's listener, not one left on a recycled view from another row,
		// and it adds or removes the employee to match its flag. The contains checks keep
		// selectEmps free of duplicates.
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
			}
		});

		if (employee.isSelect()){
			mViewHolder.cb_select.setChecked(true);
		}else {
			mViewHolder.cb_select.setChecked(false);
		}

		return convertView;
	}
	
	public boolean isGroupChat(String jid){
		return XmppTools.getInstance().isGroupChat(jid);
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	/**
	 * Returns the user id unchanged, so showImage receives the raw id.
	 */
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
