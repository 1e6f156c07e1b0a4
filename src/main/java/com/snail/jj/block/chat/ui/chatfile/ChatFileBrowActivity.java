/*
 * Previews one chat message's file and lets the user forward it. initDatas looks up the local file
 * in FilePathMsgCache by message id and picks one of four modes: audio in an embedded
 * AudioPlayFragment, pictures loaded through Glide into a zoomable PhotoView, video as a thumbnail
 * with a play overlay, or other files rendered by SuperFileView with an icon-and-button fallback.
 * Long presses open bottom dialogs to save, open externally or forward, and the menu button also
 * forwards through ChatTransmitActivity. Image saving runs on a worker thread and is guarded by a
 * flag that the UI thread clears.
 */
package com.snail.jj.block.chat.ui.chatfile;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import com.github.chrisbanes.photoview.PhotoView;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.bitmap.BitmapCacheManager;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.chat.ui.ChatTransmitActivity;
import com.snail.jj.glide.GlideApp;
import com.snail.jj.glide.GlideImageLoader;
import com.snail.jj.glide.OnProgressListener;
import com.snail.jj.tbs.SuperFileView;
import com.snail.jj.utils.BitmapUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.CustomDialog;
import com.snail.jj.utils.FilePathMsgCache;
import com.snail.jj.utils.OpenfileFunction;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.xmpp.bean.LocalFileBean;
import com.snail.jj.xmpp.bean.MessageBean;
import com.tencent.smtt.sdk.TbsVideo;

import java.io.File;
import java.util.List;

public class ChatFileBrowActivity extends BaseFragmentActivity implements View.OnLongClickListener {
    public final static String KEY_MESSAGE = "key_message";

    private PhotoView scaleImageView;
    private ImageView video;
    private ProgressBar progress;

    private View file;
    private ImageView iv_file;
    private TextView tv_file;
    private Button btn_open;

    private View container;

    private SuperFileView mSuperFileView;

    private MessageBean msgBean;

    /**
     * Set in saveImage and cleared in saveImageComplete on the main thread, so a second long-press
     * save is ignored until the first has finished writing.
     */
    private volatile boolean isSaving;

    public static Intent newIntent(MessageBean messageBean) {
        Intent intent = new Intent(MyApplication.getInstance(), ChatFileBrowActivity.class);
        intent.putExtra(KEY_MESSAGE, messageBean);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_files_send);

