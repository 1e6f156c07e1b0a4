/*
 * Shows received chat files in a four-column grid with sticky headers and loads them in batches
 * from the chat-files database on a worker thread. The user can pick one file to send or mark
 * several for deletion. initData queries by mLastDate, MyHandler appends each batch on the main
 * thread and moves mLastDate forward, and a value of -1 stops further loads. Picking a file opens
 * ChatFilesSendActivity, and its OK result is passed straight back to this activity's caller. A
 * long press enters selection mode, and doDelFile deletes the marked files from both the database
 * and the adapter.
 */
package com.snail.jj.block.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.contacts.ui.base.ActivityBase;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.utils.WindowUtils;
import com.snail.jj.widget.PullToRefreshGridView;
import com.snail.jj.xmpp.bean.ChatFileBean;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.List;

public class ChatFilesActivity extends ActivityBase{

	private PullToRefreshGridView mGridView;
	private StickyGridHeadersSimpleArrayAdapter mGridHeadersAdapter;
	private View mIvNoData; 				// 无文件提示
	private View mIvDel; 					// 删除按钮
	
	/**
	 * Date cursor passed to getFilesMsg. It is 0 on the first load, then the date of the first
	 * file of the last batch, and -1 once a query returns nothing, which turns initData into a
	 * no-op for the rest of the activity's life.
	 */
	private long mLastDate;
	
	/**
	 * Created on the main thread together with the field initializers, so its handleMessage runs
	 * on the main looper and may touch the views.
	 */
	final MyHandler myHandler = new MyHandler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_files);

		initActionBar();
		initViews();
		
		// Starting at 0 lets the handler recognise the first batch and scroll to its end.
		mLastDate = 0;
		initData();
	}
	
	private void initActionBar() {
		initActionbarView();
		setActionbarMenuVisibility(View.GONE);
		// The menu item serves as a Cancel button while selection mode is on; tapping it leaves
		// that mode and clears the marks.
		setActionbarMenuClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controlDelVisible(false);
			}
		});
		
		setActionbarBackVisibility(View.VISIBLE);
		setActionbarTitle(getString(R.string.chat_files_received));
	}
	
	/** 控件初始化 */
	private void initViews() {
		mIvDel = findViewById(R.id.iv_del);
		mIvNoData = findViewById(R.id.iv_no_rec_files);
		mGridView = (PullToRefreshGridView) findViewById(R.id.asset_grid);
		mGridView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
		      @Override
		      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	  
		    	  ChatFileBean chatFileBean = mGridHeadersAdapter.getItem(position);
		    	  Intent intent = new Intent(ChatFilesActivity.this, ChatFilesSendActivity.class);
		    	  intent.putExtra("key_pic_thumb", chatFileBean);
		    	  // Request code 616 is only a tag here; onActivityResult reacts to any OK result
		    	  // whatever the code.
		    	  ActivityTrans.startActivityForResultRightIn(ChatFilesActivity.this, intent, 616);
		      }
		 });
		mGridView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				controlDelVisible(true);
				// Returning false leaves the long press unconsumed; the handler's own effect is
				// switching into selection mode.
				return false;
			}
		});
		
		mGridView.getRefreshableView().setNumColumns(4);
		mGridHeadersAdapter = new StickyGridHeadersSimpleArrayAdapter(this, R.layout.chat_files_header, R.layout.chat_files_item);
		mGridView.setAdapter(mGridHeadersAdapter);
		// Only pull-down is enabled, so onPullUpToRefresh below stays empty.
		mGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyGridHeadersGridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<StickyGridHeadersGridView> refreshView) {
				initData();
				// The refresh indicator is closed right away; the query runs on its own thread,
				// and its result arrives later through myHandler.
				mGridView.onRefreshComplete();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<StickyGridHeadersGridView> refreshView) { }
		});
	}
	
	/** 初始化数据 */
	private void initData() {
		// A negative cursor means an earlier query came back empty, so nothing older is left to
		// fetch.
		if(mLastDate < 0) return;
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread; the list, which may be null or empty, is handed to the
				// handler unchanged.
				List<ChatFileBean> files = MySqlFactory.getInstance().getChatFilesManager().getFilesMsg(mLastDate);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = files;
				myHandler.sendMessage(msg);
			}
		}).start();
	}
	
	private class MyHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			if (1 == msg.what) {
				List<ChatFileBean> files = (List<ChatFileBean>) msg.obj;
				// The usable width is the window width minus an 11dp margin, and the adapter
				// receives it along with the batch.
				int widthPixels = WindowUtils.getWindowWidth(MyApplication.getInstance()) - getResources().getDimensionPixelOffset(R.dimen.bar_write_11dp);
				mGridHeadersAdapter.addData(files, widthPixels);
				
				if(files == null || files.isEmpty()){
					// Setting -1 here blocks every later initData call, including pull-down
					// refreshes.
					mLastDate = -1;
				}else{
					// Only on the first batch, while the cursor is still 0, does the grid jump to
					// the last item; for example, a batch of 20 selects position 19. The cursor
					// then takes the date of the batch's first element.
					if(0 == mLastDate) mGridView.getRefreshableView().setSelection(files.size() - 1);
					mLastDate = files.get(0).date;
				}
				
				controlNoDataVisible();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 发送文件
		if(RESULT_OK == resultCode){
			setResult(resultCode, data);
			ActivityTrans.finishActivityRightOut(this);
		}
	}
	
	/** 判断是否显示无文件提示 */
	private void controlNoDataVisible() {
		// Decided by the adapter's total count after a load or deletion, not by the latest batch
		// alone.
		if (mGridHeadersAdapter.getCount() == 0) {
			mIvNoData.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
		} else {
			mIvNoData.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
		}
	}
	
	/** 判断删除按钮是否显示 */
	private void controlDelVisible(boolean show) {
		if(show){
			setActionbarMenuVisibility(View.VISIBLE);
			setActionbarMenuType(ActionbarMenuType.TEXT);
            setActionbarMenuText(getString(R.string.button_cancel));
            mGridHeadersAdapter.setSelectedMode(true);
            mIvDel.setVisibility(View.VISIBLE);
		}else{
			setActionbarMenuVisibility(View.GONE);
			mGridHeadersAdapter.setSelectedMode(false);
            mIvDel.setVisibility(View.GONE);
            // Leaving selection mode also drops the marks, so the next entry into it starts with
            // nothing selected.
            mGridHeadersAdapter.clearDelFiles();
		}
	}
	
	public void doDelFile(View view){
		final List<String> delFiles = mGridHeadersAdapter.getDelFiles();
		// With nothing marked, the database and adapter are left alone, but selection mode still
		// ends below.
		if(!delFiles.isEmpty()){
			// Rows are removed from the database first and then from the adapter, so the grid
			// matches the stored data without a reload.
			MySqlFactory.getInstance().getChatFilesManager().delFilesMsg(delFiles);
			mGridHeadersAdapter.removeData(delFiles);
			ToastUtil.getInstance().showToastBottom(ChatFilesActivity.this, R.string.delete_success);
		}
		
		controlDelVisible(false);
		controlNoDataVisible();
	}

	@Override
	public void onBackPressed() {
		ActivityTrans.finishActivityRightOut(this);
		super.onBackPressed();
	}
}
