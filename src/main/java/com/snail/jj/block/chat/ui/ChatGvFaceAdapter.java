/*
 * Adapter for one page of the emoji grid. The constructor copies this page's slice of the full
 * list, 24 items per page, and getView shows each item's drawable in an image cell.
 */
package com.snail.jj.block.chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.snail.jj.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatGvFaceAdapter extends BaseAdapter {
	private Context mContext;
	private List<HashMap<String, Object>> mList;

	public ChatGvFaceAdapter(Context ctx, List<HashMap<String, Object>> appList,int pageNo) {
		mContext = ctx;
		mList = new ArrayList<HashMap<String, Object>>();
		// 每页显示24个表情
		int mCount = pageNo * 24;
		
		for(int i = mCount; i<appList.size()&&i < mCount+24; i++){
			mList.add(appList.get(i));
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> app = getItem(position);

		AppItem mAppItem;
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_input_face_item, null);
			mAppItem = new AppItem();
			mAppItem.mAppIcon = (ImageView) convertView.findViewById(R.id.itemImage);
			convertView.setTag(mAppItem);
		}else {
			mAppItem = (AppItem) convertView.getTag();
		}
		// Each map must hold an Integer resource id under itemImage, because the value is cast and
		// unboxed.
		mAppItem.mAppIcon.setImageResource((Integer) app.get("itemImage"));

		return convertView;
	}

	class AppItem {
		ImageView mAppIcon;
	}
}
