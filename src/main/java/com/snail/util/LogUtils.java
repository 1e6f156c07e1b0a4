/*
 * Queues log strings to a background HandlerThread, whose handler appends each one to
 * ProtoSdkUtils.LOG_PATH through writePingFile, so file writes stay off the caller's thread.
 */
package com.snail.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.snail.protosdk.ProtoSdkUtils;

public final class LogUtils {

    private static HandlerThread mhandlerThread;
    private static LogWriteHandler handler;

    public static void LogWrite(String msg){
	    // Creates the thread and its handler on the first call only.
	    if(mhandlerThread == null) {
            mhandlerThread = new HandlerThread("loghandlerThread");
            mhandlerThread.start();
            handler = new LogWriteHandler(mhandlerThread.getLooper());
        }
        if(handler != null){
            // The text travels in obj, with what set to 1, which is the only code handleMessage
            // acts on.
            Message message = Message.obtain(handler, 1, msg);
            handler.sendMessage(message);
        }
    }

    public static void QuitLogUtil(){
    }

    private static class LogWriteHandler extends Handler{

        LogWriteHandler(Looper looper){
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages with any other what value are ignored.
            if(msg.what==1) {
                String content = (String) msg.obj;
                ProtoSdkUtils.writePingFile(ProtoSdkUtils.LOG_PATH, content);

            }
        }
    }

}
