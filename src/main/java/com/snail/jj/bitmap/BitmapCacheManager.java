/*
 * Keeps one process-wide cache of chat thumbnails keyed by message id and decodes thumbnails on
 * demand. For messages of type "service", the thumbnail is a Base64 string inside the JSON
 * content. For other messages, put() prefers the local file recorded in FilePathMsgCache and falls
 * back to the message's own Base64 thumb, whereas get() reads only that thumb. get(MessageBean) is
 * read-through, so a miss decodes and stores the thumbnail, while getFromCache() only looks it up.
 */
package com.snail.jj.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.snail.jj.MyApplication;
import com.snail.jj.block.chat.voiceconference.bean.ChatExtendBean;
import com.snail.jj.utils.Base64Tools;
import com.snail.jj.utils.FilePathMsgCache;
import com.snail.jj.utils.WindowUtils;
import com.snail.jj.xmpp.bean.LocalFileBean;
import com.snail.jj.xmpp.bean.MessageBean;

public class BitmapCacheManager {

    private BitmapCache mBitmapCache;
    private int mWinWid;
    private int mWinHei;

    private static volatile BitmapCacheManager ourInstance;

    public static BitmapCacheManager getInstance() {
        if (ourInstance == null){
            ourInstance = new BitmapCacheManager();
        }
        return ourInstance;
    }

    private BitmapCacheManager() {
        // The cache counts bytes, so this is 104,857,600 bytes: a 1080x1920 ARGB_8888 bitmap takes
        // 8,294,400, so about twelve such images fit before the least recently used ones are
        // evicted.
        int max = 100 * 1024 * 1024;
        mBitmapCache = new BitmapCache(max);

        mWinWid = WindowUtils.getWindowWidth(MyApplication.getInstance());
        mWinHei = WindowUtils.getWindowHeight(MyApplication.getInstance());
    }

    public void put(String messageId,Bitmap bitmap){
        mBitmapCache.put(messageId, bitmap);
    }

    public Bitmap get(String messageId){
        return mBitmapCache.get(messageId);
    }

    /**
     * Created lazily and shared by both synchronized decode methods, so creation happens under the
     * instance lock.
     */
    private Gson gson;

    /**
     * Null messages and empty ids are ignored. Any parse or decode exception is printed and
     * swallowed, which leaves the cache unchanged.
     */
    public synchronized void put(MessageBean messageBean) {
        if(messageBean!=null && !TextUtils.isEmpty(messageBean.getMessageId())){
            Bitmap bitmap = null;
            try {
                if ("service".equals(messageBean.getType())){
                    if (gson == null){
                        gson = new Gson();
                    }
                    // Empty content makes Gson return null, so the next call throws and the catch
                    // below skips the message.
                    ChatExtendBean extendBean = gson.fromJson(messageBean.getContent(), ChatExtendBean.class);
                    if (!TextUtils.isEmpty(extendBean.getThumb())){
                        bitmap = Base64Tools.decodeToBitmap(extendBean.getThumb());
                    }
                } else{
                    LocalFileBean localFileBean = FilePathMsgCache.getIntance().get(messageBean.getMessageId());
                    // A local file takes priority over the embedded thumb and is decoded at its
                    // full size, without sampling.
                    if (LocalFileBean.isFileExist(localFileBean)){
                        bitmap = BitmapFactory.decodeFile(localFileBean.getFilePath());
                    } else if (!TextUtils.isEmpty(messageBean.getThumb())){
                        bitmap = Base64Tools.decodeToBitmap(messageBean.getThumb());
                    }
                }
                // LruCache rejects null values with an exception, so a failed decode is not
                // stored.
                if (bitmap != null) {
                    put(messageBean.getMessageId(), bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public synchronized Bitmap get(MessageBean messageBean) {
        if(messageBean!=null && !TextUtils.isEmpty(messageBean.getMessageId())){
            // Unlike put(), a miss never checks the local file, so a message without a Base64
            // thumb returns null here.
            Bitmap bitmap = get(messageBean.getMessageId());
            if (bitmap == null) {
                try {
                    if ("service".equals(messageBean.getType())){
                        if (gson == null){
                            gson = new Gson();
                        }
                        ChatExtendBean extendBean = gson.fromJson(messageBean.getContent(), ChatExtendBean.class);
                        if (!TextUtils.isEmpty(extendBean.getThumb())){
                            bitmap = Base64Tools.decodeToBitmap(extendBean.getThumb());
                        }
                    } else{
                        if (!TextUtils.isEmpty(messageBean.getThumb())){
                            bitmap = Base64Tools.decodeToBitmap(messageBean.getThumb());
                        }
                    }
                    if (bitmap != null) {
                        put(messageBean.getMessageId(), bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }else{
            return null;
        }
    }

    public Bitmap getFromCache(MessageBean messageBean){
        if(messageBean!=null && !TextUtils.isEmpty(messageBean.getMessageId())){
            return get(messageBean.getMessageId());
        }
        return null;
    }

}
