/*
 * Shows a list of recent conversations under a header with search, contact and group entries, and
 * forwards the MessageBean from the launching intent to whichever chat the user confirms. A
 * background task loads the recent chats from the database and hands them to TransmitAdapter. On
 * confirmation the single shared mMsgBean is rewritten with a fresh id, the target chat and the
 * sender, then driven through mainHandler. Text, news and already-uploaded messages are sent at
 * once, while local files are first written to the database and then uploaded. The send callback
 * registered in onCreate closes the screen once a receipt for the fresh id reports success or
 * failure.
 */
package com.snail.jj.block.chat.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.chat.helper.GagManager;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean.ChatExtendMessageType;
import com.snail.jj.block.contacts.ui.activity.ContactSearchActivity;
import com.snail.jj.block.contacts.ui.activity.MyGroupActivity;
import com.snail.jj.block.contacts.ui.activity.SelectContactActivity;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.net.http.HttpConnTaskManager;
import com.snail.jj.net.http.bean.HttpEntity;
import com.snail.jj.net.http.bean.request.RequestUpload;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Base64Tools;
import com.snail.jj.utils.BitmapUtils;
import com.snail.jj.utils.ChatMessageComparator;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.FilePathMsgCache;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.OpenfileFunction;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.widget.XCRoundRectImageView;
import com.snail.jj.xmpp.XmppBroadcastReceiver;
import com.snail.jj.xmpp.XmppChatManagerListener;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.LocalFileBean;
import com.snail.jj.xmpp.bean.MessageBean;
import com.snail.jj.xmpp.bean.StatisBean;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * 新转发界面
 */
public class ChatTransmitActivity extends BaseFragmentActivity implements XmppBroadcastReceiver.SendMsgCallback {
    /**
     * Message codes for mainHandler. A local file forward posts SAVE_FILE_DB, whose database work
     * then posts UPLOAD_FILE. Every other forward posts SEND_MESSAGE directly.
     */
    private final int TAG_SEND_MESSAGE = 1; // 发送消息
    private final int TAG_SAVE_FILE_DB = 2;//保存文件和消息数据
    private final int TAG_UPLOAD_FILE = 3;  //上传文件
    private ListView mLv_Chat = null;
    private View mV_Title = null;
    private View mLv_Title = null;
    /**
     * Height of the header's own title row. It is read lazily on the first scroll-state change
     * because it is 0 before layout, and onScroll compares the first row's bottom against it.
     */
    private int mTitleHeight = 0;

    // 准备发送的消息对象
    private MessageBean mMsgBean = null;
    /**
     * Id given to the outgoing copy on confirmation. sendCallBack reacts only to receipts carrying
     * this id, so receipts for other messages are ignored.
     */
    private String mNewMessageId;
    private Gson gson;
    /**
     * Set when the incoming type was tran_text or tran_file. It selects the plain bottom toast
     * instead of the icon toast, and lets saveFilePath2DB turn shared pictures into pic messages.
     */
    private boolean isShare;
    private TransmitAdapter mTransmitAdapter = null;
    private MyDownloadTask mMyDownloadTask = null;
    private Dialog mSendingDialog = null;
    private OnlineChangedReceiver mOnlineChangedReceiver;

