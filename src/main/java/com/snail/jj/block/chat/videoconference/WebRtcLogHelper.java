/*
 * Turns conference status events from the WebRTC SDK into server log reports sent with
 * ProductApi.commitLog. initLogManager must run first, because it registers this object both as
 * the SDK's bug listener and as an HTTP callback. onBugMessage saves the event's type and text in
 * fields and then takes one of two paths. On one path it uploads the SDK log file and counts the
 * pending upload in fileCount; complete() later matches the upload response by file path and, once
 * the count reaches zero, commits a MettingStatus JSON that carries the download link. On the
 * other path it commits a report at once with "{}" as the message. complete() reads the saved type
 * and text when the response arrives, so a newer event that comes before the upload finishes
 * changes what gets reported.
 */
package com.snail.jj.block.chat.videoconference;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.dalleto.webrtc.service.sdk.bean.MettingStatus;
import com.dalleto.webrtc.service.sdk.helper.LogOperatorHelper;
import com.dalleto.webrtc.service.sdk.helper.SharedPreferencesHelper;
import com.dalleto.webrtc.ui.listener.BugMessageListener;
import com.dalleto.webrtc.utils.constant.BroadCastConstant;
import com.dalleto.webrtc.utils.helper.LoggerHelper;
import com.snail.jj.MyApplication;
import com.snail.jj.base.AppUrl;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.net.http.HttpCallback;
import com.snail.jj.net.http.HttpConnTaskManager;
import com.snail.jj.net.http.bean.HttpEntity;
import com.snail.jj.net.http.bean.request.RequestUpload;
import com.snail.jj.net.http.bean.result.ResultBase;
import com.snail.jj.net.http.bean.result.ResultUpload;
import com.snail.jj.net.product.ProductApi;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.NetUtil;

import java.io.File;
import java.util.ArrayList;

public class WebRtcLogHelper implements BugMessageListener,HttpCallback{
    public static final String TAG = WebRtcLogHelper.class.getSimpleName();
    /**
     * Number of started log uploads with no answer yet. upLoadFiles adds one, a successful
     * response subtracts one, and a failed response sets it to 0.
     */
    private int fileCount;
    /**
     * Read again from shared preferences on every event. complete() does not use this field and
     * reads the preference itself.
     */
    String room_id;
    private String bugMessage;
    private int bugType;
    /**
     * Its absolute path identifies the upload response in complete(). It stays null until the
     * first upload-type event, and until then every upload response is ignored.
     */
    private File webRTCFile;

    /**
     * Without this call no SDK events and no HTTP responses reach this object.
     */
    public void initLogManager(){
        HttpConnTaskManager.getInstance().addHttpCallback(this);
        LogOperatorHelper.getInstance().registerListener(this);
    }

    /**
     * Type and text are stored before the branch so that complete() can build the report later
     * from the same values.
     */
    @Override
    public void onBugMessage(int type, String extra) {
        LoggerHelper.getInstance().log(Log.DEBUG,TAG,"-------------------onBugMessage-----------------"+extra);
        bugMessage = extra;
        bugType = type;
        room_id = SharedPreferencesHelper.getInstance().getString("metting_room_id");
        // checkTypeStatus is true for types 0, 1, 2, 5 and 7. Those upload the SDK's log file, and
        // complete() commits them with its link. Types 3, 4, 6, 8 and any unknown type reach the
        // commit below.
        if (checkTypeStatus(type)) {
            webRTCFile = new File(SharedPreferencesHelper.getInstance().getString("key_need_upload_log_webrtc"));
            upLoadFiles(webRTCFile);
        } else {

            MettingStatus status = new MettingStatus();
            // Known types map to a fixed label. A non-empty "metting_type_log" preference replaces
            // that label and is then cleared, so it affects one report only.
            String keyword2 =checkBugKeyWord(type,extra);
            String metting_type_log = SharedPreferencesHelper.getInstance().getString("metting_type_log");
            if (!TextUtils.isEmpty(metting_type_log)){
                keyword2 = metting_type_log;
                SharedPreferencesHelper.getInstance().putString("metting_type_log","");
            }
            status.setReason(keyword2);
            String json = new Gson().toJson(status);
            // The first argument true marks the local log entry as normal state, while complete()
            // passes false.
            println_string(true,room_id,keyword2,checkBugKeyWordStatus(type),"",json);

            // With no network the report is dropped and nothing is queued. The json built above
            // only goes to the local log, and the server gets "{}".
            if (NetUtil.isNetworkAvailable(MyApplication.getInstance())) {
                Logger.i(TAG,"keyword1: "+room_id+" keyword2："+keyword2+
                        " keyword3："+checkBugKeyWordStatus(type)+" keyword4： 消息："+
                        json);

               ProductApi.commitLog(room_id,keyword2,checkBugKeyWordStatus(type),getLocalName(),
                        "{}");
            }
        }
    }

