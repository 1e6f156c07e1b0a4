/*
 * Lists the messages of one chat that ChatFilePresenter returns, in a four-column grid with sticky
 * headers and pull-down refresh. The chat id comes from the launching intent, and the presenter
 * can read it back through getChatId. Loading starts in onCreate and again on each pull-down.
 * dataChange and completeRefresh are the contract's callbacks for results and for ending the
 * refresh spinner. Tapping an item of type "pic" opens ChatFileBrowActivity, and any other item
 * opens ChatDownloadActivity.
 */
package com.snail.jj.block.chat.ui.chatfile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.chat.ui.ChatDownloadActivity;
import com.snail.jj.block.chat.ui.chatfile.adapter.ChatFileAdapter;
import com.snail.jj.block.chat.ui.chatfile.contract.ChatFileContract;
import com.snail.jj.block.chat.ui.chatfile.presenter.ChatFilePresenter;
import com.snail.jj.widget.PullToRefreshGridView;
import com.snail.jj.xmpp.bean.MessageBean;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.List;

public class ChatFileActivity extends BaseFragmentActivity implements ChatFileContract.View {
    public final static String KEY_CHAT_ID = "key_chat_id";

    private PullToRefreshGridView mGridView;
    private ChatFileAdapter adapter;
    private ChatFilePresenter presenter;

    private String chatId;

    /**
     * The chat id travels as an intent extra under KEY_CHAT_ID, which init reads back.
     */
    public static Intent newIntent(String chatId) {
        Intent intent = new Intent(MyApplication.getInstance(), ChatFileActivity.class);
        intent.putExtra(KEY_CHAT_ID, chatId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_file);

        init();
    }

    private void init() {
        // Set before the presenter is created and loads, because getChatId returns this field.
        chatId = getIntent().getStringExtra(KEY_CHAT_ID);

        presenter = new ChatFilePresenter(this);
        initActionBar();
        initView();
        initListener();

        // Runs last so the adapter already exists when results reach dataChange.
        presenter.loadData();
    }

    private void initView() {
        mGridView = findViewById(R.id.asset_grid);
        // Four items per row in the grid inside the pull-to-refresh wrapper.
        mGridView.getRefreshableView().setNumColumns(4);
        adapter = new ChatFileAdapter(this, R.layout.chat_files_header, R.layout.chat_files_item);
        mGridView.setAdapter(adapter);
        // Only pull-down is enabled, so onPullUpToRefresh below is never reached.
        mGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    private void initActionBar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarBackVisibility(View.VISIBLE);
        setActionbarBackText("");
        setActionbarMenuText("");
        setActionbarTitle(getString(R.string.chat_file_pic_video));
    }

    private void initListener() {
        mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StickyGridHeadersGridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<StickyGridHeadersGridView> refreshView) {
                // Each pull-down reloads, and the results reach adapter.addData through
                // dataChange.
                presenter.loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<StickyGridHeadersGridView> refreshView) {
            }

        });

        mGridView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MessageBean messageBean = adapter.getItem(position);
                // Only items of type "pic" go to the preview screen. Every other type, including
                // video, goes to the download screen with the whole MessageBean as an extra.
                if ("pic".equals(messageBean.getType())) {
                    ActivityTrans.startActivityRightIn(ChatFileActivity.this, ChatFileBrowActivity.newIntent(messageBean));
                } else {
                    Intent intent = new Intent(ChatFileActivity.this, ChatDownloadActivity.class);
                    intent.putExtra("key_chat_download", messageBean);
                    ActivityTrans.startActivityRightIn(ChatFileActivity.this, intent);
                }
            }
        });
    }

    @Override
    public void completeRefresh() {
        mGridView.onRefreshComplete();
    }

    @Override
    public void dataChange(List<MessageBean> messageBeanList) {
        // A null or empty result leaves the adapter unchanged, so earlier items stay visible.
        if (messageBeanList != null && !messageBeanList.isEmpty()) {
            adapter.addData(messageBeanList);
        }
    }

    @Override
    public String getChatId() {
        return chatId;
    }
}
