/*
 * Sends one usage-event record to the server per intent, on the IntentService worker thread.
 * newIntent packs an operator id, an operator type such as an OperatorInfoType string, and an
 * EventId code. onHandleIntent reads them back and calls OAJJService.eventRecording with the
 * string "android" and false, ignoring the response.
 */
package com.snail.jj.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.snail.http.api.server.OAJJService;
import com.snail.http.base.ResultStringSubscriber;
import com.snail.jj.MyApplication;

public class EventRecordIntentService extends IntentService {

    private static final String TAG = EventRecordIntentService.class.getSimpleName();

    private static final String KEY_OPERATOR_ID = "key_operator_id";
    private static final String KEY_OPERATOR_TYPE = "key_operator_type";
    private static final String KEY_EVENT_ID = "key_event_id";

    /**
     * Integer codes passed as eventId to newIntent and sent to the server unchanged.
     */
    public static class EventId {
        /**
         * 音视频会议记录
         */
        public static final int EVENT_VOICE_CONFERENCE = 25;
        /**
         * 聊天消息表情记录
         */
        public static final int EVENT_MSG_EMOJI = 27;

        /**
         * 聊天消息语音记录
         */
        public static final int EVENT_MSG_VOICE = 26;

        /**
         * 聊天消息图片记录
         */
        public static final int EVENT_MSG_IMAGE = 28;

        /**
         * 聊天消息文件记录
         */
        public static final int EVENT_MSG_FILE = 29;

        /**
         * 聊天消息视频记录
         */
        public static final int EVENT_MSG_VIDEO = 30;

        /**
         * 消息转发记录
         */
        public static final int EVENT_MSG_RRANS = 31;
        /**
         * 查找记录
         */
        public static final int EVENT_MSG_SEARCH = 32;
    }

    public EventRecordIntentService() {
        super(TAG);
    }

    public static Intent newIntent(String operatorId, String type, int eventId) {
        // Built against the application context, so no Activity is needed to create it; the caller
        // must still start the service.
        Intent intent = new Intent(MyApplication.getInstance(), EventRecordIntentService.class);
        intent.putExtra(KEY_OPERATOR_ID, operatorId);
        intent.putExtra(KEY_OPERATOR_TYPE, type);
        intent.putExtra(KEY_EVENT_ID, eventId);
        return intent;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        String operatorId = intent.getStringExtra(KEY_OPERATOR_ID);
        String operatorType = intent.getStringExtra(KEY_OPERATOR_TYPE);
        // A missing event id reads as 0, which matches none of the EventId codes.
        int eventId = intent.getIntExtra(KEY_EVENT_ID, 0);
        eventRecord(eventId, operatorId, operatorType);
    }

    private void eventRecord(int eventId, String operatorId, String operatorType) {
        // The empty onSuccess discards the reply; nothing is retried or stored here.
        OAJJService.eventRecording(eventId, "android", false, operatorId, operatorType, new ResultStringSubscriber(MyApplication.getInstance()) {
            @Override
            public void onSuccess(String data) {

            }
        });
    }

    /**
     * Strings for the type argument of newIntent, sent unchanged as operatorType.
     */
    public static class OperatorInfoType {
        public static final String TYPE_PERSON_ID = "PersonId";
        public static final String TYPE_JJ_USER_ID = "JJUserId";
        public static final String TYPE_EMP_ID = "EmpId";
        public static final String TYPE_EMP_NO = "EmpNo";
        public static final String TYPE_MOBILE_NO = "MobileNo";
    }

}