    /**
     * Runs on the main looper. Every branch reads the shared mMsgBean field rather than data
     * carried in the Message, so the bean must already hold the forwarded state when a code is
     * posted. Code 0 only refreshes the list.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TAG_SAVE_FILE_DB:
                    saveFilePath2DB(mMsgBean);
                    break;
                case TAG_UPLOAD_FILE:
                    upLoadFiles(mMsgBean);
                    break;
                case TAG_SEND_MESSAGE:
                    // 发送消息
                    XmppTools.getInstance().sendMessage(mMsgBean);
                    // 将本地文件路径缓存
                    String type = mMsgBean.getType();
                    // Text and news messages carry no local file, so only other types copy a
                    // cached file path over to the message's id.
                    if (!"text".equals(type)&& !"news".equals(type)) {
                        // Callers put the message's current id in obj, which is the id assigned on
                        // confirmation.
                        String oldId = (String) msg.obj;
                        LocalFileBean fileBeanOld = FilePathMsgCache.getIntance().get(oldId);
                        // When no path is cached under that id, nothing is stored, but the message
                        // has still been sent above.
                        if (fileBeanOld != null) {
                            String filepath = fileBeanOld.getFilePath();
                            LocalFileBean fileBean = LocalFileBean.createFromMessageBean(mMsgBean, filepath);

                            FilePathMsgCache.getIntance().set(mMsgBean.getMessageId(), fileBean);
                            // 保存文件路径到数据库
                            MySqlFactory.getInstance().getFilesPathDbManager().insertByFileBean(fileBean);
                        }
                    }

                    break;
                case 0:
                    if (mTransmitAdapter != null) {
                        mTransmitAdapter.notifyDataSetChanged();
                    }
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_transmit_main);
        //设置消息发送回调
        XmppChatManagerListener.getInstance().registerSendMessageCallback(this);
        initActionBar();
        initView();
        getData();
        registerReceiver(true);
    }

    private void initActionBar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarBackVisibility(View.GONE);
        setActionbarMenuText(getString(R.string.chat_video_call_cancel));
        setActionbarTitle("");
        setActionbarMenuClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityTrans.finishActivityRightOut(ChatTransmitActivity.this);
            }
        });
    }

    private void initView() {
        Intent intent = getIntent();
        // This is the bean to forward. When it is null, confirming a target does nothing.
        mMsgBean = (MessageBean) intent.getParcelableExtra("key_chat_transmit_item");
        Logger.i("TRANSMIT", "msgbean = " + mMsgBean);
        mV_Title = findViewById(R.id.title);
        mV_Title.setVisibility(View.GONE);

        // 列表页
        mLv_Chat = (ListView) findViewById(R.id.lv_chat_main);
        // 列表头
        View header = View.inflate(this, R.layout.chat_transmit_header, null);
        headerEvent(header);
        // The header is added as unselectable, so clicks report positions shifted by the header
        // count. The click handler subtracts that count before indexing the adapter.
        mLv_Chat.addHeaderView(header, null, false);
        mTransmitAdapter = new TransmitAdapter(null);
        mLv_Chat.setAdapter(mTransmitAdapter);

        mLv_Chat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 注意list头部
                position = position - mLv_Chat.getHeaderViewsCount();
                // Example: with one header, tapping the first chat gives position 1, which becomes
                // index 0.
                StatisBean item = mTransmitAdapter.getItem(position);
                String peerJid = item.getChatJid();
                // 判断禁言条件
                if (GagManager.newInstance().isGag(peerJid, AccountUtils.getAccountName())) {
                    ToastUtil.getInstance().showToastBottom(
                            ChatTransmitActivity.this, R.string.gag_tip);
                    return;
                }
                showSureDialog(item.getChatJid(), item.getChatName());
            }
        });

        mLv_Chat.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mTitleHeight == 0) {
                    // 标题高度
                    mTitleHeight = mLv_Title.getHeight();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mLv_Chat.getChildAt(0) != null) {
                    // 根据第一条view的状态判断title显隐
                    if (firstVisibleItem == 0 && mLv_Chat.getChildAt(0).getBottom() > mTitleHeight) {
                        if (View.GONE != mV_Title.getVisibility()) {
                            mV_Title.setVisibility(View.GONE);
                        }
                    } else {
                        if (mV_Title.getVisibility() != View.VISIBLE) {
                            mV_Title.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Rewrites a news message as a service message whose content is the JSON of a share-type
     * ChatExtendBean. The old content becomes the title, the url fills both content and url, and
     * the thumb moves into the payload and is cleared on the bean. It then posts SEND_MESSAGE
     * directly, skipping the file branches.
     */
    private void turnNewsMsg(){
        mMsgBean.setType("service");
        ChatExtendBean bean=new ChatExtendBean();
        bean.setLength("0.0");
        bean.setDuration("0");
        bean.setN_TYPE(ChatExtendMessageType.TYPE_SHARE);
        bean.setShareType("news");
        bean.setThumb(mMsgBean.getThumb());
        mMsgBean.setThumb("");
        bean.setTitle(mMsgBean.getContent());
        bean.setContent(mMsgBean.getUrl());
        bean.setUrl(mMsgBean.getUrl());
        // Gson is created on first use and reused afterwards.
        if(gson==null)gson=new Gson();
        try{
            String voiceThumb= gson.toJson(bean);
            mMsgBean.setContent(voiceThumb);
        }catch (Exception e) {
            e.printStackTrace();
        }
        Message msg = mainHandler.obtainMessage(TAG_SEND_MESSAGE);
        msg.obj = mMsgBean.getMessageId();
        mainHandler.sendMessage(msg);
    }
    
