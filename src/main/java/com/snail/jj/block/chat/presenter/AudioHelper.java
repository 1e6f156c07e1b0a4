/*
 * Plays one voice message at a time through a MediaPlayer on the voice-call stream, and animates
 * the bubble's speaker icon while it plays. startPlayAudio stops any current playback, then
 * creates the player and an AppRTCAudioManager, and reports the message to the presenter through
 * updateMsg2Read. Completion, stopPlaying and a second tap on the same icon all go through
 * stopAnimToPic, which stops that manager, clears the playing id and puts back the still icon. The
 * icon view's tag must hold a Boolean marking incoming (true) or outgoing voice, because both the
 * animation and the still picture are chosen by it.
 */
package com.snail.jj.block.chat.presenter;

import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.dalleto.webrtc.utils.device.audio.AppRTCAudioManager;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.ThemeUtils;
import com.snail.jj.xmpp.bean.MessageBean;

public class AudioHelper {
    private static final String TAG = AudioHelper.class.getSimpleName();
    private AppRTCAudioManager appRTCAudioManager;
    private MediaPlayer mPlayer;
    private AnimationDrawable mAnimDrawableOut;
    private AnimationDrawable mAnimDrawableIn;
    private String mVoicePlayingMsgId;
    private ImageView mIvIcon;
    private ChatDetailPresenter mPresenter;
    private MessageBean mMsgBean;

    public AudioHelper(ChatDetailPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Tapping the icon that is currently playing acts as stop: playback ends, the presenter is
     * told, and nothing new starts. Tapping another message stops the current one and plays the
     * new one. prepare() runs synchronously before start().
     */
    public void startPlayAudio(String path, ImageView iconView, MessageBean msgBean) {
        mMsgBean = msgBean;
        if (mPlayer != null && mPlayer.isPlaying()) {
            Logger.i(TAG, "stop play");
            //正在播放或者按了不是当前播放的那个
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            stopAnimToPic();
            // mIvIcon still refers to the previously playing icon here, because it is replaced
            // only after this block.
            if (mIvIcon != null && iconView == mIvIcon) {
                //按正在播放的那个就是停止,刷新自身icon+去除NEW标识
                mPresenter.updateMsg2Read(mMsgBean, true);
                return;
            }
        }
        appRTCAudioManager = AppRTCAudioManager.create(MyApplication.getInstance());
        appRTCAudioManager.start(null);
        //创建播放器
        mPlayer = new MediaPlayer();
        mIvIcon = iconView;
        //播放完成监听，之播放完成才切换动画
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Logger.i(TAG, "语音播放完了");
                mPlayer.release();
                mPlayer = null;
                stopAnimToPic();
                mPresenter.updateMsg2Read(mMsgBean, false);
            }
        });
        try {
            String msgId = mMsgBean.getMessageId();
            mPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            mPlayer.setDataSource(path);
            //准备播放前的预备函数
            mPlayer.prepare();
            //准备完成后再开始播放
            mPlayer.start();
            Logger.i(TAG, "开始播放语音");
            if (mVoicePlayingMsgId != msgId) {
                mVoicePlayingMsgId = msgId;
            }

            mPresenter.updateMsg2Read(msgBean, true);
        } catch (Exception e) {
            Logger.i(TAG, "MediaPlayer Error");
            e.printStackTrace();
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
            if (appRTCAudioManager != null) {
                appRTCAudioManager.stop();
                appRTCAudioManager = null;
            }
        }
    }

    //处理列表切换，当语音没播放完时，滑动
    public void startAnimFrPic(ImageView iconView) {
        if (iconView == null) {
            return;
        }
        if (mIvIcon != iconView) {
            mIvIcon = iconView;
        }
        // Unboxing the tag requires it to be a non-null Boolean.
        boolean isVoiceIn = (boolean) mIvIcon.getTag();
        if (isVoiceIn) {
            if (mAnimDrawableIn == null) {
                mAnimDrawableIn = (AnimationDrawable) MyApplication.getInstance().getResources().getDrawable(R.drawable.chat_talk_in_animation);
            }
            mIvIcon.setImageDrawable(mAnimDrawableIn);
            if (mAnimDrawableIn != null && !mAnimDrawableIn.isRunning()) {
                mAnimDrawableIn.start();
            }

        } else {
            if (mAnimDrawableOut == null) {
                mAnimDrawableOut = (AnimationDrawable) ThemeUtils.getDrawableByAttr(mIvIcon.getContext(), R.attr.chat_talk_out_animation);
            }
            mIvIcon.setImageDrawable(mAnimDrawableOut);
            if (mAnimDrawableOut != null && !mAnimDrawableOut.isRunning()) {
                mAnimDrawableOut.start();
            }

        }
        mIvIcon.invalidate();
    }

    /**
     * Does nothing unless audio is actually playing. Otherwise it stops playback, resets the icon
     * and tells the presenter, just as a tap on the same icon does.
     */
    public void stopPlaying() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            Logger.i(TAG, "stopPlaying");
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            stopAnimToPic();
            if (mPresenter != null && mMsgBean != null) {
                mPresenter.updateMsg2Read(mMsgBean, true);
            }
        }
    }

    //播放完或不在当前界面时，停止动画并恢复图标
    private void stopAnimToPic() {
        if (appRTCAudioManager != null) {
            appRTCAudioManager.stop();
            appRTCAudioManager = null;
        }
        // Cleared to an empty string, so getmVoicePlayingMsgId returns null before any playback
        // and an empty string after one ends.
        mVoicePlayingMsgId = "";
        if (mIvIcon != null) {
            boolean isVoiceIn = (boolean) mIvIcon.getTag();
            //先停止动画在处理切换图片，才能保证图片不会使用缓存(setImageDrawable)
            if (mAnimDrawableIn != null && mAnimDrawableIn.isRunning()) {
                mAnimDrawableIn.stop();
            }
            if (mAnimDrawableOut != null && mAnimDrawableOut.isRunning()) {
                mAnimDrawableOut.stop();
            }
            mIvIcon.setImageResource(isVoiceIn ? R.drawable.chat_detail_item_voice_in1 : R.drawable.chat_detail_item_voice_out1_orange);
        }

    }

    //是否正在播放语音
    public boolean isPlayingAudio() {
        if (mPlayer != null) {
            return mPlayer.isPlaying();
        }
        return false;
    }

    public String getmVoicePlayingMsgId() {
        return mVoicePlayingMsgId;
    }
}
