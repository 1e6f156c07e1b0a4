/*
 * Shows one image full screen with zoom and lets the user save it, forward it or, for an avatar,
 * edit it. The md5 argument picks the mode. newInstance(MessageBean) stores "0", and onAttach then
 * reloads the message from the database to get its URL. newInstance(path, md5, userId) instead
 * carries a URL or local path plus a user id. onCreateView relies on the fields set in onAttach to
 * decide whether to show the edit control and create the presenter. onViewCreated then builds the
 * progress listener and loads the picture through initOriginalPic. Saving downloads the bitmap on
 * an io thread and reports on the main thread, while avatar changes come back through updateData
 * and trigger a reload.
 */
package com.snail.jj.block.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.github.chrisbanes.photoview.PhotoView;
import com.snail.jj.R;
import com.snail.jj.bitmap.BitmapCacheManager;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.personal.presenter.PersonalPresenter;
import com.snail.jj.block.personal.ui.fragment.IPersonalView;
import com.snail.jj.broadcast.ReceiverActions;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.glide.GlideApp;
import com.snail.jj.glide.GlideImageLoader;
import com.snail.jj.glide.OnProgressListener;
import com.snail.jj.utils.BitmapUtils;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.CustomDialog;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.utils.Utils;
import com.snail.jj.utils.WindowUtils;
import com.snail.jj.widget.progress.CircleProgressView;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.MessageBean;

