/*
 * Shows a file sent in chat, with its name, an icon chosen by extension, a download/open button
 * and a progress overlay. onCreate sets up the action bar and views, then reads the MessageBean
 * from the "key_chat_download" extra and builds a ChatDownloadPresenter around this view. The
 * presenter then updates the screen through the IChatDownloadView methods, and the buttons pass
 * cancel and download/open clicks back to it. The presenter is released in onDestroy.
 */
package com.snail.jj.block.chat.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.chat.presenter.ChatDownloadPresenter;
import com.snail.jj.block.chat.widget.IndicatorProgressBar;
import com.snail.jj.net.http.HttpConnTaskManager;
import com.snail.jj.utils.FilePathMsgCache;
import com.snail.jj.xmpp.bean.LocalFileBean;
import com.snail.jj.xmpp.bean.MessageBean;

public class ChatDownloadActivity extends BaseFragmentActivity implements IChatDownloadView {
    private View mRl_pb = null;
    private TextView mTv_pb_value = null;

    private TextView mTv_FileName = null;

    private ProgressBar mPb_img = null;

    private Button mBtn_down_open = null;

    private ImageView mIvFileKind = null;

    private ChatDownloadPresenter mPresenter = null;

    private View chat_downloading_layout;
    private IndicatorProgressBar chat_downloading_progress;
    private Button btn_cancel_download;

    /**
     * One listener for all clickable views, dispatched by view id.
     */
    private View.OnClickListener MyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel_download:
                    mPresenter.cancelDownloadTask();
                    break;
                case R.id.btn_down_open:
                    mPresenter.downLoadFiles();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.chat_download_main);
        initView();

        initFromIntent();
    }

    private void initActionBar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarMenuText("");
        setActionbarBackVisibility(View.VISIBLE);
        setActionbarTitle(getString(R.string.chat_download_title));
    }

    private void initView() {
        mTv_FileName = (TextView) findViewById(R.id.tv_name);
        mRl_pb = findViewById(R.id.rl_pb);
        mTv_pb_value = (TextView) findViewById(R.id.tv_pb_value);
        ImageView iv_cancle = (ImageView) findViewById(R.id.iv_cancel);
        mPb_img = (ProgressBar) findViewById(R.id.pb_img);
        mBtn_down_open = (Button) findViewById(R.id.btn_down_open);
        iv_cancle.setOnClickListener(MyClickListener);
        mBtn_down_open.setOnClickListener(MyClickListener);
        mIvFileKind = (ImageView) findViewById(R.id.iv_file);

        chat_downloading_layout = findViewById(R.id.chat_downloading_layout);
        chat_downloading_progress = (IndicatorProgressBar) findViewById(R.id.chat_downloading_progress);
        btn_cancel_download = (Button) findViewById(R.id.btn_cancel_download);
        btn_cancel_download.setOnClickListener(MyClickListener);

        // Bounds are 5 px wider than the drawable's own width.
        Drawable drawable = getResources().getDrawable(R.drawable.loading_snail);
        drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth() + 5, drawable.getIntrinsicHeight()));

        // Progress runs from 0 to 100, which is why setDownloadProgress treats 100 as done.
        chat_downloading_progress.setMax(100);
        chat_downloading_progress.setProgressIndicator(drawable);
        chat_downloading_progress.setProgress(0);
    }


    private void initFromIntent() {
        // The extra must be present; the message content is used as the file name.
        MessageBean msg = (MessageBean) getIntent().getParcelableExtra("key_chat_download");
        mPresenter = new ChatDownloadPresenter(this, msg);
        String fileName = msg.getContent();
        mTv_FileName.setText(fileName);
        // Extension checks are case-sensitive, so "report.DOCX" gets the generic no_form icon.
        if (fileName.endsWith(".doc") || fileName.endsWith(".docx")) {
            mIvFileKind.setImageResource(R.drawable.chat_detail_file_doc_max);
        } else if (fileName.endsWith(".ppt") || fileName.endsWith(".pptx") || fileName.endsWith(".pps")) {
            mIvFileKind.setImageResource(R.drawable.chat_detail_file_ppt_max);
        } else if (fileName.endsWith(".xls") || fileName.endsWith(".xlsx")) {
            mIvFileKind.setImageResource(R.drawable.chat_detail_file_xls_max);
        } else if (fileName.endsWith(".psd")) {
            mIvFileKind.setImageResource(R.drawable.chat_detail_file_psd_max);
        } else {
            mIvFileKind.setImageResource(R.drawable.no_form);
        }

        // Looks up a local file cached for this message id.
        LocalFileBean lf = FilePathMsgCache.getIntance().get(msg.getMessageId());

        // downLoadFiles is called whether or not the file already exists; the presenter decides
        // what to do.
        mPresenter.downLoadFiles();
        if (lf != null && LocalFileBean.isFileExist(lf)) {
            // 文件已经存在
            finish();
            mBtn_down_open.setText(R.string.chat_download_open);
            updateProgressViewState(false);
            chat_downloading_layout.setVisibility(View.GONE);
        } else {
            mBtn_down_open.setText(R.string.chat_download_start);
            updateProgressViewState(false);
            // If a download task for this message id is already running, the overlay is shown
            // again.
            if (HttpConnTaskManager.getInstance().inTaskManager(msg.getMessageId())) {
                updateProgressViewState(true);
            }
        }

    }

    @Override
    public void setDownloadProgress(int pro) {
        // At 100 the overlay is hidden, but the button text is left to setDownloadButtonText.
        chat_downloading_progress.setProgress(pro);
        if (pro == 100) {
            chat_downloading_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateProgressViewState(boolean isShow) {
        if (isShow) {
            chat_downloading_layout.setVisibility(View.VISIBLE);
        } else {
            chat_downloading_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setDownloadButtonText(String strEd) {
        mBtn_down_open.setText(strEd);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the base class teardown; it was set in initFromIntent
        // during onCreate.
        mPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
