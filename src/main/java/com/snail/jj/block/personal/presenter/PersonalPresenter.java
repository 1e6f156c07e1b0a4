/*
 * Drives the personal-info screen's edits against the server: a friend's remark, the user's mail
 * and signature, and the avatar. Each request shows a loading dialog held in mProgressDialog and,
 * on success, updates FriEntCache or FriendCache, the database and the IPersonalView. The avatar
 * path runs through onImage and then modifyImage, which arms AvatarHelper, and the host must
 * forward onActivityResult so the helper can call back with a Uri. updateGreenOfficeEmpAvatar then
 * builds thumbnail and original files on an io thread, modifyAvatar uploads them, and
 * uploadAvatarPath registers the returned path and md5 before local state is updated.
 */
package com.snail.jj.block.personal.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.snail.http.api.server.JJService;
import com.snail.http.api.server.OtherService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.PermissionHelper;
import com.snail.jj.R;
import com.snail.jj.block.contacts.pinyinsearch.util.PinyinUtil;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.block.login.util.ErrorUtil;
import com.snail.jj.block.personal.ui.fragment.IPersonalView;
import com.snail.jj.block.personal.ui.help.AvatarHelper;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.cache.FriendCache;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.db.organi.test.FriendsBean;
import com.snail.jj.event.BusProvider;
import com.snail.jj.event.ModifyPersonInfo;
import com.snail.jj.net.product.bean.BaseResultBean;
import com.snail.jj.net.product.bean.UploadAvatarResultBean;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.BitmapUtils;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.StreamUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PersonalPresenter {

    private final String TAG = getClass().getSimpleName();

    /**
     * Receives the results of each request (remark, data refresh) and supplies the user id that
     * the cache updates are keyed on.
     */
    private IPersonalView mPersonalView;
    private Context mContext;
    /**
     * Created on the first avatar change; until then onActivityResult forwards nothing.
     */
    private AvatarHelper mAvatarHelper;
    /**
     * Holds only the most recent dialog from showProgressDialog, and dismissProgress closes that
     * one.
     */
    private Dialog mProgressDialog;

    /**
     * Written on the io thread in updateGreenOfficeEmpAvatar and read back through getBigfilePath;
     * it is null before the first avatar change.
     */
    private String bigfilePath;

    public PersonalPresenter(IPersonalView view, Context context) {
        mPersonalView = view;
        mContext = context;
    }

    public String getBigfilePath() {
        return bigfilePath;
    }

    private void modifyImage(){
        if (mAvatarHelper == null) {
            mAvatarHelper = new AvatarHelper(mContext);
        }
        // The listener is reinstalled on each call; the helper's loadAvatar callback hands the
        // chosen Uri to updateGreenOfficeEmpAvatar.
        mAvatarHelper.setListener(new AvatarHelper.IAvatarListener() {
            @Override
            public void loadAvatar(Uri uri) {
                if (mAvatarHelper != null) {
                    updateGreenOfficeEmpAvatar(uri);
                }
            }
        });
        mAvatarHelper.onChangeAvatar();
    }

    /**
     * 调用图片
     */
    public void onImage() {
        // The context given to the constructor must be an Activity here, or the cast throws
        // ClassCastException.
        Activity mainActivity = (Activity) mContext;
        boolean isGranted = PermissionHelper.checkPermission(mainActivity,
                PermissionHelper.PermissionType.CAMERA,
                new PermissionHelper.OnPermissionThroughActionListener() {
                    @Override
                    public void onThroughAction() {
                        modifyImage();
                    }
                });
        // A true result starts the avatar flow at once; otherwise the listener starts it from the
        // permission callback.
        if (isGranted) {
            modifyImage();
        }
    }

    /**
     * uri 解析成bitmap 对象进行
     *
     * @param uri 系统相册或相机返回的 uri
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            // decodeStream yields null for data it cannot decode, so callers must handle a null
            // bitmap as well as the missing-file case.
            bitmap = BitmapFactory.decodeStream(mContext.getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    private void saveDataToDb(String mail, String sign) {
        // The bean carries only the current account id, mail, sign and the two status markers, and
        // the same bean feeds both the cache and the database row update.
        FriendsBean friendsBean = new FriendsBean();
        friendsBean.setSUserId(AccountUtils.getAccountName());
        friendsBean.setCMail(mail);
        friendsBean.setCSign(sign);
        // 给原始数据一个状态
        friendsBean.setSStatus("-1");
        friendsBean.setCIsFriend("-1");
        FriEntCache.getInstance().updateCache(friendsBean);
        MySqlFactory.getInstance().getFrisDbManager().updateNameMailSign(friendsBean);
        // The ModifyPersonInfo event is posted after both writes, so subscribers read the new mail
        // and sign.
        BusProvider.getInstance().post(new ModifyPersonInfo());
    }

    /**
     * 更新头像到本地
     *
     * @param avatar    头像路径
     * @param avatarMd5 头像md5
     */
    private void saveHead2Db(final String avatar, final String avatarMd5) {

        // The bean holds only the account id, avatar path and md5, and the write is handed to
        // doWriteAheadDb rather than run inline.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                FriendsBean friendsBean = new FriendsBean();
                friendsBean.setSUserId(AccountUtils.getAccountName());
                friendsBean.setSAvatar(avatar);
                friendsBean.setSAvatarMd5(avatarMd5);
                MySqlFactory.getInstance().getFrisDbManager().updateHeadImg(friendsBean);
            }
        };
        MySqlFactory.getInstance().doWriteAheadDb(runnable);
    }

    /**
     * 显示加载Dialog
     */
    private void showProgressDialog(int... resIds) {
        // With no argument, the generic loading text is shown;
        // showProgressDialog(R.string.upload_avatar) shows that string instead, and any ids after
        // the first are ignored.
        int resId = R.string.dialog_dataing;
        if (resIds != null && resIds.length > 0) {
            resId = resIds[0];
        }
        mProgressDialog = DialogManager.getInstance().createLoadingDialog(mContext, resId);
        mProgressDialog.show();
    }

    /**
     * 关闭加载Dialog
     */
    private void dismissProgress() {
        // Guards the case where no dialog has been shown yet.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 头像
        if (mAvatarHelper != null) {
            // Every result is passed on unfiltered, and the helper decides which request codes
            // belong to it.
            mAvatarHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 修改备注
     *
     * @param userId 用户id
     * @param remark 备注
     */
    public void modifyFriend(final String userId, final String remark) {

        // The progress dialog opens in onStart and closes in onCompleted or onError.
        JJService.modifyFriend(userId, remark, new ResultSubscriber<BaseResultBean>(mContext) {
            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog();
            }

            @Override
            public void onSuccess(BaseResultBean modifyFriendResultBean) {
                if (modifyFriendResultBean != null) {
                    if (BaseResultBean.RESULT_OK.equals(modifyFriendResultBean.getCode())) {
                        // The remark is stored together with its pinyin initials and full pinyin,
                        // keyed by the view's getUserId_2, so all three stored values stay in
                        // step.
                        ContentValues values = new ContentValues();
                        values.put("remark", remark);
                        values.put("first_letters", PinyinUtil.getPinYinHeadChar(remark));
                        values.put("all_letters", PinyinUtil.getPinYin(remark));
                        FriendCache.getInstance().update(mPersonalView.getUserId_2(), values);
                        mPersonalView.setRemark(remark);
                    } else {
                        // A reply with a non-OK code shows the server's codeInfo, while a null
                        // reply falls back to the generic ERROR_404 text.
                        ToastUtil.getInstance().showToastBottom(mContext, modifyFriendResultBean.getCodeInfo());
                    }
                } else {
                    ToastUtil.getInstance().showToastBottom(mContext, ErrorUtil.ERROR_404);
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                super.onError(e);
                ToastUtil.getInstance().showToastBottom(mContext, ErrorUtil.ERROR_404);
                dismissProgress();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                dismissProgress();
            }
        });
    }

    /**
     * 修改用户邮箱及签名
     *
     * @param mail    邮箱
     * @param signStr 签名
     */

    public void modifyUserEmail(final String mail, final String signStr) {
        // Passes null as the first argument and sends only the mail and signature.
        JJService.modifyUser(null, mail, signStr, new ResultSubscriber<BaseResultBean>(mContext) {
            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog();
            }

            @Override
            public void onSuccess(BaseResultBean modifyUserResultBean) {
                if (modifyUserResultBean != null) {
                    if (BaseResultBean.RESULT_OK.equals(modifyUserResultBean.getCode())) {
                        // The cache and database are written only after the server returns
                        // RESULT_OK, and the view is refreshed with true after that.
                        saveDataToDb(mail, signStr);
                        mPersonalView.updateData(true);
                    } else {
                        ToastUtil.getInstance().showToastBottom(mContext, modifyUserResultBean.getCodeInfo());
                    }
                } else {
                    ToastUtil.getInstance().showToastBottom(mContext, ErrorUtil.ERROR_404);
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                super.onError(e);
                ToastUtil.getInstance().showToastBottom(mContext, ErrorUtil.ERROR_404);
                dismissProgress();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                dismissProgress();
            }
        });
    }

    /**
     * 绿色办公室用户更改头像（同时更新头像到服务器）
     */
    public void updateGreenOfficeEmpAvatar(final Uri uri) {

        // The mapping below runs on an io thread because of subscribeOn, and its String[] of
        // thumbnail path, original path and file type is delivered on the main thread.
        Observable.just(uri).map(new Func1<Uri, String[]>() {
            @Override
            public String[] call(Uri uri) {
                String originalPath = "";
                String thumbnailPath = "";
                String fileType = "";
                // If any step throws, the entries keep their empty-string defaults, which the
                // subscriber treats as failure.
                String[] photoInfo = new String[3];
                try {
                    Bitmap mBitmap = null;
                    if (uri != null) {
                        mBitmap = decodeUriAsBitmap(uri);
                    }
                    // The full-size file is taken from the helper's path first; the decoded bitmap
                    // is only a fallback.
                    bigfilePath = mAvatarHelper.getBigHeadPath();// 大图的路径
                    Logger.i(TAG, "bigfilePath=" + bigfilePath);

                    File bigFile = new File(bigfilePath);

                    // When the helper's file has zero bytes but the Uri decoded to a bitmap, that
                    // file is deleted and bigfilePath is pointed at a new file saved from the
                    // bitmap.
                    if (mBitmap != null && StreamUtils.fileTOByte(bigFile).length == 0) {
                        Utils.removeFile(bigFile);
                        File imageFile = StreamUtils.saveBitmapFile(mBitmap);
                        bigfilePath = imageFile.getAbsolutePath();
                    }
                    // The thumbnail is built with size argument 300 from whichever full-size path
                    // was settled on above, then written to its own file.
                    byte[] bytePhoto = BitmapUtils.getImageThumbnail(bigfilePath, 300);
                    File thumbnailF = StreamUtils.saveByteToFile(bytePhoto);
                    thumbnailPath = thumbnailF.getAbsolutePath();// 缩略图的路径
                    originalPath = bigfilePath;
                    fileType = Utils.getFileFormat(bigFile.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                photoInfo[0] = thumbnailPath;
                photoInfo[1] = originalPath;
                photoInfo[2] = fileType;
                return photoInfo;
            }
        }).subscribeOn(Schedulers.io())//运行在后台子线程
                .observeOn(AndroidSchedulers.mainThread())//观察这在main线程
                .subscribe(new Action1<String[]>() {
                    @Override
                    public void call(String[] o) {
                        String thumbnailPath = o[0];
                        String originalPath = o[1];
                        String fileType = o[2];
                        // All three values must be non-empty before the upload starts; otherwise
                        // only a bare "error" toast appears.
                        if (!TextUtils.isEmpty(thumbnailPath) && !TextUtils.isEmpty(originalPath) && !TextUtils.isEmpty(fileType)) {
                            modifyAvatar(thumbnailPath, originalPath, fileType);
                        } else {
                            ToastUtil.getInstance().showToastBottom(mContext, "error");
                        }
                    }
                });
    }

    /**
     * This is a two-step upload: first the files, then, on state 0, the returned path and md5 are
     * registered through uploadAvatarPath. The dialog opened here stays up across both requests.
     * onCompleted here does not close it; the failure branches and the second request's
     * onCompleted or onError do.
     */
    private void modifyAvatar(String thumbnailPath, String originalPath, String fileType) {
        // 上传头像
        OtherService.uploadAvatarFile(AccountUtils.getAccountName(),
                new File(thumbnailPath),
                new File(originalPath),
                fileType, new ResultSubscriber<UploadAvatarResultBean>(mContext) {

                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgressDialog(R.string.upload_avatar);
                    }

                    @Override
                    public void onSuccess(UploadAvatarResultBean uploadAvatarResultBean) {
                        if (uploadAvatarResultBean != null) {
                            // Only state 0 continues to the second request, which keeps the dialog
                            // open.
                            if (uploadAvatarResultBean.getState() == 0) {
                                uploadAvatarPath(uploadAvatarResultBean.getFileUploadPath(),
                                        uploadAvatarResultBean.getFileMd5());
                            } else {
                                // Any other state ends the flow here, so the dialog is closed
                                // before the server's desc text is shown.
                                dismissProgress();
                                ToastUtil.getInstance().showToastBottom(mContext, uploadAvatarResultBean.getDesc());
                            }
                        } else {
                            dismissProgress();
                            ToastUtil.getInstance().showToastBottom(mContext, ErrorUtil.ERROR_404);
                        }
                    }

                    @Override
                    public void onError(com.tamic.novate.Throwable e) {
                        super.onError(e);
                        ToastUtil.getInstance().showToastBottom(mContext, ErrorUtil.ERROR_404);
                        dismissProgress();
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }
                });
    }

    /**
     * 更新用户头像
     *
     * @param avatarPath 头像路径
     * @param avatarMD5  头像md5
     */
    private void uploadAvatarPath(final String avatarPath, final String avatarMD5) {
        // No onStart is overridden, so no new dialog is opened and the one from modifyAvatar is
        // closed by this request's onCompleted or onError.
        JJService.modifyUserAvatar(avatarPath, avatarMD5, new ResultSubscriber<BaseResultBean>(mContext) {

            @Override
            public void onSuccess(BaseResultBean baseResultBean) {
                if (baseResultBean != null && BaseResultBean.RESULT_OK.equals(baseResultBean.getCode())) {

                    FriendsBean friendsBean = new FriendsBean();
                    // The existing record is looked up by the view's user id; when none is found,
                    // the bean starts with just that id.
                    ArrayList<EmpFriBean> empFriBeans = FriEntCache.getInstance().getFriEmpMsgById(mPersonalView.getUserId_2());
                    if (empFriBeans == null || empFriBeans.isEmpty()) {
                        friendsBean.setSUserId(mPersonalView.getUserId_2());
                    } else {
                        //  将查询的结果拷贝过来，只修改其中的头像路径和md5信息
                        friendsBean = empFriBeans.get(0).toFriendsBean();
                    }

                    friendsBean.setSAvatar(avatarPath);
                    friendsBean.setSAvatarMd5(avatarMD5);
                    // 给原始数据一个状态
                    friendsBean.setSStatus("-1");
                    friendsBean.setCIsFriend("-1");
                    FriEntCache.getInstance().updateCache(friendsBean);
                    // The cache gets the full bean, while the database row, keyed by the account
                    // name, receives only the avatar path and md5.
                    saveHead2Db(avatarPath, avatarMD5);
                    mPersonalView.updateData(false);
                } else {
                    ToastUtil.getInstance().showToastBottom(mContext, ErrorUtil.ERROR_404);
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                super.onError(e);
                ToastUtil.getInstance().showToastBottom(mContext, ErrorUtil.ERROR_404);
                dismissProgress();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                dismissProgress();
            }
        });
    }

    /**
     * 邮箱是否正确
     *
     * @param mail 邮箱
     */
    public boolean mailIsRight(String mail) {
        String mailNames[] = mail.split("@");
        return !(mailNames[0].length() < 2 || mailNames[0].length() > 50);
    }
}