    /**
     * A missing or empty file starts no upload and leaves fileCount unchanged, so complete() never
     * commits a report for that event.
     */
    private void upLoadFiles(File fileBean) {
        if (fileBean.exists() && fileBean.length() > 0) {
            fileCount++;
            // 获取文件绝对路径
            String originalPath=fileBean.getAbsolutePath();
            Logger.i("PreView","开始上传 uploadFiles, originalUrl="+originalPath);
            // 构造上传任务
            RequestUpload req = new RequestUpload();
            HttpEntity entity = req.getHttpEntity();
            // The absolute path becomes the request's base key, and complete() compares it with
            // webRTCFile to recognise this upload.
            entity.getResult().setBaseKey(originalPath);
            req.userId= AccountUtils.getAccountName();
            req.uploadFile = originalPath;
            HttpConnTaskManager.getInstance().start(entity);
        }
    }

    @Override
    public void progress(int percent, HttpEntity entity) {

    }

    @Override
    public void complete(HttpEntity entity) {

        // The fields are copied into locals here, so one report uses a single snapshot of the
        // latest event.
        int bugType = this.bugType;
        String bugMessage = this.bugMessage;

        ResultBase result = entity.getResult();
        //可以根据BaseKey区分不同的请求
        if (result instanceof ResultUpload) {

            String key = result.getBaseKey();
            if (webRTCFile != null && key.equals(webRTCFile.getAbsolutePath())) {
                //当所有的日志文件都上传成功后，再上传消息
                if (!result.isHttpSuccessed() || !result.isStateSuccessed()) { // 有一个日志失败就不进行服务端接口的请求

                    // On failure the pending counter is reset to 0 and nothing is committed.
                    if (fileCount > 0) {
                        LoggerHelper.getInstance().log(Log.DEBUG, TAG, "异常" + (SharedPreferencesHelper.getInstance().getBooean("metting_type") ?
                                "视频会议" : "语音会议") + "日志上传失败...");
                        fileCount = 0;
                    }

                } else {
                    // Example: two upload events before any response give fileCount 2. The first
                    // success leaves 1 and commits nothing, and the second leaves 0 and commits.
                    fileCount--;
                    if (fileCount == 0) {
                        //此时为最后一个日志返回回来的

                        String downloadUrl = AppUrl.getDownloadUrl(((ResultUpload) result).getFileUploadPath());

                        MettingStatus status = new MettingStatus();
                        status.getMettingSDKLog().add(downloadUrl);
                        String keyword2 =checkBugKeyWord(bugType,bugMessage);
                        // The reason is the raw event text, which may be null or empty. The label
                        // chosen below goes into the meeting log list instead.
                        status.setReason(bugMessage);
                        String metting_type_log = SharedPreferencesHelper.getInstance().getString("metting_type_log");
                        if (!TextUtils.isEmpty(metting_type_log)){
                            keyword2 = metting_type_log;
                            SharedPreferencesHelper.getInstance().putString("metting_type_log","");
                        }
                        status.getMettingLog().add(keyword2);
                        String json = new Gson().toJson(status);
                        String roomId = SharedPreferencesHelper.getInstance().getString("metting_room_id");

                        println_string(false,roomId,keyword2,checkBugKeyWordStatus(bugType),"",json);


                        // Unlike the immediate path, this commit does not check the network first.
                        ProductApi.commitLog(roomId,keyword2,checkBugKeyWordStatus(bugType),getLocalName(),
                                json);

                    }
                }
            }
        }

    }

