/*
 * Shows a list of ProxyServer entries passed in by the starting Intent and lets the user switch
 * the chat, upload or download endpoint to one of them. The Intent's "action" extra picks the kind
 * (1 chat, 2 upload, 3 download) and the title, and the adapter holds the current selection.
 * reLogin writes the chosen ip and port into AppUrl. For type 1 it reconnects the chat session and
 * waits for connectionStatusChanged before marking the selection, while types 2 and 3 mark it
 * after a fixed delay. The selection is handed back to the caller as the activity result when the
 * user leaves.
 */
package com.snail.jj.block.pop;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.snail.jj.R;
import com.snail.jj.base.AppUrl;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.chatsdk.ChatLoginManager;
import com.snail.jj.net.pop.ProxyServer;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.xmpp.XmppBroadcastReceiver;
import com.snail.jj.xmpp.XmppTools;

import java.util.ArrayList;

public class PopListDetailActivity extends BaseFragmentActivity implements XmppBroadcastReceiver.IConnectionStatusCallback {
    private ListView mListView;

    private PopDetailAdapter mAdapter;

    private ArrayList<ProxyServer> mList;

    private Dialog mProgressDialog;

    /**
     * Server picked for a chat switch that has not connected yet; it becomes the adapter's
     * selection only when connectionStatusChanged reports state 0.
     */
    private ProxyServer mTempServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_pop_detail_list);
        initView();
        initDatas();
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.pop_list_view);
    }

    private void initDatas() {
        Intent itent = getIntent();
        // Defaults to 1 when the extra is absent, which gives the chat title below.
        int type = itent.getIntExtra("action", 1);
        initActionBar(type);
        mList = itent.getParcelableArrayListExtra("list");

        ProxyServer selectServer = itent.getParcelableExtra("select");

        mAdapter = new PopDetailAdapter(this, this, mList, selectServer);
        mListView.setAdapter(mAdapter);
    }

    private void initActionBar(int type) {
        // Type 1 picks the plain title, 2 the upload title, and any other value the download
        // title.
        String title = type == 1 ? PopListDetailActivity.this.getString(R.string.pop_detail_title_text) :
                type == 2 ? PopListDetailActivity.this.getString(R.string.pop_detail_title_upload) :
                        PopListDetailActivity.this.getString(R.string.pop_detail_title_down);
        initActionbarView();
        setActionbarMenuVisibility(View.GONE);
        setActionbarTitle(title);
        setActionbarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void addXmppConnectionCallbackListener() {
        ChatLoginManager.getInstance().addListener(this);
    }

    private void removeXmppConnectionCallbackListener() {
        ChatLoginManager.getInstance().removeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeXmppConnectionCallbackListener();
    }

    @Override
    public void connectionStatusChanged(final int connectedState, final String reason) {
        PopListDetailActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (connectedState) {
                    case 0:
                        //连接成功，取消切换状态提示。
                        removeXmppConnectionCallbackListener();
                        dismissProgressDialog();
                        mAdapter.setSelectedProxyServer(mTempServer);
                        mAdapter.notifyDataSetChanged();
                        ToastUtil.getInstance().showToastBottom(PopListDetailActivity.this, R.string.pop_connect_change);
                        break;
                    case -1:
                        // A failure whose reason is "reconnection" is ignored, so the listener
                        // stays registered and the dialog stays up while the connection is
                        // retried; any other reason ends the switch.
                        if (!reason.equals("reconnection")) {
                            //连接失败，取消切换状态提示。
                            removeXmppConnectionCallbackListener();
                            dismissProgressDialog();
                            ToastUtil.getInstance().showToastBottom(PopListDetailActivity.this, R.string.train_sign_error_net);
                        }
                        break;
                }
            }
        });

    }

    /**
     * Shows the switching dialog, then points AppUrl at the item's ip and port for the endpoint
     * matching item.type.
     */
    public void reLogin(final ProxyServer item) {
        int type = item.type;
        this.initProgressDialog();
        if (type == 1) {
            // For chat, the session is logged out and moved to the new server; the listener is
            // registered last, and the outcome arrives through connectionStatusChanged.
            mTempServer = item;
            AppUrl.HOST_IM_REAL = item.ip;
            AppUrl.PORT_IM_REAL = item.port;
            XmppTools.getInstance().chatLogout();
            XmppTools.getInstance().changeXmppServer(item, type);
            addXmppConnectionCallbackListener();
        }
        if (type == 2 || type == 3) {
            if (type == 2) {
                AppUrl.HOST_FILE_UPLOAD_REAL = item.ip;
                AppUrl.PORT_FILE_UPLOAD_REAL = item.port;
            }
            else {
                AppUrl.HOST_FILE_DOWNLOAD_REAL = item.ip;
                AppUrl.PORT_FILE_DOWNLOAD_REAL = item.port;
            }
            final int toast = type == 2 ?
                    R.string.pop_connect_change_upload :
                    R.string.pop_connect_change_download;
            // Upload and download need no handshake here, so after 500 ms the item is selected,
            // the dialog closed and a toast for that type shown; the no-argument Handler posts to
            // the current thread's looper.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    mAdapter.setSelectedProxyServer(item);
                    mAdapter.notifyDataSetChanged();
                    dismissProgressDialog();
                    ToastUtil.getInstance().showToastBottom(PopListDetailActivity.this, toast);
                }
            }, 500);
        }
 
    }

    /**
     * Creates the dialog if needed and shows it unless it is already showing.
     */
    private void showLoginProgressDialog() {
        if (mProgressDialog == null) {
            initProgressDialog();
        }
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Clearing the field after dismissing lets the next switch build a new dialog.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;

        }
    }

    /**
     * Each call builds a new loading dialog and shows it at once through showLoginProgressDialog.
     */
    private void initProgressDialog() {
        mProgressDialog = DialogManager.getInstance().createLoadingDialog(this, R.string.dialog_pop_changing);
        showLoginProgressDialog();
    }

    @Override
    public void onBackPressed() {
        //把选中的ProxyServer传递过去
        Intent intent = new Intent();
        // The adapter's current selection, which is still the one passed in as "select" if no
        // switch completed.
        intent.putExtra("ProxyServer", mAdapter.getSelectedProxyServer());
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