        init();
    }

    /**
     * initView must come before initDatas, which writes to the view fields.
     */
    private void init() {
        initActionBar();
        initView();
        initDatas();
        initClickListener();
    }

    private void initActionBar() {
        initActionbarView();
        setActionbarMenuVisibility(View.VISIBLE);
        setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarMenuText(getString(R.string.chat_detail_send));
        setActionbarMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        setActionbarBackVisibility(View.VISIBLE);
        setActionbarTitle(getString(R.string.file_review));
    }

    private void initView() {
        container = findViewById(R.id.container);

        mSuperFileView = findViewById(R.id.mSuperFileView);

        video = findViewById(R.id.video);
        scaleImageView = findViewById(R.id.scaleImageView);
        progress = findViewById(R.id.progress);

        file = findViewById(R.id.file);
        iv_file = findViewById(R.id.iv_file);
        tv_file = findViewById(R.id.tv_file);
        btn_open = findViewById(R.id.btn_open);

        btn_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFileOutside();
            }
        });
    }

    private void initDatas() {
        msgBean = getIntent().getParcelableExtra(KEY_MESSAGE);
        // The audio, video and other-file branches call getFilePath on this entry, so they need a
        // cache entry for the message id. The picture branch loads from the URL instead.
        LocalFileBean fileBean = FilePathMsgCache.getIntance().get(msgBean.getMessageId());

        /*
          判断是否是视频数据
         */
        boolean isVideo = "video".equals(msgBean.getType()) || OpenfileFunction.isVideoType(msgBean.getUrl());

        /*
          判断是否是图片数据
         */
        boolean isPic = "pic".equals(msgBean.getType());

        /*
          判断文件是否是图片类型
         */
        boolean isPicType = OpenfileFunction.isPicType(msgBean.getContent());

        // Audio is detected from the content name and checked first. The return skips the video
        // overlay and file-name setup at the end of the method.
        if (OpenfileFunction.isAudioType(msgBean.getContent())) { // 音频文件
            container.setVisibility(View.VISIBLE);
            AudioPlayFragment audioPlayFragment = AudioPlayFragment.newInstance(fileBean.getFilePath());
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, audioPlayFragment)
                    .commitAllowingStateLoss();
            return;
        } else if (isVideo || isPic || isPicType) { // 大图及视频播放
            file.setVisibility(View.GONE);
            scaleImageView.setVisibility(View.VISIBLE);

            // The progress bar stays visible until the listener reports completion. The second
            // Glide request is built from BitmapCacheManager's entry for this message.
            if (isPic || isPicType) {
                try {
                    GlideImageLoader imageLoader = GlideImageLoader.create(scaleImageView);
                    imageLoader.listener(msgBean.getUrl(), new OnProgressListener() {
                        @Override
                        public void onProgress(boolean isComplete, int percentage, long bytesRead, long totalBytes) {
                            if (isComplete) {
                                progress.setVisibility(View.GONE);
                            } else {
                                progress.setVisibility(View.VISIBLE);
                            }
                        }
                    }).loadImage(msgBean.getUrl(), 0,
                            GlideApp.with(this).load(BitmapCacheManager.getInstance().get(msgBean)),
                            null);
                } catch (Exception e) {
                    // On failure the stack trace is printed and the PhotoView keeps whatever it
                    // already showed.
                    e.printStackTrace();
                }
            } else {
                // Builds a MICRO_KIND thumbnail from the local file. ThumbnailUtils returns null
                // when it cannot decode the file, which leaves the view empty.
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(fileBean.getFilePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
                scaleImageView.setImageBitmap(bitmap);
                video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the TBS player when it is available, otherwise it starts the system
                        // intent built for the file path.
                        if (TbsVideo.canUseTbsPlayer(ChatFileBrowActivity.this)) {//可以使用TbsVideo进行播放
                            Bundle bundle = new Bundle();
                            bundle.putInt("screenMode", 102);
                            TbsVideo.openVideo(ChatFileBrowActivity.this, fileBean.getFilePath(), bundle);
                        } else {
                            //可以使用自带的播放器播放或者其他的第三方
                            Intent intent = OpenfileFunction.openFile(fileBean.getFilePath());
                            startActivity(intent);
                        }
                    }
                });
            }
        } else { // 其他文件打开
            // Files that are neither audio, picture nor video go to SuperFileView. Its error
            // callback reveals the icon, name and open button.
            file.setVisibility(View.VISIBLE);
            showFile(fileBean.getFilePath());
        }

        // Reached only by the picture, video and other-file branches, so the play overlay shows
        // only for video.
        video.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        tv_file.setText(msgBean.getContent());
    }

    /**
     * Picks an icon by a case-sensitive suffix on the name. For example, "a.docx" gets the doc
     * icon, while "a.DOCX" and "a.pdf" fall through to the generic icon, as does an empty or null
     * name.
     */
    private void setFileImg(ImageView iv, String fileType) {
        if (TextUtils.isEmpty(fileType)) {
            iv.setImageResource(R.drawable.chat_detail_file_more_max);
            return;
        }

        if (fileType.endsWith(".doc") || fileType.endsWith(".docx")) {
            iv.setImageResource(R.drawable.chat_detail_file_doc_max);
        } else if (fileType.endsWith(".ppt") || fileType.endsWith(".pptx") || fileType.endsWith(".pps")) {
            iv.setImageResource(R.drawable.chat_detail_file_ppt_max);
        } else if (fileType.endsWith(".xls") || fileType.endsWith(".xlsx")) {
            iv.setImageResource(R.drawable.chat_detail_file_xls_max);
        } else if (fileType.endsWith(".psd")) {
            iv.setImageResource(R.drawable.chat_detail_file_psd_max);
        } else {
            iv.setImageResource(R.drawable.chat_detail_file_more_max);
        }
    }

    private void initClickListener() {
        scaleImageView.setOnLongClickListener(this);
        video.setOnLongClickListener(this);
        iv_file.setOnLongClickListener(this);
        mSuperFileView.setOnLongClickListener(this);
    }

    /**
     * With an empty path nothing is shown, and the fallback views stay hidden because
     * onFileOpenError never runs.
     */
    private void showFile(final String filePath) {
        if (TextUtils.isEmpty(filePath))
            return;

        mSuperFileView.setOnGetFilePathListener(new SuperFileView.OnGetFilePathListener() {
            @Override
            public void onGetFilePath(SuperFileView mSuperFileView2) {
                File file = new File(filePath);
                mSuperFileView2.displayFile(file);
            }

            @Override
            public void onFileOpenError() {
                iv_file.setVisibility(View.VISIBLE);
                tv_file.setVisibility(View.VISIBLE);
                btn_open.setVisibility(View.VISIBLE);

                setFileImg(iv_file, msgBean.getContent());
            }
        });

        // show() drives the listener: onGetFilePath displays the file, and onFileOpenError
        // switches to the fallback views.
        mSuperFileView.show();
    }

    /**
     * Entry 0 saves the currently displayed image, and any other entry forwards the message.
     */
    private void showPicDialog() {
        String[] list = new String[]{
                getString(R.string.save_image),
                getString(R.string.send_to_friend)
        };
        CustomDialog.getInstance().showBottomListDialog(this, true, list, new CustomDialog.OnClickListDialogListener() {
            @Override
            public void onClick(int titleOrItemIndex, int position) {
                if (titleOrItemIndex == 0) {
                    saveImage(scaleImageView);
                } else {
                    sendMessage();
                }
            }
        });
    }

    private void showFileDialog() {
        String[] list = new String[]{
                getString(R.string.open_file_outside),
                getString(R.string.chat_detail_send)
        };
        CustomDialog.getInstance().showBottomListDialog(this, true, list, new CustomDialog.OnClickListDialogListener() {
            @Override
            public void onClick(int titleOrItemIndex, int position) {
                if (titleOrItemIndex == 0) {
                    openFileOutside();
                } else {
                    sendMessage();
                }
            }
        });
    }

    /**
     * Reads the path from the cache again, so this needs the same cache entry as initDatas. Audio
     * files get a dedicated audio intent. For other files the installed handlers are queried
     * first, and a toast replaces startActivity when none exists.
     */
    private void openFileOutside() {
        String path= FilePathMsgCache.getIntance().get(msgBean.getMessageId()).getFilePath();
        final Intent intent = OpenfileFunction.openFile(path);
        // The null check on the action comes first, because non-audio intents may carry no action.
        if (intent.getAction() != null && intent.getAction().equals(Constants.IntentAction.ACTION_PLAY_AUDIO)) {
            startActivity(OpenfileFunction.getAudioFileIntent(path));
        } else {
            PackageManager packageManager = getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list == null || list.isEmpty()) { // 没有可打开该文件的应用
                ToastUtil.getInstance().showToastBottom(this, R.string.file_no_review);
            } else {
                startActivity(intent);
            }
        }
    }

    /**
     * Picture long-presses get save or forward, while video, file-icon and document views get open
     * or forward. Returning true consumes the long press, so no click follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()){
            case R.id.scaleImageView:
                showPicDialog();
                break;
            case R.id.video:
            case R.id.iv_file:
            case R.id.mSuperFileView:
                showFileDialog();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Forwards the whole MessageBean to the transmit screen under "key_chat_transmit_item".
     */
    private void sendMessage() {
        Intent intent = new Intent(this, ChatTransmitActivity.class);
        intent.putExtra("key_chat_transmit_item", msgBean);
        ActivityTrans.startActivityRightIn(this, intent);
    }

    /**
     * Copies what the view currently draws, not the original file, so the saved PNG matches the
     * on-screen scale and size.
     */
    private void saveImage(final ImageView iv) {
        if (isSaving) {
            return;
        }
        isSaving = true;

        // 获取绘图缓存
        iv.setDrawingCacheEnabled(true);
        Bitmap cache = iv.getDrawingCache();
        // The copy keeps the pixels usable after the drawing cache is turned off below. When there
        // is no cache, null is passed on to the writer.
        final Bitmap bitmap = cache == null ? null : cache.copy(cache.getConfig(), false);
        // 把绘图缓存去除
        iv.setDrawingCacheEnabled(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The name is the current time in milliseconds, so a save at millisecond 1700
                // becomes "1700.png" under SAVE_PATH.
                String fileName = System.currentTimeMillis() + ".png";    // 文件名
                BitmapUtils.bitmap2File(bitmap, Constants.Files.SAVE_PATH + fileName, 100, true);

                // Called on the worker thread after the write.
                saveImageComplete();
            }
        }).start();
    }

    /**
     * Invoked from the saving thread. runOnUiThread moves the flag reset and the toast onto the
     * main thread.
     */
    @UiThread
    public void saveImageComplete() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the flag here re-enables saving only after the toast step is on the
                // main thread.
                isSaving = false;
                String tip = getString(
                        R.string.image_save_tip,
                        Constants.Files.SAVE_PATH);
                ToastUtil.getInstance().showToastBottom(ChatFileBrowActivity.this, tip);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the document display when the activity is destroyed; the null check covers an
        // activity torn down before initView ran.
        if (mSuperFileView != null) {
            mSuperFileView.onStopDisplay();
        }
    }
}
