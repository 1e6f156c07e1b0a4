/*
 * Keeps the launcher badge and the ongoing notification in step with whether the app is in the
 * foreground, using a private HandlerThread much like IntentService does. onStartCommand hands
 * each intent and its start id to ServiceHandler, which runs onHandleIntent off the main thread
 * and then calls stopSelf with that id. A foreground message clears badges and notifications. A
 * background message adds unread chats to unchecked office forms and shows the total on the
 * launcher icon.
 */
package com.snail.jj.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dalleto.webrtc.utils.helper.ScreenShareStatusHelper;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.chat.helper.MessageListStatisCache;
import com.snail.jj.notification.NotificationHelper;
import com.snail.jj.utils.OfficeFormUnCheckCountCache;
import com.brivirix.push.jpush.JPushUtil;

import me.leolin.shortcutbadger.ShortcutBadger;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class JJNotificationService extends NotificationService {
    public static final int TYPE_APP_FOREGROUND = 0x00;
    public static final int TYPE_APP_BACKGROUND = 0x01;
    public static final int TYPE_NEW_CHAT_MESSAGE = 0x02;
    public static final String TYPE_APP_SCREEN_CAPTURE = "SCREEN_SHARING_STATE";

    /**
     * This extra holds one of the TYPE_ int codes; a missing value reads as TYPE_APP_FOREGROUND.
     */
    private static final String KEY_TYPE = "JJNotificationService_type";

    private static final String KEY_CHAT_MESSAGE = "JJNotificationService_chat_message";
    private static final String KEY_CHAT_ID = "JJNotificationService_chat_id";

    private volatile Looper mServiceLooper;
    private volatile ServiceHandler mServiceHandler;


    public static Intent newIntent(int type) {
        Intent intent = new Intent(MyApplication.getInstance(), JJNotificationService.class);
        intent.setPackage(MyApplication.getInstance().getPackageName());
        intent.putExtra(KEY_TYPE, type);
        return intent;
    }

    public static Intent newChatMessage(String chatId, String chatMessage) {
        Intent intent = newIntent(TYPE_NEW_CHAT_MESSAGE);
        intent.putExtra(KEY_CHAT_ID, chatId);
        intent.putExtra(KEY_CHAT_MESSAGE, chatMessage);
        return intent;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread handlerThread = new HandlerThread("JJNotificationService");
        handlerThread.start();

        mServiceLooper = handlerThread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On API 26 and later, the service enters the foreground with a quiet notification before
        // any work, as the platform demands of services started in the foreground. The foreground
        // case removes that notification later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(1, NotificationHelper.getInstance().getQuietNotification());
        }
        Message message = mServiceHandler.obtainMessage();
        message.arg1 = startId;
        message.obj = intent;
        // Messages are handled one at a time, in arrival order, on the handler thread.
        mServiceHandler.sendMessage(message);
        // The parent returns START_STICKY, so a restart may deliver a null intent, which
        // onHandleIntent skips.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Quitting the looper ends the handler thread, and any messages still queued are
        // discarded.
        mServiceLooper.quit();
        super.onDestroy();
    }

    private void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        int type = intent.getIntExtra(KEY_TYPE, TYPE_APP_FOREGROUND);
        switch (type) {
            case TYPE_APP_FOREGROUND:
                // Leaves the foreground, zeroes both the push badge and the shortcut badge, and
                // cancels every notification this app has posted.
                stopForeground(true);
                JPushUtil.setBadgeNumber(getApplicationContext(), 0);
                NotificationHelper.getInstance().getManager().cancelAll();
                ShortcutBadger.applyCount(MyApplication.getInstance().getApplicationContext(), 0);
                break;
            case TYPE_APP_BACKGROUND:
                // The unread sum is computed on an io thread and applied on the main thread. The
                // handler thread only schedules this work and does not wait for it.
                Observable.just("")
                        .map(
                                new Func1<String, Integer>() {
                                    @Override
                                    public Integer call(String s) {
                                        return MessageListStatisCache.getInstance().getAllUnReadCount()
                                                + OfficeFormUnCheckCountCache.getFormUnReadCount();
                                    }
                                }
                        )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new Action1<Integer>() {
                                    @Override
                                    public void call(Integer unreadCount) {
                                        ShortcutBadger.applyCount(MyApplication.getInstance().getApplicationContext(), unreadCount);
                                        // While a screen share runs, the ongoing notification is
                                        // rebuilt with the screen-share text, which makes a click
                                        // open the meeting screen.
                                        if (ScreenShareStatusHelper.getInstance().isScreenSharing()) {
                                            updateServiceNotification(MyApplication.getInstance().getString(R.string.notification_screen_share_running));
                                        }
                                    }
                                }
                        );
                break;
            default:
                break;
        }
    }

    private final class ServiceHandler extends Handler {


        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            onHandleIntent((Intent) msg.obj);
            // stopSelf(startId) stops the service only if no newer start request has arrived, so a
            // burst of intents is all handled first.
            stopSelf(msg.arg1);
        }
    }
}
