/*
 * Backs a list of thread summaries: addItems appends or replaces BarListItem entries, and getView
 * binds each row from its item, reusing inflated rows through a tagged ViewHolder. Each row shows
 * avatar, author, formatted time, reply count and subject, with the sticky and digest markers
 * shown only when their flags equal 1.
 */
package com.snail.jj.block.snailbar;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.snailbar.bean.BarListItem;
import com.snail.jj.utils.AvatarUtils;
import com.snail.jj.utils.FormatTools;

import java.util.ArrayList;
import java.util.List;

public class BarListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	public BarListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	private List<BarListItem> mThreadlist = new ArrayList<BarListItem>();

	/**
	 * A null or empty list returns early, so even with isClear true the old threads stay and no
	 * redraw happens.
	 */
	public void addItems(List<BarListItem> listitem, boolean isClear) {
		if (null == listitem || listitem.isEmpty()) {
			return;
		}
		if (isClear) {
			this.mThreadlist.clear();
		}
		this.mThreadlist.addAll(listitem);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mThreadlist.size();
	}

	@Override
	public BarListItem getItem(int position) {
		return mThreadlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			// Inflated without a parent; the holder filled below saves the lookups for recycled
			// rows.
			convertView = mInflater.inflate(R.layout.bar_list_item, null);
			vh = new ViewHolder();
			vh.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			vh.tv_reply = (TextView) convertView.findViewById(R.id.tv_reply);
			vh.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
			vh.iv_ding = (ImageView) convertView.findViewById(R.id.iv_ding);
			vh.iv_jing = (ImageView) convertView.findViewById(R.id.iv_jing);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		BarListItem item = getItem(position);
		AvatarUtils.showSnailBarAvatar(item.avatar,item.gender,vh.iv_head);
		// GONE removes the marker's space, so rows without flags lay out as if the icons were
		// absent.
		vh.iv_ding.setVisibility(1 == item.isstick ? View.VISIBLE : View.GONE);
		vh.iv_jing.setVisibility(1 == item.isdigest ? View.VISIBLE : View.GONE);
		vh.tv_name.setText(item.nickname);
		long time = FormatTools.getInstance().formatTimeDate(item.dateline);
		vh.tv_time.setText(FormatTools.getInstance().formatBarDate(time).toString());
		vh.tv_reply.setText(item.replies);
		// A non-empty type name is put before the subject, so type "Notice" and subject "Hello"
		// show "【Notice】 Hello".
		String tempStr = item.subject;
		if (!TextUtils.isEmpty(item.typename))
			tempStr = "【" + item.typename + "】 " + tempStr;
		vh.tv_text.setText(tempStr);
		return convertView;
	}

	/**
	 * Caches a row's child views; stored as the row's tag.
	 */
	class ViewHolder {
		private ImageView iv_head;
		private TextView tv_name;
		private TextView tv_time;
		private TextView tv_reply;
		private TextView tv_text;
		private ImageView iv_ding;
		private ImageView iv_jing;
	}
}
