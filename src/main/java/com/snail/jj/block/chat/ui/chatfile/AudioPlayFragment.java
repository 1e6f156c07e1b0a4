/*
 * Plays one audio file whose path arrives in the fragment arguments, using a single play button
 * that swaps to an animated icon while the file plays. On attach it reads the path, builds a
 * MediaPlayerHolder wired to the inner completion listener, and loads the media before the views
 * exist. A tap on the button hides it, starts the icon animation and starts playback. Completion
 * reverses the swap, and onDestroy releases the player.
 */
package com.snail.jj.block.chat.ui.chatfile;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.snail.jj.R;
import com.snail.jj.media.MediaPlayerHolder;
import com.snail.jj.media.PlaybackInfoListener;
import com.snail.jj.media.PlayerAdapter;

/**
 * 音频文件播放fragment
 * <li>如需要将音频播放功能添加至项目中，只需要传递其他页面文件路径参数即可
 */
public class AudioPlayFragment extends Fragment implements View.OnClickListener {
    public final static String KEY_AUDIO_PATH = "key_audio_path";
    private final String TAG = AudioPlayFragment.class.getSimpleName();

    private String filePath;

    private PlayerAdapter mPlayerAdapter;
    private VoicePlayingIcon voice_play_icon;
    private ImageView iv_play;

    /**
     * Puts the path into the arguments bundle, where onAttach reads it back.
     */
    public static AudioPlayFragment newInstance(String audioPath) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_AUDIO_PATH, audioPath);

        AudioPlayFragment audioPlayFragment = new AudioPlayFragment();
        audioPlayFragment.setArguments(bundle);

        return audioPlayFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        // Requires creation through newInstance: without arguments, bundle is null and this line
        // throws.
        filePath = bundle.getString(KEY_AUDIO_PATH);
        // Must run before loadMedia, since mPlayerAdapter stays null until the controller is
        // built.
        initializePlaybackController();
        mPlayerAdapter.loadMedia(filePath);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_play, container, false);

        iv_play = view.findViewById(R.id.iv_play);
        voice_play_icon = view.findViewById(R.id.voice_play_icon);

        iv_play.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initializePlaybackController() {
        MediaPlayerHolder mMediaPlayerHolder = new MediaPlayerHolder();
        Log.d(TAG, "initializePlaybackController: created MediaPlayerHolder");
        mMediaPlayerHolder.setPlaybackInfoListener(new PlaybackListener());
        mPlayerAdapter = mMediaPlayerHolder;
        Log.d(TAG, "initializePlaybackController: MediaPlayerHolder progress callback set");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Frees the player created in onAttach.
        mPlayerAdapter.release();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_play) { // 播放按钮
            iv_play.setVisibility(View.GONE);
            voice_play_icon.setVisibility(View.VISIBLE);
            voice_play_icon.start();

            // The icon swap above happens before play, so the animation shows even while playback
            // is starting.
            mPlayerAdapter.play();
        }
    }

    /**
     * 回调监听，监听音频播放完成状态
     */
    public class PlaybackListener extends PlaybackInfoListener {

        /**
         * Touches iv_play and voice_play_icon, so it relies on onCreateView having run before
         * playback ends.
         */
        @Override
        public void onPlaybackCompleted() { // 音频播放完成
            voice_play_icon.setVisibility(View.INVISIBLE);
            voice_play_icon.stop();
            iv_play.setVisibility(View.VISIBLE);
        }
    }
}
