/*
 * Shows one thread from the bar with its posts in a pull-to-refresh list, paged by the server.
 * Every load goes through updateData, which calls initData for all posts or onlyFloor for the
 * thread author's posts, and shows a shared loading dialog that each request's onCompleted
 * dismisses. Each response replaces mBarDetailItem, whose page, totalpage and thread drive the
 * page label, the header, paging by pull gestures and the page picker. Broadcasts reload the first
 * or last page, and the share button forwards the thread's share URL into a chat.
 */
package com.snail.jj.block.snailbar;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.snail.http.api.server.BBSService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.chat.ui.ChatTransmitActivity;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.block.snailbar.bean.BarDetailItem;
import com.snail.jj.utils.ClickUtils;
import com.snail.jj.utils.CustomDialog;
import com.snail.jj.utils.ThemeUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.utils.VersionUtils;
import com.snail.jj.xmpp.bean.MessageBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BarDetailActivity extends BaseFragmentActivity implements PullToRefreshBase.OnRefreshListener2 {
    public static final String KEY_EXTRA_NAME = "key_extra_name";

    private Dialog mDialog;

    private PullToRefreshListView mListView;

    private BarDetailAdapter mAdapter;

    /**
     * Thread id read from the starting Intent and sent with every detail request.
     */
    private String mTid;

    /**
     * When true, loads go through onlyFloor and are filtered by the thread's authorid.
     */
    private boolean mOnlyFloor = false;

    /**
     * Latest response with Variables; it stays null until one arrives, and the menu, floor button
     * and bottom bar check it before acting.
     */
    private BarDetailItem mBarDetailItem;

    private TextView mListTitle;
    private TextView mListSeen;
    private TextView mListReply;

    private Dialog mSpinnerDialog;

    private DataChangedReceiver mDataChangedReceiver;

    private TextView mTvPages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bar_detail_subject);
        initActionBar();
        init();
        //get data
        updateData(1);
        registerReceiver(true);
    }

    @Override
    protected void onDestroy() {
        // The floor button is hidden before teardown; the receiver is unregistered after super.
        setBarFloorVisibility(View.GONE);
        super.onDestroy();
        registerReceiver(false);
    }

    private View initHeaderView() {
        View view = View.inflate(this, R.layout.bar_subject_header, null);
        mListTitle = (TextView) view.findViewById(R.id.tv_title);
        mListSeen = (TextView) view.findViewById(R.id.tv_seen);
        mListReply = (TextView) view.findViewById(R.id.tv_reply);
        return view;
    }

    private void init() {
        mTid = getIntent().getStringExtra(KEY_EXTRA_NAME);

        mTvPages = (TextView)findViewById(R.id.tv_pages);

        mListView = (PullToRefreshListView) findViewById(R.id.view_pager_listview);
        // The header holds the title, view count and reply count; it is added before setAdapter
        // and is not selectable.
        mListView.getRefreshableView().addHeaderView(initHeaderView(), null, false);
        mAdapter = new BarDetailAdapter(this);
        // BOTH enables pull-down for the previous page and pull-up for the next.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setShowIndicator(false);
        mListView.setRefreshing(false);
        mListView.getRefreshableView().setAdapter(mAdapter);
        mListView.setOnRefreshListener(this);
    }

    private void initActionBar() {
        initActionbarView();
        setBarFloorVisibility(View.VISIBLE);
        setActionbarMenuType(ActionbarMenuType.IMAGE);
        setActionbarMenuImage(ThemeUtils.getResuorceByAttr(this, R.attr.bar_subject_share));
        setActionbarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setActionbarMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBarDetailItem != null) {
                    if (!ClickUtils.isClickable()) return;
                    transmitItem(createBean());
                }
            }
        });
        setActionbarFloorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips when nothing is loaded yet, or when turning the filter on without a
                // thread, since onlyFloor reads thread.authorid; turning it off needs no thread.
                if (mBarDetailItem == null || !mOnlyFloor && mBarDetailItem.Variables.thread == null) return;
                mOnlyFloor = !mOnlyFloor;
                ImageView icon = (ImageView) v;
                icon.setImageResource(ThemeUtils.getResuorceByAttr(BarDetailActivity.this, mOnlyFloor ? R.attr.bat_detail_floor_checked
                        : R.attr.bat_detail_floor));
                // In either mode the list reloads from page 1.
                updateData(1);
            }
        });
        setActionbarTitle(getString(R.string.bar_detail_subject));
    }

    /**
     * Builds a text message whose content is the thread's share URL, for forwarding through
     * ChatTransmitActivity.
     */
    private MessageBean createBean() {
        MessageBean bean = new MessageBean();
        bean.setType("text");
        bean.setContent(mBarDetailItem.Variables.shareurl);
        return bean;
    }

    private void transmitItem(MessageBean bean) {
        Intent intent = new Intent(this, ChatTransmitActivity.class);
        intent.putExtra("key_chat_transmit_item", bean);
        ActivityTrans.startActivityRightIn(this, intent);
    }

    private void initData(final int page) {
        BBSService.getBarDetail(mTid, page, VersionUtils.getAppVersionName(), new ResultSubscriber<BarDetailItem>(this) {
            @Override
            public void onSuccess(BarDetailItem bean) {
                if (bean == null) return;

                if (bean.Variables == null) {
                   return;
                }
                mBarDetailItem = bean;
                // An empty or missing post list, or no thread, means there is no such page. The
                // response's page is lowered by one so the label and the next pull-up step back;
                // for example, a page 5 reply with no posts leaves page 4. The list keeps its
                // items.
                if (mBarDetailItem.Variables.postlist == null || mBarDetailItem.Variables.thread == null
                        || mBarDetailItem.Variables.postlist.isEmpty()) {
                    mBarDetailItem.Variables.page -= 1;
                    ToastUtil.getInstance().showToastBottom(BarDetailActivity.this, R.string.bar_last_page);
                } else {
                    // The last argument tells the adapter whether this is page 1.
                    mAdapter.addItems(mBarDetailItem.Variables.postlist, mBarDetailItem.Variables.thread.tid, mBarDetailItem.Variables.thread.fid, page == 1);
                }

                updateListTitle();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                mListView.onRefreshComplete();
                // Dismissed and cleared after every request, so the next updateData builds a fresh
                // dialog.
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        });
    }

    private void onlyFloor(final int page) {
        // Same flow as initData, but it also sends the authorid of the currently stored thread, so
        // a thread must already be loaded.
        BBSService.getBarDetailSelf(mTid, page, mBarDetailItem.Variables.thread.authorid, VersionUtils.getAppVersionName(), new ResultSubscriber<BarDetailItem>(this) {
            @Override
            public void onSuccess(BarDetailItem bean) {
                if (bean == null) return;

                if (bean.Variables == null) {
                    return;
                }
                mBarDetailItem = bean;
                if (mBarDetailItem.Variables.postlist == null || mBarDetailItem.Variables.thread == null
                        || mBarDetailItem.Variables.postlist.isEmpty()) {
                    mBarDetailItem.Variables.page -= 1;
                    ToastUtil.getInstance().showToastBottom(BarDetailActivity.this, R.string.bar_last_page);
                } else {
                    mAdapter.addItems(mBarDetailItem.Variables.postlist, mBarDetailItem.Variables.thread.tid, mBarDetailItem.Variables.thread.fid, page == 1);
                }

                updateListTitle();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                mListView.onRefreshComplete();
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        });
    }

    private void updateListTitle() {
        // The page label is set even when the thread is missing; the header below needs the
        // thread.
        mTvPages.setText(mBarDetailItem.Variables.page + "/" + mBarDetailItem.Variables.totalpage + "\u9875");
        if (mBarDetailItem.Variables.thread == null) return;
        String title = mBarDetailItem.Variables.thread.subject;
        // A non-empty typename is put in front of the subject, between two escaped delimiter
        // characters.
        if (!TextUtils.isEmpty(mBarDetailItem.Variables.thread.typename)) {
            title = "\u3010".concat(mBarDetailItem.Variables.thread.typename).concat("\u3011 ").concat(title);
        }

        mListTitle.setText(title);
        mListSeen.setText("\u67e5\u770b ".concat(mBarDetailItem.Variables.thread.views));
        mListReply.setText("\u56de\u590d ".concat(mBarDetailItem.Variables.thread.replies));
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pre-decrements the stored page and never requests below 1. Stored page 3 becomes 2 and
        // page 2 is loaded; stored page 1 becomes 0 but page 1 is loaded. Before any load, page 1
        // is used.
        int page = mBarDetailItem != null ? Math.max(1, --mBarDetailItem.Variables.page) : 1;
        updateData(page);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Asks for the page after the stored one; the response then overwrites it.
        if (mBarDetailItem != null && mBarDetailItem.Variables.hasMore()) {
            int page = mBarDetailItem.Variables.page + 1;
            updateData(page);
        } else {
            // No request is made on this path, so the refresh spinner is stopped here instead of
            // in onCompleted.
            ToastUtil.getInstance().showToastBottom(BarDetailActivity.this, R.string.bar_last_page);
            mListView.onRefreshComplete();
        }
    }

    private class DataChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A data change reloads page 1; a reply change loads the page numbered totalpage from
            // the latest response.
            if ("broadcast_bar_data_changed".equals(intent.getAction())) {
                updateData(1);
            } else if ("broadcast_bar_reply_changed".equals(intent.getAction())) {
                updateData(mBarDetailItem.Variables.totalpage);
            }
        }
    }

    /**
     * Registers on true and unregisters on false; onCreate and onDestroy call it as a pair.
     */
    private void registerReceiver(boolean isRegister) {
        if (isRegister) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("broadcast_bar_data_changed");
            intentFilter.addAction("broadcast_bar_reply_changed");
            mDataChangedReceiver = new DataChangedReceiver();
            super.registerReceiver(mDataChangedReceiver, intentFilter);
        } else {
            if (mDataChangedReceiver != null) {
                unregisterReceiver(mDataChangedReceiver);
            }
        }
    }

    /**
     * Starts the request first, then shows the loading dialog, reusing one that is still open from
     * an unfinished request.
     */
    private void updateData(int page) {
        if (mOnlyFloor) {
            onlyFloor(page);
        } else {
            initData(page);
        }
        // create dialog
        if (mDialog == null) {
            mDialog = DialogManager.getInstance().createLoadingDialog(this, R.string.xlistview_header_hint_loading);
        }
        mDialog.show();
    }

    /**
     * Bottom-bar click handler; it does nothing until data has loaded, or while
     * ClickUtils.isClickable returns false.
     */
    public void ClickBottom(View view) {
        if (mBarDetailItem != null) {
            if (!ClickUtils.isClickable()) return;
            int id = view.getId();
            if (R.id.et_reply == id) {
                // 回复楼主
                mAdapter.doReply(0);
            } else {
                // 跳转页面
                initSpinnerDialog(mBarDetailItem.Variables.totalpage);
            }
        }
    }

    /**
     * The dialog and its grid are built on the first call only, so the page count is fixed by the
     * totalpage at that moment; later calls just show the same dialog again.
     */
    private void initSpinnerDialog(int pageCount) {
        if (mSpinnerDialog == null) {
            mSpinnerDialog = CustomDialog.getInstance().initPagesDialog(this);

            GridView listview = (GridView) mSpinnerDialog.findViewById(R.id.gv_types);

            List<Map<String, String>> items = new ArrayList<>();
            for (int i = 0; i < pageCount; i++) {
                Map<String, String> temp = new HashMap<>();
                // Labels run from 1 to pageCount; for example, pageCount 3 gives 1, 2 and 3.
                temp.put("itemText", "" + (i + 1));
                items.add(temp);
            }

            final SimpleAdapter simpleAdapter = new SimpleAdapter(this, items, R.layout.bar_write_type_item,
                    new String[]{"itemText"},
                    new int[]{R.id.itemText});

            listview.setAdapter(simpleAdapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mSpinnerDialog.dismiss();
                    // Positions are zero-based, so tapping position 2 loads page 3.
                    updateData(position+1);
                }
            });
        }
        mSpinnerDialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super so the closing transition uses the right-out animation.
        ActivityTrans.rightOutAnimation(this);
    }
}
