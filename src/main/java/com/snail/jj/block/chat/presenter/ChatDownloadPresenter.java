/*
 * Downloads the file attached to one chat message and shows its progress on an IChatDownloadView.
 * downLoadFiles opens a file that is already cached. Otherwise it marks the message as
 * downloading, and after the storage permission check downloadFile queues a request on the shared
 * HttpConnTaskManager. The manager reports back through complete, progress and cancel. Every
 * registered callback hears every task, so each handler first checks that the result's base key
 * carries this message's id. The constructor registers with the manager, and onDestroy must be
 * called to unregister.
 */
package com.snail.jj.block.chat.presenter;

import android.app.Activity;

import com.snail.jj.MyApplication;
import com.snail.jj.PermissionHelper;
import com.snail.jj.R;
import com.snail.jj.block.chat.ui.IChatDownloadView;
import com.snail.jj.block.chat.ui.chatfile.ChatFileBrowActivity;
import com.snail.jj.net.http.HttpCallback;
import com.snail.jj.net.http.HttpConnTaskManager;
import com.snail.jj.net.http.bean.HttpEntity;
import com.snail.jj.net.http.bean.request.RequestDownload;
import com.snail.jj.net.http.bean.result.ResultBase;
import com.snail.jj.net.http.bean.result.ResultDownload;
import com.snail.jj.net.http.bean.result.ResultUpload;
import com.snail.jj.utils.ChatUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.FilePathMsgCache;
import com.snail.jj.utils.FileUtils;
import com.snail.jj.utils.Logger;
import com.snail.jj.xmpp.XmppChatManagerListener;
import com.snail.jj.xmpp.bean.LocalFileBean;
import com.snail.jj.xmpp.bean.MessageBean;

import java.io.File;

public class ChatDownloadPresenter implements HttpCallback {
    private static final String TAG = ChatDownloadPresenter.class.getSimpleName();
    private IChatDownloadView mView;
    private MessageBean mMessageBean;
    private HttpConnTaskManager mTask = HttpConnTaskManager.getInstance();

    public ChatDownloadPresenter(IChatDownloadView view, MessageBean messageBean) {
        this.mView = view;
        mMessageBean = messageBean;
        mTask.addHttpCallback(this);
    }

    public void downLoadFiles() {
        LocalFileBean localFileBean = FilePathMsgCache.getIntance().get(mMessageBean.getMessageId());
        // A cache hit whose file still exists skips the network. The browser activity is opened
        // and the hosting activity is finished, so the view's context must be an Activity.
        if (localFileBean != null && LocalFileBean.isFileExist(localFileBean)) {
            mView.getContext().startActivity(ChatFileBrowActivity.newIntent(mMessageBean));
            ((Activity) (mView.getContext())).finish();
        } else {
//            如果正在下载中，那么直接返回
            boolean flag = HttpConnTaskManager.getInstance().inTaskManager(mMessageBean.getMessageId());
            // Tasks are keyed by message id, so a second request while this message is still
            // downloading does nothing.
            if (flag) {
                return;
            }

            // The message is marked as downloading and broadcast to message listeners before the
            // permission check and request start.
            mMessageBean.setIsFaild(Constants.XmppConst.IS_DOWNLOAD_ING);
            XmppChatManagerListener.getInstance().dispatchReceiveMessage(mMessageBean);
            boolean needCheck = PermissionHelper.checkPermission(((Activity) mView.getContext()), PermissionHelper.PermissionType.WRITE_EXTERNAL_STORAGE, new PermissionHelper.OnPermissionThroughActionListener() {
                @Override
                public void onThroughAction() {
                    downloadFile();
                }
            });
            // When checkPermission returns true the download starts at once; otherwise only the
            // listener's onThroughAction starts it.
            if (needCheck) {
                downloadFile();
            }
        }
    }

    public void downloadFile() {
/*
            下载之前传递消息的id过去，供缓存请求下载还是是否下载，或者是否下载过
            */
        //带入参数获取到返回的HttpEntity请求实体类
        String netUrl = mMessageBean.getUrl();
        RequestDownload request = new RequestDownload(netUrl);
        HttpEntity entity = request.getHttpEntity();
        ResultBase result = entity.getResult();
        // The base key joins chat JID, separator and message id. The callbacks recover the id with
        // getJidMsgId(baseKey, 1) and compare it with this message's id. Example: JID a@x and id
        // m1 give a@x, then the separator, then m1.
        result.setBaseKey(mMessageBean.getChatJid().concat(Constants.CHAT_GROUP_AT_SPACE).concat(mMessageBean.getMessageId()));
        mTask.start(entity);
        mView.updateProgressViewState(true);
    }

