/*
 * Tracks HTTP uploads, downloads and other requests for chat messages, and reports their progress,
 * completion and cancellation. start() hands DOWNLOAD_FILE requests to DownloadService and runs
 * any other request on a shared 50-thread pool. Workers post results to a main-thread Handler,
 * which calls the entity's own callback, removes the finished task and runs complete() back on the
 * pool to update the chat message, the database and XMPP state. Two concurrent maps hold the live
 * connections and their last progress rate, and lookups by message id match any key ending in "_"
 * plus that id. Cancelling removes the task before notifying anyone, so progress and done messages
 * still queued for it are dropped by the handler.
 */
package com.snail.jj.net.http;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.base.AppUrl;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.net.http.bean.HttpEntity;
import com.snail.jj.net.http.bean.request.RequestDownload;
import com.snail.jj.net.http.bean.result.ResultBase;
import com.snail.jj.net.http.bean.result.ResultDownload;
import com.snail.jj.net.http.bean.result.ResultUpload;
import com.snail.jj.service.DownloadService;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.ChatUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.FilePathMsgCache;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.NetUtil;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.xmpp.XmppChatManagerListener;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.ChatFileBean;
import com.snail.jj.xmpp.bean.LocalFileBean;
import com.snail.jj.xmpp.bean.MessageBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpConnTaskManager {
    private static final String TAG = HttpConnTaskManager.class.getSimpleName();
    private static HttpConnTaskManager instance;
    /**
     * Shared worker pool, created on the first doMulitJob call and reused by every later request
     * and completion job.
     */
    private static ExecutorService tenThreadPool;
    /**
     * Live connections keyed by HttpConn.createTaskKey; an entry exists from addTask until
     * removeTask or cancel, and the handler ignores progress and done messages for entities
     * without one.
     */
    private Map<String, HttpConn> mTaskCache = new ConcurrentHashMap<String, HttpConn>(5);
    /**
     * Last reported progress rate per task key; uploads start at 0 when added, while downloads get
     * an entry only once a rate is recorded.
     */
    private Map<String, Integer> mTaskProgressCache = new ConcurrentHashMap<String, Integer>(5);
    /**
     * A copy-on-write list lets callbacks be added or removed from any thread while the
     * main-thread handler loops over it.
     */
    private List<HttpCallback> mHttpCallbackList = new CopyOnWriteArrayList<HttpCallback>();

    public static HttpConnTaskManager getInstance() {
        if (instance == null) {
            instance = new HttpConnTaskManager();
        }
        return instance;
    }

    /**
     * What codes for messages posted to mPostHandler; the handler takes no action on
     * ACTION_CANCEL, which is posted when a connection ends cancelled.
     */
    private static final int ACTION_CANCEL = -1;
    private static final int ACTION_PROGRESS = 1;
    private static final int ACTION_COMPLETE = 2;
    private static final int ACTION_DOWNLOAD_ERROR = 3;
    private static final int ACTION_DONE = 4;

    /**
     * Built on the main looper, so all callback and toast work below runs on the UI thread,
     * whichever worker posted the message.
     */
    private Handler mPostHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // network unavailable notice
                case 2849:
                    ToastUtil.getInstance().showToastBottom(MyApplication.getInstance(), R.string.net_error_notice);
                    break;
                // Progress is forwarded only while the task is still tracked, so rates queued
                // before a cancel are dropped; the entity callback hears first, then
                // performProgress records the rate and tells registered callbacks.
                case ACTION_PROGRESS:
                    if (msg.obj != null && msg.obj instanceof HttpEntity) {
                        HttpEntity entity = (HttpEntity) msg.obj;
                        ResultBase result = entity.getResult();
                        String baseKey = result.getBaseKey();
                        if (inTaskManager(ChatUtils.getJidMsgId(baseKey, 1))) {
                            if (entity.getCallback() != null) {
                                entity.getCallback().progress(msg.arg1, entity);
                            }
                            HttpConnTaskManager.this.performProgress(msg.arg1, entity);
                        }
                    }
                    break;
                // Posted by performComplete after complete() has updated the message, so
                // registered callbacks see the final state; the entity's own callback was already
                // told in ACTION_DONE.
                case ACTION_COMPLETE:
                    if (msg.obj != null && msg.obj instanceof HttpEntity) {
                        HttpEntity entity = (HttpEntity) msg.obj;
                        int size = mHttpCallbackList.size();
                        for (int i = 0; i < size; i++) {
                            mHttpCallbackList.get(i).complete(entity);
                        }
                    }
                    break;
                case ACTION_CANCEL:
                    if (msg.obj != null && msg.obj instanceof HttpEntity) {
                        HttpEntity entity = (HttpEntity) msg.obj;
                    }
                    break;
                // Order matters here: the task is removed before performComplete, and the tracked
                // check keeps a task that cancel already removed from being completed.
                case ACTION_DONE:
                    if (msg.obj != null && msg.obj instanceof HttpEntity) {
                        HttpEntity entity = (HttpEntity) msg.obj;
                        ResultBase result = entity.getResult();
                        String baseKey = result.getBaseKey();
                        if (inTaskManager(ChatUtils.getJidMsgId(baseKey, 1))) {
                            if (entity.getCallback() != null) {
                                entity.getCallback().complete(entity);
                            }
                            HttpConnTaskManager.this.removeTask(entity);
                            HttpConnTaskManager.this.performComplete(entity);
                        }
                    }
                    break;
                // Posted by complete() when a voice download fails; marks the message failed,
                // redispatches it on the UI thread and shows a toast ending with the file URL.
                case ACTION_DOWNLOAD_ERROR:
                    if (msg.obj != null && msg.obj instanceof MessageBean) {
                        MessageBean msgBean = (MessageBean) msg.obj;
                        Logger.i("voice", "语音下载失败 messageId 为" + msgBean.getMessageId());
                        msgBean.setIsFaild(Constants.XmppConst.ISSENDFAIL);
                        XmppChatManagerListener.getInstance().dispatchReceiveMessage(msgBean);
                        ToastUtil.getInstance().showToastBottom(MyApplication.getInstance(),
                                MyApplication.getInstance().getString(R.string.download_err).concat(msgBean.getUrl()));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private HttpConnTaskManager() {
    }

    /**
     * Runs the job on the shared 50-thread pool, creating it on first use; plain requests and
     * complete() both run here, off the main thread.
     */
    public static void doMulitJob(Runnable runnable) {
        if (tenThreadPool == null) {
            tenThreadPool = Executors.newFixedThreadPool(50);
        }
        tenThreadPool.execute(runnable);
    }

    /**
     * Returns the live map itself, not a copy, so callers see and affect the tracked tasks.
     */
    public Map<String, HttpConn> getHttpTask() {
        return mTaskCache;
    }

    /**
     * A callback that is already registered is not added a second time.
     */
    public void addHttpCallback(HttpCallback hb) {
        if (!mHttpCallbackList.contains(hb)) {
            mHttpCallbackList.add(hb);
        }
    }

    public void removeCallback(HttpCallback hb) {
        if (mHttpCallbackList.contains(hb)) {
            mHttpCallbackList.remove(hb);
        }
    }

    /**
     * Stores the rate for getTaskProgress before notifying registered callbacks, so a listener
     * that queries progress sees the new value.
     */
    public void performProgress(int rate, HttpEntity entity) {
        progress(rate, entity);
        int size = mHttpCallbackList.size();
        for (int i = 0; i < size; i++) {
            mHttpCallbackList.get(i).progress(rate, entity);
        }
    }

    /**
     * complete() queries the database and sends messages, so it runs on the pool; only the
     * broadcast to registered callbacks is posted back to the UI thread.
     */
    public void performComplete(final HttpEntity entity) {
        doMulitJob(new Runnable() {
            @Override
            public void run() {
                HttpConnTaskManager.this.complete(entity);
                Message msg = new Message();
                msg.what = ACTION_COMPLETE;
                msg.obj = entity;
                mPostHandler.sendMessage(msg);
            }
        });

    }

    /**
     * Updates the chat message for the cancel first, then tells registered callbacks.
     */
    public void performCancel(HttpEntity entity) {
        cancel(entity);
        int size = mHttpCallbackList.size();
        for (int i = 0; i < size; i++) {
            mHttpCallbackList.get(i).cancel(entity);
        }
    }

    /**
     * Keys are copied into a list so the loop walks a fixed snapshot while cancel removes entries;
     * a key that is already gone yields null, which cancel ignores.
     */
    public void cancelAllTask() {
        if (mTaskCache == null || mTaskCache.isEmpty()) {
            return;
        }
        Set<String> clientSet = mTaskCache.keySet();
        List<String> clientList = new ArrayList<String>(clientSet);
        int size = clientList.size();
        for (int i = 0; i < size; i++) {
            String key = clientList.get(i);
            cancel(mTaskCache.get(key));
        }
    }

    public void cancel(String messageId) {
        cancelTask(messageId);
    }

    /**
     * Drops the connection and its progress entry under the same class lock that addTask and
     * inTaskManager use, so inTaskManager does not run in the middle of a removal.
     */
    public void removeTask(HttpEntity entity) {
        synchronized (HttpConnTaskManager.class) {
            String key = HttpConn.createTaskKey(entity);
            mTaskCache.remove(key);
            if (mTaskProgressCache.containsKey(key)) {
                mTaskProgressCache.remove(key);
            }
        }
    }

    /**
     * DOWNLOAD_FILE requests are tracked here and then handed to DownloadService; any other method
     * runs on the pool and reports back through mPostHandler.
     */
    public void start(final HttpEntity entity) {
        if (entity.getRequest().getMethod() ==HttpMethod.DOWNLOAD_FILE) {
            HttpConn httpConn = new HttpConn();
            httpConn.setHttpEntity(entity);
            addTask(entity, httpConn);
            String url = entity.getRequest().getUrl();
            // The file name is the text after the last slash, or the whole URL when there is none;
            // past 127 characters only the last 127 are kept, which preserves the extension. For
            // example, a 200-character name keeps characters 73 to 199.
            String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
            if (fileName.length() > 127) {
                fileName = fileName.substring(fileName.length() - 127);
            }
            Intent intent = DownloadService.getIntent(6, url, fileName, entity.getResult().getBaseKey());

            MyApplication.getInstance().startServer(intent);
        } else {
            doMulitJob(new Runnable() {
                @Override
                public void run() {
                    HttpConn httpConn = new HttpConn();
                    HttpMethod method = entity.getRequest().getMethod();
                    // Downloads never reach this branch, so here only uploads are tracked and
                    // report progress; plain GET and POST requests are not added to the task map.
                    if (method == HttpMethod.DOWNLOAD_FILE || method == HttpMethod.UPLOAD_FILE) {
                        HttpConnTaskManager.this.addTask(entity, httpConn);
                        HttpProgressListener listener = new HttpProgressListener() {
                            @Override
                            public void progress(final int rate, final HttpEntity httpEntity) {
                                Message msg = HttpConnTaskManager.this.mPostHandler.obtainMessage(ACTION_PROGRESS);
                                // The message carries the outer entity rather than httpEntity, so
                                // the handler resolves the task that was started.
                                msg.obj = entity;
                                msg.arg1 = rate;
                                msg.sendToTarget();
                            }
                        };
                        // An initial rate of 0 is posted so listeners show the transfer before the
                        // first real progress arrives.
                        listener.progress(0, entity);
                        httpConn.conn(entity, listener);
                    } else {
                        httpConn.conn(entity);
                    }
                    // Once conn returns, a cancelled connection posts ACTION_CANCEL and any other
                    // outcome posts ACTION_DONE to finish the task on the UI thread.
                    int action = httpConn.isCancel() ? ACTION_CANCEL : ACTION_DONE;
                    Message msg = HttpConnTaskManager.this.mPostHandler.obtainMessage(action);
                    msg.obj = entity;
                    msg.sendToTarget();
                }
            });

        }
    }


    /**
     * Stores the connection under its task key inside the class lock; non-download tasks also get
     * a starting progress of 0.
     */
    public void addTask(HttpEntity entity, HttpConn httpConn) {
        synchronized (HttpConnTaskManager.class) {
            String key = HttpConn.createTaskKey(entity);
            mTaskCache.put(key, httpConn);
            if (!(entity.getRequest().getMethod() == HttpMethod.DOWNLOAD_FILE)) {
                mTaskProgressCache.put(key, 0);
            }
        }
    }

    /**
     * Returns the stored rate of the first progress key ending in "_" plus messageId, or -1 if
     * none matches. For example, messageId "42" matches a key such as "a_42" but not "a_142".
     */
    public int getTaskProgress(String messageId) {
        int ret = -1;
        String key = "_" + messageId;
        Set<Map.Entry<String, Integer>> datas = mTaskProgressCache.entrySet();
        for (Map.Entry<String, Integer> data : datas) {
            String itemKey = data.getKey();
            if (itemKey.endsWith(key)) {
                return mTaskProgressCache.get(itemKey);
            }
        }
        return ret;
    }

    /**
     * Walks every task and keeps the last key that ends in "_" plus messageId; with no match ret
     * stays null and cancel does nothing.
     */
    public void cancelTask(String messageId) {
        String key = "_" + messageId;
        HttpConn ret = null;
        Set<Map.Entry<String, HttpConn>> datas = mTaskCache.entrySet();
        for (Map.Entry<String, HttpConn> data : datas) {
            String itemKey = data.getKey();
            if (itemKey.endsWith(key)) {
                ret = data.getValue();
            }
        }
        cancel(ret);
    }

    /**
     * The task is removed first so handler messages still queued for it are dropped. Downloads are
     * stopped by an intent to DownloadService; other tasks update the message, notify registered
     * callbacks and then the entity callback, and finally stop the connection.
     */
    private void cancel(HttpConn httpConn) {
        if (httpConn != null) {
            HttpEntity httpEntity = httpConn.getHttpEntity();
            if (httpEntity == null) {
                return;
            }
            removeTask(httpEntity);
            if (httpEntity.getRequest().getMethod() == HttpMethod.DOWNLOAD_FILE) {
                Intent intent = DownloadService.getIntent(3, httpEntity.getRequest().getUrl(), null,
                        httpEntity.getResult().getBaseKey());
                MyApplication.getInstance().startService(intent);
            } else {
                performCancel(httpEntity);
                if (httpEntity.getCallback() != null) {
                    httpEntity.getCallback().cancel(httpEntity);
                }
                httpConn.cancel();
            }
        }
    }


    /**
     * Cancels a task without routing downloads to DownloadService: removes it, notifies registered
     * callbacks and the entity callback, then stops the connection.
     */
    private void cancelTask(HttpConn httpConn) {
        if (httpConn != null) {
            HttpEntity httpEntity = httpConn.getHttpEntity();
            removeTask(httpEntity);
            performCancel(httpEntity);
            if (httpEntity.getCallback() != null) {
                httpEntity.getCallback().cancel(httpEntity);
            }
            httpConn.cancel();
        }
    }

    /**
     * True when any tracked key ends in "_" plus messageId; the handler uses this to decide
     * whether a progress or done message still belongs to a live task.
     */
    public boolean inTaskManager(String messageId) {
        synchronized (HttpConnTaskManager.class) {
            HttpConn ret = null;
            String key = "_" + messageId;
            Set<Map.Entry<String, HttpConn>> datas = mTaskCache.entrySet();
            for (Map.Entry<String, HttpConn> data : datas) {
                String itemKey = data.getKey();
                if (itemKey.endsWith(key)) {
                    ret = data.getValue();
                }
            }
            return ret != null;
        }
    }

    /**
     * Runs on the pool after a task is done. The base key is used as the message id to load the
     * chat message, and with no message nothing happens.
     */
    private void complete(HttpEntity entity) {
        ResultBase result = entity.getResult();
        String resultKey = result.getBaseKey();
        MessageBean messageBean = MySqlFactory.getInstance().getChatManager().
                queryMessageByMessageId(resultKey);
        if (result instanceof ResultUpload && messageBean != null) {
            // An upload counts as successful only with both HTTP success and a successful state;
            // the message then gets the download URL built from the upload path and is sent over
            // XMPP.
            if (result.isHttpSuccessed() && result.isStateSuccessed()) {
                String uploadUrl = ((ResultUpload) result).getFileUploadPath();
                String attachment = AppUrl.getDownloadUrl(uploadUrl);
                messageBean.setUrl(attachment);
                Logger.i(TAG, "--------upload url = " + uploadUrl + " ====URL " + messageBean.getUrl());
                messageBean.setIsFaild(Constants.XmppConst.IS_UPLOAD_SUCCESSED);
                XmppTools.getInstance().sendMessage(messageBean);
            } else {
                // With no network, message 2849 is posted so the handler shows its toast on the UI
                // thread.
                if (!NetUtil.isNetworkAvailable(MyApplication.getInstance())) {
                    mPostHandler.sendEmptyMessage(2849);
                }
                messageBean.setIsFaild(Constants.XmppConst.IS_UPLOAD_FAILED);
                XmppChatManagerListener.getInstance().dispatchSendMessage(messageBean);
            }
        } else if (result instanceof ResultDownload && messageBean != null) {
            // Downloads are untracked as soon as they finish, whatever the outcome.
            removeTask(entity);
            if (result.isHttpSuccessed()) {
                String localPath = ((ResultDownload) entity.getResult()).getLocalFilePath();
                // An empty local path returns without changing or dispatching the message.
                if (TextUtils.isEmpty(localPath)) {
                    return;
                }
                File file = new File(localPath);
                if (file.exists()) {
                    //在数据库记录该文件
                    saveFilePath2DB(messageBean, localPath);
                    messageBean.setIsFaild(Constants.XmppConst.IS_RECEIVING_SUCCEED);
                    // A voice message is saved and dispatched here and returns early, skipping the
                    // dispatch at the end of the method.
                    if (messageBean.getType().equals("voice")) {
                        //对于语音下载完成之后保存其文件内容到本地数据库
                        XmppChatManagerListener.getInstance().saveMsgEmpDb(messageBean);
                        XmppChatManagerListener.getInstance().dispatchReceiveMessage(messageBean);
                        return;
                    }
                } else {
                    messageBean.setIsFaild(Constants.XmppConst.IS_DOWNLOAD_FAILED);
                }

            } else {
                messageBean.setIsFaild(Constants.XmppConst.IS_DOWNLOAD_FAILED);
            }
            // A failed voice download also posts ACTION_DOWNLOAD_ERROR, which marks it failed,
            // redispatches it on the UI thread and shows a toast; the dispatch below still runs.
            if (messageBean.getType().equals("voice") &&
                    (Constants.XmppConst.ISSENDFAIL.equals(messageBean.getIsFaild()) || Constants.XmppConst.IS_DOWNLOAD_FAILED.equals(messageBean.getIsFaild()))) {
                removeTask(entity);
                Message msg = new Message();
                msg.what = ACTION_DOWNLOAD_ERROR;
                msg.obj = messageBean;
                mPostHandler.sendMessage(msg);
            }
            XmppChatManagerListener.getInstance().dispatchReceiveMessage(messageBean);
        }
    }

    /**
     * Builds a download request for the message URL and sets the result base key to chat JID,
     * CHAT_GROUP_AT_SPACE and message id, the key that complete() and cancel() use to load the
     * message.
     */
    public void downLoadFiles(MessageBean bean) {
        RequestDownload download = new RequestDownload(bean.getUrl());
        HttpEntity downloadEntity = download.getHttpEntity();
        ResultBase downLoadResult = downloadEntity.getResult();
        downLoadResult.setBaseKey(bean.getChatJid().concat(Constants.CHAT_GROUP_AT_SPACE).concat(bean.getMessageId()));
        HttpConnTaskManager.getInstance().start(downloadEntity);
    }

    /**
     * Uploads always get the cancel status; downloads get it only while the message is still
     * IS_DOWNLOAD_ING, so a finished or failed download keeps its status. A null message stops
     * here.
     */
    private void cancel(HttpEntity entity) {
        Logger.i(TAG, "cancel callback");
        ResultBase result = entity.getResult();
        String resultKey = result.getBaseKey();
        MessageBean messageBean = MySqlFactory.getInstance().getChatManager().
                queryMessageByMessageId(resultKey);

        if (messageBean == null) {
            return;
        }
        if (result instanceof ResultUpload) {
            messageBean.setIsFaild(Constants.XmppConst.IS_UPLOAD_CANCEL);
            XmppChatManagerListener.getInstance().dispatchSendMessage(messageBean);
        } else if (result instanceof ResultDownload) {
            if(messageBean.getIsFaild().equals(Constants.XmppConst.IS_DOWNLOAD_ING)) {
                messageBean.setIsFaild(Constants.XmppConst.IS_DOWNLOAD_CANCEL);
                XmppChatManagerListener.getInstance().dispatchReceiveMessage(messageBean);
            }
        }
        //下载接收图片取消后，删除已下载的图片
        LocalFileBean img = FilePathMsgCache.getIntance().get(messageBean.getMessageId());
        // The partial file is deleted only for a received message whose cached file exists and
        // whose status is still IS_DOWNLOAD_ING at this point.
        if (messageBean.isReceived() && LocalFileBean.isFileExist(img) && messageBean.getIsFaild().equals(Constants.XmppConst.IS_DOWNLOAD_ING)) {
            LocalFileBean.delExistFile(img);
        }
    }

    /**
     * Overwrites the task's last rate; this is the value getTaskProgress returns.
     */
    private void progress(int rate, HttpEntity httpEntity) {
        String key = HttpConn.createTaskKey(httpEntity);
        mTaskProgressCache.put(key, rate);
    }

    //保存下载路径2数据库
    private void saveFilePath2DB(MessageBean msgBean, String uri) {
        // Records the file in the memory cache and the files-path table, then in the chat file
        // table, where a video's name is the last part of its URL and any other type's name is its
        // content.
        LocalFileBean lFileBean = LocalFileBean.createFromMessageBean(msgBean, uri);

        //on cache
        FilePathMsgCache.getIntance().set(msgBean.getMessageId(), lFileBean);
        //on db
        MySqlFactory.getInstance().getFilesPathDbManager().insertByFileBean(lFileBean);
        //保存到ChatFile表

        String fileName = "video".equals(msgBean.getType()) ? new File(msgBean.getUrl()).getName() :
                msgBean.getContent();
        ChatFileBean chatFileBean = new ChatFileBean(msgBean.getChatJid(),
                msgBean.getMessageId(), AccountUtils.getAccountName(),
                msgBean.getDate(), uri, fileName);
        MySqlFactory.getInstance().getChatFilesManager().saveFileMsg(chatFileBean);
        //把成功下载的文件信息发送给服务器
        XmppTools.getInstance().sendChatDownloadMsg(msgBean);
    }

    /**
     * Returns the first path that does not exist, inserting "(n)" before the last dot, or
     * appending it when there is no dot. For example, if /d/a.jpg and /d/a(1).jpg exist,
     * /d/a(2).jpg is returned; a free path is returned unchanged.
     */
    private File getRenameFilePath(String desDirPath) {
        int index = desDirPath.lastIndexOf(".");
        File desDir = new File(desDirPath);
        int i = 0;
        String renamedPath;
        while (desDir.exists()) {
            ++i;
            if (-1 != index) {
                renamedPath = desDirPath.substring(0, index).concat("(" + i + ")").
                        concat(desDirPath.substring(index));
            } else {
                renamedPath = desDirPath.concat("(" + i + ")");

            }
            desDir = new File(renamedPath);
        }
        return desDir;
    }
}
