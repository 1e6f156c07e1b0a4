/*
 * Adapter for the service number list. Each row shows a name and an avatar, with an enterprise
 * header when the enterprise changes from the previous row. Rows reuse recycled views through a
 * tag-stored holder. A tap opens the chat detail for that service number. setContext must be
 * called before rows are tapped, because clicks start activities with that context.
 */
package com.snail.jj.block.chat.servenum;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.chat.presenter.ChatDetailPresenter;
import com.snail.jj.net.product.bean.ServerNumBean;
import com.snail.jj.widget.XCRoundRectImageView;

import java.util.List;

public class ChatServeNumListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<ServerNumBean> data;
	private final static String TAG = "ChatServeNumListAdapter";

	public ChatServeNumListAdapter(List<ServerNumBean> data) {
		this.mContext = null;
		this.data = data;
		// The inflater comes from the application context, so layouts can be inflated before
		// setContext is called.
		mInflater = (LayoutInflater) MyApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// The data list must be non-null; its size is the row count.
		return data.size();
	}

	@Override
	public ServerNumBean getItem(int i) {
		return data.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0, so stable ids are not available.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		View view;
		// A new row inflates its layout and caches its views in the holder; a recycled row reads
		// the holder back from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.list_item_server_number, viewGroup, false);
			holder.view_content = view.findViewById(R.id.view_content);

			holder.view_separate = view.findViewById(R.id.view_separate);
			holder.tv_company = (TextView) view.findViewById(R.id.tv_company);
			holder.iv_head = (ImageView) view.findViewById(R.id.iv_head);
			holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		bindDatas(holder, position);
		onViewEvent(holder, position);
		return view;
	}

	private void bindDatas(ViewHolder holder, int position) {
		// A header is shown at row 0 and wherever the enterprise id differs from the previous row.
		// Example: ids A, A, B give headers on rows 0 and 2, with a separator above row 2.
		if (position == 0) {
			holder.view_separate.setVisibility(View.GONE);
			holder.tv_company.setVisibility(View.VISIBLE);
		} else {
			// Calls equals on this row's enterprise id, so that id must be non-null.
			if (!data.get(position).getEntId().equals(data.get(position - 1).getEntId())) {
				holder.view_separate.setVisibility(View.VISIBLE);
				holder.tv_company.setVisibility(View.VISIBLE);
			} else {
				holder.view_separate.setVisibility(View.GONE);
				holder.tv_company.setVisibility(View.GONE);
			}
		}

		final ServerNumBean serverNumBean = getItem(position);
		holder.tv_company.setText(serverNumBean.getEntName());
		holder.tv_title.setText(serverNumBean.getSShowName());

		XCRoundRectImageView xcRoundRectImageView = (XCRoundRectImageView) holder.iv_head;
		// The avatar is loaded by the service number's user id.
		xcRoundRectImageView.showImage(serverNumBean.getSUserId());

	}

	private void onViewEvent(ViewHolder holder, int position) {
		// Each bind sets a new listener with the current position, so a recycled view never keeps
		// the position of an earlier row.
		holder.view_content.setOnClickListener(new MyClickListener(position));
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * 声明布局
	 */
	class ViewHolder {
		public View view_separate;
		public TextView tv_company;

		public TextView tv_title;
		public ImageView iv_head;
		public View view_content;
	}

	private class MyClickListener implements View.OnClickListener {
		int index;

		public MyClickListener(int i) {
			this.index = i;
		}

		@Override
		public void onClick(View view) {
			final ServerNumBean msgRecord = data.get(index);
			switch (view.getId()) {
				case R.id.view_content:
					// Opens the chat by the service number's user id and adds the admin bean as an
					// extra for the detail screen.
					Intent intent = ChatDetailPresenter.goToChatDetail(msgRecord.getSUserId());
                    intent.putExtra("ServeNumAdminEmp",msgRecord.toFriEmpBean());
					// Uses the context from setContext; the inflater's context is not used here.
					ActivityTrans.startActivityRightIn(mContext, intent);
					break;
				default:
					break;
			}

		}
	}
}