    @Override
    public void cancel(HttpEntity entity) {

    }


    /**
     * Uses the first cache entry found for the current account name, and falls back to the
     * STRANGER constant when the list is null or empty.
     */
    private String getLocalName(){
        ArrayList<EmpFriBean> empFriBeans = FriEntCache.getInstance().getFriEmpMsgById(AccountUtils.getAccountName());
        if (empFriBeans!=null&&empFriBeans.size()>0){
            return empFriBeans.get(0).getOthersName();
        }
        return BroadCastConstant.STRANGER;
    }

    /**
     *
     *    0 // 登录失败或重连失败
     *    1 // 杀死进程或崩溃
     *    2 // 订阅超时或无画面
     *    3 // 正常退出
     *    4 // 正常登录成功
     *    5 // 重新登录
     *    6 // 重登录等待
     *    7 // 连接丢失
     *    8 // 异地登录
     *
     * @param type
     * @param extra
     * @return
     */
    private String checkBugKeyWord(int type,String extra){
        // Types 0 and 4 prefer the event text when it is non-empty. An unknown type returns "".
        String keyWord = "";
        switch (type){
            case 0:
                keyWord = TextUtils.isEmpty(extra)?"登录失败或重连失败":extra;
                break;
            case 1:
                keyWord = "杀死进程或崩溃";
                break;
            case 2:
                keyWord = "订阅超时或无画面";
                break;
            case 3:
                keyWord = "正常退出";
                break;
            case 4:
                keyWord = TextUtils.isEmpty(extra)?"正常登录成功":extra;
                break;
            case 5:
                keyWord = "重新登录";
                break;
            case 6:
                keyWord = "重登录等待";
                break;
            case 7:
                keyWord = "连接丢失";
                break;
            case 8:
                keyWord = "异地登录";
                break;
        }
        return keyWord;
    }

    /**
     * Writes one CRLF-separated block at DEBUG level through the SDK logger, with keyword4
     * normally passed as "".
     */
    private void println_string(boolean isTemp,String keyword1, String keyword2,String keyword3,String keyword4,String message){
        String msg = "当前日志是否正常:  "+(isTemp?"正常状态":"异常状态")+
                "\r\n第一个关键字(keyword1):  "+keyword1+
                "\r\n第二个关键字(keyword2):  "+keyword2+
                "\r\n第三个关键字(keyword3):  "+keyword3+
                "\r\n第四个关键字(keyword4):  "+keyword4+
                        "\r\n日志详细信息:  "+message+"\r\n\r\n";
        LoggerHelper.getInstance().log(Log.DEBUG,TAG,msg);
    }

    /**
     * 状态：
     * statistics 统计信息  //正常 退出 登录
     * exception 异常报错 //异常 登录 连接丢失
     */
    private String checkBugKeyWordStatus(int type){
        // Types 3 and 4 return "statistics" and the other known types return "exception". An
        // unknown type returns "", which is still sent as keyword3.
        String keyWord = "";
        switch (type){
            case 0:
            case 1:
            case 2:
            case 5:
            case 6:
            case 7:
            case 8:
                keyWord = "exception";
                break;
            case 3:
            case 4:
                keyWord = "statistics";
                break;
        }
        return keyWord;
    }

    /**
     * 例外 类型检查
     * @param type
     * @return
     */
    private boolean checkTypeStatus(int type){
        // Types 6 and 8 report as "exception" but are not in this set, so they are committed
        // without a log upload.
        boolean isFlag = false;
        switch (type){
            case 0:
            case 1:
            case 2:
            case 5:
            case 7:
                isFlag  = true;
                break;
        }
        return isFlag;
    }
}