import java.io.File;
import java.util.concurrent.ExecutionException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ImageGallerFragment extends Fragment implements IPersonalView {
    /**
     * Argument key for the user id. When that id is empty, the edit control stays hidden and no
     * presenter exists.
     */
    private static final String KEY_MODIFY_AVATAR = "key_modify_avatar";
    private final String TAG = ImageGallerFragment.class.getSimpleName();
    private static final String KEY_MD5 = "key_md5";
    private static final String KEY_PIC_MSG_BEAN = "key_pic_msg_bean";
    private PhotoView iv_photoview;
    private String imageUrl;
    private MessageBean msgBean;
    private String md5;
    private CircleProgressView progress;
    private ImageView iv_save;
    private String userId;
    //保存状态
    private volatile boolean isSaving;
    //个人信息控制类
    private PersonalPresenter presenter;
    //修改头像控制View
    private View iv_edit;
    private String picPath;
    /**
     * Created in onViewCreated and dropped in onDestroy. It drives the circular progress view
     * while an image loads.
     */
    private OnProgressListener onProgressListener;

    public static ImageGallerFragment newInstance(MessageBean msgBean) {

        Bundle args = new Bundle();
        // "0" marks message mode. onAttach and initOriginalPic both test for it.
        args.putString(KEY_MD5, "0");
        args.putParcelable(KEY_PIC_MSG_BEAN, msgBean);
        ImageGallerFragment fragment = new ImageGallerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static ImageGallerFragment newInstance(String path, String md5, String userId) {

        Bundle args = new Bundle();
        args.putString("key_pic_file_path", path);
        args.putString(KEY_MD5, md5);
        args.putString(KEY_MODIFY_AVATAR, userId);
        ImageGallerFragment fragment = new ImageGallerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        md5 = getArguments().getString(KEY_MD5);
        if ("0".equals(md5)) {
            MessageBean tempBean = getArguments().getParcelable(KEY_PIC_MSG_BEAN);
            // The parcelled bean serves as the key for a database lookup. The lookup must return a
            // bean, because getUrl is called on the result right away.
            msgBean = MySqlFactory.getInstance().getChatManager().queryMessageBeanByMessageId(tempBean);
            imageUrl = msgBean.getUrl();
        } else {
            picPath = getArguments().getString("key_pic_file_path");
            // Defaults to an empty string, so userId is never null in path mode. In message mode
            // it stays null, which TextUtils.isEmpty also treats as empty.
            userId = getArguments().getString(KEY_MODIFY_AVATAR, "");
            imageUrl = picPath;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.progress_dialog, container, false);
        iv_edit = contentView.findViewById(R.id.iv_edit);
        progress = contentView.findViewById(R.id.progress);
        iv_save = contentView.findViewById(R.id.iv_save);
        iv_photoview = contentView.findViewById(R.id.iv_photoview);
        // Allows zooming up to four times and caps the view at the window size.
        iv_photoview.setMaximumScale(4);
        iv_photoview.setMaxWidth(WindowUtils.getWindowWidth(getContext()));
        iv_photoview.setMaxHeight(WindowUtils.getWindowHeight(getContext()));
        // The edit control and presenter exist only for a non-empty user id that
        // isXmppTools.isServeChatByJid does not flag. Because the control is gone otherwise, the
        // edit click handler below only runs when the presenter is set.
        if (TextUtils.isEmpty(userId) || XmppTools.getInstance().isServeChatByJid(userId)) {
            iv_edit.setVisibility(View.GONE);
        } else {
            iv_edit.setVisibility(View.VISIBLE);
            presenter = new PersonalPresenter(this, getActivity());
        }
        // A single tap closes the hosting activity with the right-out transition.
        iv_photoview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    ActivityTrans.finishActivityRightOut(getActivity());
                }
            }
        });
        iv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while an earlier save from this button is still running.
                if (!isSaving) {
                    isSaving = true;
                    saveImage();
                }
            }
        });
        iv_photoview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (getActivity() != null) {
                    showPicDialog();
                }
                // Returning true consumes the long press, so the tap handler that closes the
                // screen does not also fire.
                return true;
            }
        });
        iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onImage();
            }
        });
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onProgressListener = new OnProgressListener() {
            @Override
            public void onProgress(boolean done, int percentage, long bytesRead, long expectedLength) {
                // The progress view is hidden once loading is done or reaches 100 percent.
                // Otherwise it shows the percentage, for example 45 while partly downloaded.
                if (done || percentage >= 100) {
                    progress.setVisibility(View.GONE);
                } else {
                    progress.setVisibility(View.VISIBLE);
                    progress.setProgress(percentage);
                }
            }
        };
        initOriginalPic();
    }

    /**
     * Inserts "_big" before the last dot, so "avatar.png" becomes "avatar_big.png". An empty
     * string or a string with no dot is returned unchanged.
     */
    private String getSAvatarBig(String lowUrl) {
        if (!TextUtils.isEmpty(lowUrl)) {
            int lastDot = lowUrl.lastIndexOf(".");
            if (lastDot > -1) {
                String first = lowUrl.substring(0, lastDot);
                String last = lowUrl.substring(lastDot);
                lowUrl = first.concat("_big").concat(last);
            }
        }
        return lowUrl;
    }

    private void initOriginalPic() {
        if ("0".equals(md5)) {
            try {
                // Loads the message URL with progress reporting, and also passes a Glide request
                // for the message's entry in BitmapCacheManager. Any exception is only printed,
                // which leaves the view without an image.
                GlideImageLoader.create(iv_photoview).listener(msgBean.getUrl(), onProgressListener).displayImage(msgBean.getUrl(), 0,
                        Glide.with(getContext()).load(BitmapCacheManager.getInstance().get(msgBean)), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A URL goes through the network path with progress reporting and a cache signature.
            // Anything else is treated as a local file path.
            if (Utils.isUrl(picPath)){
                if (TextUtils.isEmpty(md5)){
                    // A missing md5 is replaced by the path's hashCode, so the Glide signature is
                    // still derived from the URL. Glide includes the signature in its cache key,
                    // so a new md5 forces a fresh load of the same URL.
                    md5 = picPath.hashCode() + "";
                }
                // Shows the "_big" variant of the URL, alongside a request for the original path.
                // Both are keyed by the same md5 signature.
                String big = getSAvatarBig(picPath);
                GlideImageLoader.create(iv_photoview).listener(big,onProgressListener).displayImage(big, R.drawable.p3_icon_personal_avatar_male,
                        Glide.with(getContext()).load(picPath).signature(new ObjectKey(md5)), new ObjectKey(md5));
            }else {
                // A local file is loaded without a progress listener or signature, with the
                // default avatar as the placeholder.
                GlideImageLoader.create(iv_photoview).displayImage(new File(picPath), R.drawable.p3_icon_personal_avatar_male, null, null);
            }
        }
    }

    @Override
    public void updateData(boolean isHeadIcon) {
        // Called after the presenter changes the avatar. It takes the presenter's new large file
        // path and reloads the image through the same branches.
        picPath = presenter.getBigfilePath();
        initOriginalPic();
    }

    @Override
    public void setRemark(String name) {

    }

    @Override
    public String getUserId_2() {
        return userId;
    }

    /**
     * 用Glide加载图片到本地
     */
    private void saveImage() {
        // The map step runs on an io thread because of subscribeOn. There, get() blocks until
        // Glide delivers the full-size bitmap, which is written as SAVE_PATH plus the current
        // milliseconds plus ".png". If loading fails, the step returns null, and the subscriber
        // reports that as a failed save.
        Observable.just(imageUrl).map(new Func1<String, String>() {
            @Override
            public String call(String imgUrl) {
                try {
                    Bitmap bitmap = GlideApp.with(getContext())
                            .asBitmap()
                            .load(imgUrl)
                            .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get();
                    long time = System.currentTimeMillis();
                    String path = Constants.Files.SAVE_PATH + time + ".png";
                    BitmapUtils.bitmap2File(bitmap, path, 100, true);
                    return path;
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String path) {
                        // The flag is reset first, so saving can start again even when the
                        // fragment is no longer attached.
                        isSaving = false;
                        // getString and getContext need an attached fragment, so a result that
                        // arrives after detaching is dropped.
                        if (!isAdded()) {
                            return;
                        }
                        if (TextUtils.isEmpty(path)) {
                            ToastUtil.getInstance().showToastBottom(getContext(), getString(R.string.image_save_fail_tip));
                        } else {
                            String string = getString(R.string.image_save_tip, Constants.Files.SAVE_PATH);
                            ToastUtil.getInstance().showToastBottom(getContext(), string);
                            // The media-scan broadcast, sent through ReceiverActions, asks the
                            // system to index the new file so gallery apps can list it.
                            ReceiverActions.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                        }
                    }
                });
    }

    /**
     * 长按图片弹框
     */
    private void showPicDialog() {
        // The order of the options matters: position 0 saves, and any other position forwards.
        String[] strings = new String[]{getString(R.string.save_image), getString(R.string.send_to_friend)};
        CustomDialog.getInstance().showBottomListDialog(getActivity(), true, strings, new CustomDialog.OnClickListDialogListener() {
            @Override
            public void onClick(int position, int tag) {
                if (position == 0) {
                    saveImage();
                } else {
                    sendMessage();
                }
            }
        });

    }

    /**
     * 发送图片到朋友
     */
    private void sendMessage() {
        // Forwards by handing msgBean to ChatTransmitActivity. msgBean is only set in message
        // mode.
        Intent intent = new Intent(getActivity(), ChatTransmitActivity.class);
        intent.putExtra("key_chat_transmit_item", msgBean);
        ActivityTrans.startActivityRightIn(getActivity(), intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The presenter exists only when editing is enabled. Results such as a picked image are
        // passed to it so it can finish the avatar change.
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the listener on destroy means the progress callback no longer keeps a reference
        // to this fragment's views.
        onProgressListener = null;

    }
}