    public void cancelDownloadTask() {
        if (mTask != null) {
            // Cancels by message id, the same key that inTaskManager checks in downLoadFiles.
            mTask.cancel(mMessageBean.getMessageId());
        }
        mView.updateProgressViewState(false);
    }

    public MessageBean getMessageBean() {
        return mMessageBean;
    }

    @Override
    public void complete(HttpEntity entity) {
        ResultBase result = entity.getResult();
        String baseKey = result.getBaseKey();
        // Drops results that belong to other messages, because the manager sends every task to
        // every callback.
        boolean flag = mMessageBean.getMessageId().equals(ChatUtils.getJidMsgId(baseKey, 1));
        if (!flag) {
            return;
        }
        if (result.isHttpSuccessed()) {
            String localPath = "";
            if (result instanceof ResultDownload) {
                LocalFileBean localFileBean = FilePathMsgCache.getIntance().get(ChatUtils.getJidMsgId(baseKey, 1));
                if (localFileBean != null) {
                    localPath = localFileBean.getFilePath();
                }
            } else if (result instanceof ResultUpload) {
                ResultUpload result1 = (ResultUpload) result;
                localPath = result1.getFileUploadPath();
            }
            Logger.i(TAG, "localPath =" + localPath);
            // If there is no cache entry, or the result is neither a download nor an upload,
            // localPath stays empty. That File does not exist, so this case ends in the failure
            // branch.
            boolean exists = new File(localPath).exists();
            if (exists) {
                mView.setDownloadButtonText(MyApplication.getInstance().getString(R.string.chat_download_open));
                mMessageBean.setIsFaild(Constants.XmppConst.IS_RECEIVING_SUCCEED);
                // Re-runs downLoadFiles so that its cache branch can open the file that was just
                // found.
                downLoadFiles();
            } else {
//                下载失败；设置下载失败的状态；
                mMessageBean.setIsFaild(Constants.XmppConst.IS_DOWNLOAD_FAILED);
                Logger.i(TAG, "文件下载失败");
            }
        } else {
            //下载失败
            mMessageBean.setIsFaild(Constants.XmppConst.IS_DOWNLOAD_FAILED);
        }
        mView.updateProgressViewState(false);
    }

    @Override
    public void cancel(HttpEntity entity) {
        ResultBase result = entity.getResult();
        String baseKey = result.getBaseKey();
        boolean flag = mMessageBean.getMessageId().equals(ChatUtils.getJidMsgId(baseKey, 1));
        if (!flag) {
            return;
        }
        Logger.i(TAG, "cancel");
        String url = entity.getRequest().getUrl();
        // Uses the last URL path segment as the name of the partial file, for example
        // .../files/a.pdf gives a.pdf. If the URL has no slash, the index is -1 + 1 = 0 and the
        // whole URL is used.
        String strUrl = url.substring(url.lastIndexOf('/') + 1);
        Logger.i(TAG, "name = " + strUrl);
        FileUtils.deleteFileByName(strUrl);
        mView.updateProgressViewState(false);
        mView.setDownloadProgress(0);
    }

    /**
     * 进度回调的方法
     *
     * @param progress 下载进度
     * @param entity   请求实体类
     */
    @Override
    public void progress(int progress, HttpEntity entity) {
        Logger.i(TAG, "progress=" + progress);
        ResultBase result = entity.getResult();
        String baseKey = result.getBaseKey();
//        只更新自己的进度
        boolean flag = mMessageBean.getMessageId().equals(ChatUtils.getJidMsgId(baseKey, 1));
        if (!flag) {
            return;
        }
        // Each tick both shows the progress view and sets its value, so no separate start signal
        // is needed.
        mView.updateProgressViewState(true);
        mView.setDownloadProgress(progress);
    }

    public void onDestroy() {
        // Without this the singleton manager keeps a reference to this presenter and, through it,
        // to the view.
        mTask.removeCallback(this);
    }
}
