/*
 * Lets the user replace an avatar by taking a photo or picking a gallery image, then passes that
 * image through the system crop activity to get a square 750-pixel JPEG, and hands the crop's
 * output file URI to an IAvatarListener. onChangeAvatar shows a two-row dialog, and DialogManager
 * calls back onEnsureList with the tapped row, which launches the camera or the gallery. The host
 * must forward its onActivityResult here. Camera and gallery results go to cropImage, and crop
 * results go to the listener. BIG_HEAD_PATH is the shared state: it first names the camera file
 * and is then overwritten with the crop output file, so by the crop result it names the cropped
 * image.
 */
package com.snail.jj.block.personal.ui.help;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.snail.jj.R;
import com.snail.jj.SnailBland;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.utils.CommonUtil;
import com.snail.jj.utils.FileUtils;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AvatarHelper implements DialogManager.OnDialogListCallBack {
    private static final String TAG = "AvatarHelper";

    /**
     * Edge length in pixels passed as both outputX and outputY, which with the 1:1 aspect extras
     * gives a 750x750 result.
     */
    private final int CROP = 750;

    private Activity mActivity;

    /**
     * Absolute path of the newest output file. It is written when the camera launches and again on
     * each crop launch, and it is read when their results arrive.
     */
    private String BIG_HEAD_PATH = null;

    /** Source image of the most recent crop, used when a crop is retried. */
    private Uri mCropSourceUri = null;

    /**
     * The host must route results carrying these codes through onActivityResult for the flow to
     * continue.
     */
    public static final int CAMERA_REQUEST_CODE = 4370;
    /* 用来标识请求gallery的activity */
    public static final int IMAGE_REQUEST_CODE = 4369;
    /**
     * Codes for the first crop launch and its single retry. Both lead to the same listener call
     * when they succeed.
     */
    private static final int RESULT_REQUEST_CODE = 11;
    private static final int RESULT_REQUEST_CODE_RETRY = 12;

    private IAvatarListener mListener = null;
    private List<SingleItem> itemList;

    /**
     * Runs on the main looper. handleMessage shows a bottom toast whose text is the string
     * resource id carried in msg.arg1; the delayed crop retry is also posted here.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ToastUtil.getInstance().showToastBottom(mActivity, mActivity.getString(msg.arg1));
        }
    };

    /**
     * Accepts an Activity or an AndroidX Fragment. For a fragment, getActivity() is taken once,
     * here, so an unattached fragment leaves mActivity null, as does any other object.
     */
    public AvatarHelper(Object o) {
        if (o instanceof Activity) {
            mActivity = (Activity) o;
        } else if (o instanceof Fragment) {
            mActivity = ((Fragment) o).getActivity();
        }
    }

    /**
     * True only when the external storage state is exactly MEDIA_MOUNTED, so a read-only mount
     * counts as absent.
     */
    public static boolean hasSdcard() {
        // 判断sdcard存在
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Row model for the choice dialog. onChangeAvatar fills only id, content and drawable, and
     * only content reaches the dialog.
     */
    public static class SingleItem {
        public int id;
        public String content;
        public String title;
        public boolean isFree;
        public Drawable drawable;
    }

    public interface IAvatarListener {
        void loadAvatar(Uri url);
    }

    public void setListener(IAvatarListener listener) {
        this.mListener = listener;
    }

    /**
     * The position is the tapped row index, matching the order built in onChangeAvatar: 0 launches
     * the camera, 1 the gallery, and any other value does nothing.
     */
    @Override
    public void onEnsureList(int position, Object selectItem) {
        switch (position) {
            case 0:  //拍照
                try {
                    // 创建输出文件
                    File file = FileUtils.createFile(FileUtils.createTimePath(), true);
                    BIG_HEAD_PATH = file.getAbsolutePath();
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    intent.putExtra("camerasensortype", 2); // 调用前置摄像头
                    intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                    // Without mounted storage the file is not handed to the camera, and the
                    // CAMERA_REQUEST_CODE branch then shows a toast instead of cropping.
                    if (hasSdcard()) {
                        //  将拍摄到的照片根据标识存穿到指定的文件路径
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                CommonUtil.getUriForFile(file));
                    }
                    ActivityTrans.startActivityForResultRightIn(mActivity, intent, CAMERA_REQUEST_CODE);
                } catch (Exception e) {
                    // A failure creating the file or launching the camera is only printed; the
                    // caller gets no signal.
                    e.printStackTrace();
                }
                break;
            case 1:  //从图像中选择
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                ActivityTrans.startActivityForResultRightIn(mActivity, intent, IMAGE_REQUEST_CODE);
                break;
        }
    }

    /**
     * Rows are added in a fixed order that must match the switch cases in onEnsureList. Only their
     * content strings are passed to the dialog, with this helper as its callback.
     */
    public void onChangeAvatar() {
        itemList = new ArrayList<>();
        SingleItem itemTakePhoto = new SingleItem();
        itemTakePhoto.id = 0;
        itemTakePhoto.content = mActivity.getResources().getString(R.string.menu_take_a_photo);
        itemTakePhoto.drawable = null;
        itemList.add(itemTakePhoto);

        SingleItem itemChoseFromGallery = new SingleItem();
        itemChoseFromGallery.id = 1;
        itemChoseFromGallery.content = mActivity.getResources().getString(R.string.gallery);
        itemChoseFromGallery.drawable = null;
        itemList.add(itemChoseFromGallery);

        String[] str = new String[itemList.size()];
        for (int i = 0; i < itemList.size(); i++) {
            str[i] = itemList.get(i).content;
        }

        DialogManager.getInstance().createListChooseDialog(mActivity, Arrays.asList(str), this).show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.i(TAG, "requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);
        // Any result other than RESULT_CANCELED counts as success. Request codes not listed in the
        // switch are ignored.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    // The gallery returns the picked image URI as the intent data. A null intent
                    // is skipped without a message.
                    if (data != null) {
                        cropImage(data.getData());
                    }
                    break;
                case CAMERA_REQUEST_CODE:
                    if (AvatarHelper.hasSdcard()) {
                        // Reads the photo from the BIG_HEAD_PATH set in onEnsureList. cropImage
                        // then replaces that path with the crop output file.
                        cropImage(CommonUtil.getUriForFile(new File(BIG_HEAD_PATH)));
                    } else {
                        ToastUtil.getInstance().showToastBottom(mActivity, R.string.no_sdcard);
                    }
                    break;
                case RESULT_REQUEST_CODE:
                case RESULT_REQUEST_CODE_RETRY:
                    Logger.v("PersonalPresenter", "data=" + data + ",requestCode=" + requestCode);
                    if (mListener != null) {
                        // By this point BIG_HEAD_PATH names the output file created by the latest
                        // cropImage call, so the listener receives the cropped image, not the
                        // source.
                        mListener.loadAvatar(CommonUtil.getUriForFile(new File(BIG_HEAD_PATH)));
                    }
                    break;
            }
        } else {
            // A cancelled first crop on these devices is retried once after 100 ms under
            // RESULT_REQUEST_CODE_RETRY. A cancel of that retry does not match here, so there is no
            // loop.
            if (requestCode == RESULT_REQUEST_CODE && SnailBland.judgeIsLg()) {
                // The retry reuses the mCropSourceUri saved by the cancelled launch, and cropImage
                // creates a fresh output file for it.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (hasSdcard()) {
                            cropImage(mCropSourceUri, RESULT_REQUEST_CODE_RETRY);
                        } else {
                            ToastUtil.getInstance().showToastBottom(mActivity, R.string.no_sdcard);
                        }
                    }
                }, 100);
            }
        }
    }

    /**
     * 调用系统的裁剪功
     *
     * @param uri
     */
    private void cropImage(Uri uri) {
        cropImage(uri, RESULT_REQUEST_CODE);
    }

    /**
     * 调用系统的裁剪功
     *
     * @param uri
     */
    private void cropImage(Uri uri, int requestCode) {
        // A null source, such as a gallery result with no data URI, ends here without launching
        // anything.
        if (uri == null) {
            return;
        }
        // Saved before launching so that a cancelled first crop can be retried on the same image.
        mCropSourceUri = uri;
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The grants let the crop activity read the source URI and write to the output URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // 设置裁剪
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            // aspectX aspectY是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX,outputY 是剪裁图片的宽高
            intent.putExtra("outputX", CROP);
            intent.putExtra("outputY", CROP);
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
            // 创建输出文件
            File file = FileUtils.createFile(FileUtils.createTimePath(), true);
            BIG_HEAD_PATH = file.getAbsolutePath();
            Uri outputUri = CommonUtil.getUriForFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            // Putting the output URI in ClipData makes the read and write grant flags apply to it
            // as well as to the data URI.
            intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, outputUri));

            // The image is not returned in the result intent; the result handler reads it from the
            // output file instead.
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            ActivityTrans.startActivityForResultRightIn(mActivity, intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "裁剪图片失败:" + e.toString());
        }
    }

    /**
     * Returns null before any launch, the camera file after a photo launch, and the crop file
     * after a crop launch.
     */
    public String getBigHeadPath() {
        return BIG_HEAD_PATH;
    }
}
