/*
 * Shows the cached service numbers in a list that cannot be pulled to refresh. It opens the
 * service-number search screen when the search bar is tapped. The adapter gets the cache list and
 * this activity as its context, which it uses to open a chat on click. Going back sets RESULT_OK.
 */
package com.snail.jj.block.chat.servenum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.db.cache.ServerNumCache;
import com.snail.jj.net.product.bean.ServerNumBean;

import java.util.ArrayList;
import java.util.List;

public class ChatServeNumActivity extends BaseFragmentActivity {
	private final static String TAG = "ChatServeNumActivity";

	private ChatServeNumListAdapter mAdapter;
	private PullToRefreshListView mLv_Chat = null;

	/**
	 * A public static field, replaced by the cache list in initAdapter; the adapter holds the same
	 * list reference.
	 */
	public static List<ServerNumBean> list = new ArrayList<ServerNumBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_list_main);
		initActionBar();
		initAdapter();
	}

	/**
	 * 初始化Adapter，数据
	 */
	private void initAdapter() {
		// The title and empty views from the shared chat list layout are hidden on this screen.
		findViewById(R.id.title).setVisibility(View.GONE);
		findViewById(R.id.empty).setVisibility(View.GONE);
		// 搜索栏：搜索服务号
		findViewById(R.id.chat_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityTrans.startActivityRightIn(ChatServeNumActivity.this,
						new Intent(ChatServeNumActivity.this, ChatServeNumSearchActivity.class));
			}
		});
		mLv_Chat = (PullToRefreshListView) findViewById(R.id.lv_chat_main);
		// Refresh is disabled, so the list shows only what the cache holds when the screen is
		// created.
		mLv_Chat.setMode(PullToRefreshBase.Mode.DISABLED);
		mLv_Chat.setShowIndicator(false);
		mLv_Chat.setRefreshing(false);

		list = ServerNumCache.getInstance().getServerNumList();

		mAdapter = new ChatServeNumListAdapter(list);
		// The adapter starts the chat screen with this context, so this call must come before any
		// row can be clicked.
		mAdapter.setContext(this);
		mLv_Chat.getRefreshableView().setAdapter(mAdapter);
	}

	/**
	 * 初始化ActionBar
	 */
	private void initActionBar() {
		initActionbarView();
		setActionbarTitle(getResources().getString(R.string.chat_service));
		setActionbarMenuType(ActionbarMenuType.TEXT);
		setActionbarMenuVisibility(View.GONE);
		setActionbarBackVisibility(View.VISIBLE);
		// The back button in the action bar goes through onBackPressed, so it also sets RESULT_OK.
		setActionbarBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	
	@Override  
    public void onBackPressed() {  
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives RESULT_OK.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
}