    /**
     * 显示转发确认信息对话框
     * 
     * @param chatName
     */
    private void showSureDialog(final String chatId, final String chatName) {
        // The dialog title is the localized prefix with the chat name appended.
        String dialogTitle = getString(R.string.chat_transmit_name).concat(chatName);

        final Dialog dialog = DialogManager.getInstance().createYesNoDialog(ChatTransmitActivity.this, dialogTitle);
        TextView tv_cancle = (TextView) dialog.findViewById(R.id.update_cancle);
        TextView tv_ensure = (TextView) dialog.findViewById(R.id.update_ensure);
        tv_cancle.setText(R.string.cancle);
        tv_ensure.setText(R.string.ok);
        tv_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_ensure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mMsgBean != null) {
                    showSendingDialog();
                    long sendTime = System.currentTimeMillis();

                    // Every confirmation mutates the same bean in place. It gets a new UUID id,
                    // the target jid and name, the current time in milliseconds as a string, the
                    // account as sender, and the sending state. A second confirmation therefore
                    // replaces the id that sendCallBack waits for.
                    mMsgBean.setReadedMsgId("0");
                    mNewMessageId = UUID.randomUUID().toString();
                    mMsgBean.setMessageId(mNewMessageId);
                    mMsgBean.setChatJid(chatId);
                    mMsgBean.setChiName(chatName);
                    mMsgBean.setDate(sendTime + "");
                    mMsgBean.setSendJid(AccountUtils.getAccountName());
                    mMsgBean.setIsFaild(Constants.XmppConst.ISSENDING);

                    // News goes through turnNewsMsg and returns early. tran_text becomes text and
                    // tran_file becomes file, both marking the forward as a share. Other types
                    // stay as they are.
                    if("news".equals(mMsgBean.getType())){
                        turnNewsMsg();
                        return;
                    }else if("tran_text".equals(mMsgBean.getType())){
                        mMsgBean.setType("text");
                        isShare=true;
                    }else if("tran_file".equals(mMsgBean.getType())){
                        mMsgBean.setType("file");
                        isShare=true;
                    }

                    // The message is sent directly when it is text, has no url, or has a url
                    // starting with http, meaning it is already on the server. Any other url, such
                    // as a local path like /storage/a.jpg, is treated as a local file that must be
                    // recorded and uploaded first.
                    if ("text".equals(mMsgBean.getType()) || TextUtils.isEmpty(mMsgBean.getUrl()) || mMsgBean.getUrl().startsWith("http")) {// 文本消息或已上传文件
                        // 提交发送
                        Message msg = mainHandler.obtainMessage(TAG_SEND_MESSAGE);
                        msg.obj = mMsgBean.getMessageId();
                        mainHandler.sendMessage(msg);
                    } else {
                        // 本地文件：先保存文件和消息数据，再上传
                        mainHandler.sendEmptyMessage(TAG_SAVE_FILE_DB);
                    }
                }
            }
        });
        dialog.show();
    }

    private void showSendingDialog(){
        // Built once and reused. It is not cancelable, so the spinner stays until a receipt closes
        // the screen.
        if(mSendingDialog == null){
            mSendingDialog = DialogManager.getInstance().createLoadingDialog(this, R.string.chat_message_transmit_sending);
            mSendingDialog.setCancelable(false);
        }
        mSendingDialog.show();
    }

    private void dismissSendingDialog(){
        if(mSendingDialog != null){
            if(mSendingDialog.isShowing()){
                mSendingDialog.dismiss();
            }
        }
    }

    private void headerEvent(View header) {
        // Kept so the scroll listener can measure the header's title row.
        mLv_Title = header.findViewById(R.id.title);
        // 搜索
        header.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each header entry passes the same bean with request code 0. onActivityResult
                // handles the chosen target when the result code is SELECT_CONTACT_RESULT_CODE.
                Intent intent = new Intent(ChatTransmitActivity.this, ContactSearchActivity.class);
                intent.putExtra("msg_action_key", Constants.MSG_CONTACT_SEARCH);
                intent.putExtra("param_key", 1);
                intent.putExtra("key_chat_transmit_item", mMsgBean);
                ActivityTrans.startActivityForResultRightIn(ChatTransmitActivity.this, intent, 0);
            }
        });
        // 选择联系人
        header.findViewById(R.id.rl_create).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatTransmitActivity.this, SelectContactActivity.class);
                intent.putExtra("msg_action_key", Constants.MSG_SELECT_CONTACT_ADD);
                intent.putExtra("key_chat_transmit_item", mMsgBean);
                ActivityTrans.startActivityForResultRightIn(ChatTransmitActivity.this, intent, 0);
            }
        });
        // 群聊
        header.findViewById(R.id.rl_my_group).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatTransmitActivity.this, MyGroupActivity.class);
                intent.putExtra("msg_action_key", Constants.MSG_CONTACT_GROUP_CHAT);
                intent.putExtra("key_chat_transmit_item", mMsgBean);
                ActivityTrans.startActivityForResultRightIn(ChatTransmitActivity.this, intent, 0);
            }
        });
    }

    private void getData() {
        mMyDownloadTask = new MyDownloadTask();
        // The string argument is not read by doInBackground.
        mMyDownloadTask.execute("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this result code carries a chosen target. It opens the same confirmation dialog as
        // tapping a list row, using the returned bean's jid and the name from getChiName.
        if (resultCode == Constants.SELECT_CONTACT_RESULT_CODE) {
            MessageBean messageBean = (MessageBean) data.getParcelableExtra("key_chat_transmit_item");
            showSureDialog(messageBean.getChatJid(), messageBean.getChiName());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the online receiver and the send callback so neither outlives the activity.
        registerReceiver(false);
        // 解除消息发送回调
        XmppChatManagerListener.getInstance().unregisterSendMessageCallback(this);

    }

    @Override
    public void sendCallBack(MessageBean bean) {
        // Read receipts arrive through this callback too and are ignored.
        if ("readmsg".equals(bean.getType())) {
            return;
        }
        // An empty mNewMessageId means nothing has been confirmed yet, so every receipt is
        // ignored.
        if (!TextUtils.isEmpty(mNewMessageId) && mNewMessageId.equals(bean.getMessageId())) {
            // 回执中包含此条消息回执id， 说明发送成功or失败
            if (Constants.XmppConst.ISSENDSUCCEED.equals(bean.getIsFaild())) {// 发送成功

                // Non-share forwards get a top toast with an icon, offset by the action bar
                // height. Shares use a plain bottom toast.
                if(!isShare){
                    ToastUtil.getInstance().showToastTop(this, getResources().getString(R.string
                            .chat_message_transmit_send_success), R.drawable.icon_forward_success, getResources()
                            .getColor(R.color.toast_bg_color_success), getActionBar().getHeight());
                }else{
                    ToastUtil.getInstance().showToastBottom(this, R.string.chat_message_transmit_send_success);
                }

                // Either outcome ends the screen: the state is recorded on the bean, the spinner
                // is dismissed and the activity finishes. Any other state, such as still sending,
                // leaves everything open.
                mMsgBean.setIsFaild(Constants.XmppConst.ISSENDSUCCEED);
                dismissSendingDialog();
                finish();
            } else if (Constants.XmppConst.ISSENDFAIL.equals(bean.getIsFaild())) {// 发送失败
                if(!isShare){
                    ToastUtil.getInstance().showToastTop(this, getResources().getString(R.string
                        .chat_message_transmit_send_fail), R.drawable.icon_forward_fail, getResources()
                        .getColor(R.color.toast_bg_color_failed), getActionBar().getHeight());
                }else{
                    ToastUtil.getInstance().showToastBottom(this, R.string.chat_message_transmit_send_fail);
                }

                mMsgBean.setIsFaild(Constants.XmppConst.ISSENDFAIL);
                dismissSendingDialog();
                finish();
            }
        }
    }

    private class MyDownloadTask extends AsyncTask<String, Integer, List<StatisBean>> {
        @Override
        protected List<StatisBean> doInBackground(String... params) {
            // Loads each chat's latest message record from the database off the main thread.
            List<StatisBean> list = MySqlFactory.getInstance().getStatisManager()
                    .searchChatLastestMessage(null, true, false);
            return list;
        }

        @Override
        protected void onPostExecute(List<StatisBean> result) {
            // Sorting happens on the main thread before the list goes to the adapter, which copies
            // it.
            Collections.sort(result, new ChatMessageComparator());
            mTransmitAdapter.setDataSource(result);
        }

        @Override
        protected void onCancelled() {
        }
    }

    protected class TransmitAdapter extends BaseAdapter {
        private List<StatisBean> dataSource = new ArrayList<StatisBean>();
        public TransmitAdapter(List<StatisBean> dataSource){
            updateSource(dataSource);
        }

        private void updateSource(List<StatisBean> dataSource){
            // Null or empty input is ignored, so the previous contents stay. The constructor call
            // with null therefore starts with an empty list.
            if(dataSource == null || dataSource.isEmpty()){
                return;
            }
            // The adapter keeps its own list, so later changes to the caller's list do not reach
            // it.
            this.dataSource.clear();
            this.dataSource.addAll(dataSource);
        }

        public void setDataSource(List<StatisBean> dataSource){
            updateSource(dataSource);
            notifyDataSetChanged();
        }

        public List<StatisBean> getList(){
            return dataSource;
        }

        @Override
        public int getCount() {
            return dataSource.size();
        }

        @Override
        public StatisBean getItem(int position) {
            return dataSource.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = new ViewHolder();
            // New rows are inflated and their views cached in a ViewHolder stored as the tag.
            // Recycled rows reuse that tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(ChatTransmitActivity.this).inflate(R.layout.chat_group_input_item,
                        null);
                viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.iv_head_dark_point = (ImageView) convertView.findViewById(R.id.iv_head_dark_point);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            ((XCRoundRectImageView) viewHolder.iv_head).showImage(getItem(position).getChatJid());
            viewHolder.tv_title.setText(getItem(position).getChatName());
            return convertView;
        }

        private class ViewHolder {
            ImageView iv_head;
            TextView tv_title;
            ImageView iv_head_dark_point;
        }

    }

    private class OnlineChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Online status changes only redraw the rows; the data is not reloaded.
            if (ReceiverActions.ACTION_ONLINE_UPDATE.equals(intent.getAction())) {
                if (mTransmitAdapter != null) {
                    mTransmitAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    // 开始注册/解注册状态监听广播
    private void registerReceiver(boolean isRegister) {
        // Called with true in onCreate and false in onDestroy. The null check skips unregistering
        // when no receiver was created.
        if (isRegister) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ReceiverActions.ACTION_ONLINE_UPDATE);
            mOnlineChangedReceiver = new OnlineChangedReceiver();
            registerReceiver(mOnlineChangedReceiver, filter);
        } else {
            if (mOnlineChangedReceiver != null) {
                unregisterReceiver(mOnlineChangedReceiver);
            }
        }
    }

    /**
     * 触发上传消息中的本地文件
     */
    private void upLoadFiles(MessageBean msg) {
        // At this point the url is the local path that the branch in showSureDialog sent down the
        // file route.
        String originalUrl = msg.getUrl();
        Logger.i("PreView", "开始上传 uploadFiles, originalUrl=" + originalUrl);
        // 触发上传任务
        RequestUpload upload = new RequestUpload();
        HttpEntity httpEntity = upload.getHttpEntity();
        // The upload key is the chat jid, then Constants.CHAT_GROUP_AT_SPACE, then the message id.
        // For example, jid j and id m give j followed by that separator and m, which ties the
        // upload to this message in this chat.
        httpEntity.getResult().setBaseKey(msg.getChatJid().concat(Constants.CHAT_GROUP_AT_SPACE).concat(msg.getMessageId()));

        upload.userId = AccountUtils.getAccountName();
        upload.uploadFile = originalUrl;
        HttpConnTaskManager.getInstance().start(httpEntity);
    }

    //入参是msgBean 
    private void saveFilePath2DB(final MessageBean msgBean) {
        final String accountName = AccountUtils.getAccountName();
        // The file record is keyed by the new message id, with the content as file name and the
        // url as path.
        final LocalFileBean mFileBean = new LocalFileBean();
        mFileBean.setMessageId(msgBean.getMessageId());
        mFileBean.setUserId(accountName);
        mFileBean.setFileName(msgBean.getContent());
        mFileBean.setFilePath(msgBean.getUrl());
        mFileBean.setDate(msgBean.getDate());

        // The runnable is handed to doWriteAheadDb. It writes the file and message rows first and
        // only then posts TAG_UPLOAD_FILE, so the upload starts after the records exist.
        Runnable writeAheadRunnable = new Runnable() {

            @Override
            public void run() {
                // 分享的图片文件改为图片消息，并生成缩略图
                if (isShare && "file".equals(msgBean.getType()) && OpenfileFunction.isPicType(msgBean.getUrl())) {
                    mMsgBean.setType("pic");
                    String miniThumb = null;
                    try {
                        miniThumb = Base64Tools.encodeBytes(BitmapUtils.getImageThumbnail(msgBean.getUrl(),
                                MyApplication.getInstance().getResources()
                                        .getDimensionPixelSize(R.dimen.xmpp_pic_thumb_max_width)));
                        msgBean.setThumb(miniThumb);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }

                // The file type is read after the possible conversion, so a shared picture is
                // stored as pic.
                mFileBean.setFileType(msgBean.getType());
                MySqlFactory.getInstance().getFilesPathDbManager().insertByFileBean(mFileBean);
                MySqlFactory.getInstance().getChatManager().insertByMessageBean(msgBean);
                MySqlFactory.getInstance().getRecentEmpDbManager().bulkInsertOrUpdate(msgBean.getChatJid());
                // 上传文件任务
                mainHandler.sendEmptyMessage(TAG_UPLOAD_FILE);
            }
        };
        MySqlFactory.getInstance().doWriteAheadDb(writeAheadRunnable);
    }
}
