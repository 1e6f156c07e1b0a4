/*
 * Turns stored avatar paths into full URLs and loads avatars into ImageViews with Glide; it also
 * opens the gallery screen for one contact's avatar. showUserAvatar looks up the contact in
 * FriEntCache on an IO thread. Back on the main thread it picks a placeholder, resolves the URL
 * through getUrl and loads it under a cache signature built from the avatar MD5 or the URL hash. A
 * view tag holding the user id is written before the lookup and checked in every later callback,
 * so a view reused for another user never shows a stale result.
 */
package com.snail.jj.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.snail.jj.R;
import com.snail.jj.base.AppUrl;
import com.snail.jj.block.chat.ui.ImageGalleryActivity;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.xmpp.XmppTools;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AvatarUtils {
    /**
     * 根据传入url 来获取头像的全部路径
     *
     * @param avatar url
     *
     */

    public static String getUrl(String avatar, String jid) {
        // Empty input yields an empty URL.
        String avatarUrl = "";
        if (TextUtils.isEmpty(avatar)) {
            return avatarUrl;
        }
        // Absolute URLs are detected case-insensitively and returned unchanged.
        if (avatar.toLowerCase().startsWith("http")) {
            avatarUrl = avatar;
        } else {
            // For relative paths, ones starting with /avatar/ always go through
            // AppUrl.getDownloadUrl; others are prefixed with getBaseUrlMgr() for ids that
            // isServeChatByJid accepts and with getBaseUrlOrg() otherwise. Example: "img/a.png"
            // for an ordinary id becomes getBaseUrlOrg() + "img/a.png".
            if (XmppTools.getInstance().isServeChatByJid(jid)) {
                boolean isHttp = avatar.startsWith("http");
                if (!isHttp) {
                    boolean isHeadPic = avatar.startsWith("/avatar/");
                    if (isHeadPic) {
                        avatarUrl = AppUrl.getDownloadUrl(avatar);
                    } else {
                        avatarUrl = AppUrl.getBaseUrlMgr().concat(avatar);
                    }
                } else {
                    avatarUrl = avatar;
                }
            } else {
                boolean isHeadPic = avatar.startsWith("/avatar/");
                if (isHeadPic) {
                    avatarUrl = AppUrl.getDownloadUrl(avatar);
                } else {
                    avatarUrl = AppUrl.getBaseUrlOrg() + avatar;
                }
            }
        }
        return avatarUrl;
    }

    /**
     * 显示蜗牛号中名片   头像 进行设置
     *
     * @param avatarUrl url
     * @param imageView view
     */

    public static void showSnailBarAvatar(String avatarUrl, int sex, ImageView imageView) {
        // A null view makes the call a no-op.
        if (imageView == null) {
            return;
        }
        // sex 2 picks the female icon and 1 the male icon as placeholder; any other value keeps
        // the loading picture.
        int resId = R.drawable.default_pic_loading;
        if (2 == sex) {
            resId = R.drawable.p1_icon_headport_woman;
        } else if (1 == sex) {
            resId = R.drawable.p1_icon_headport_man;
        }
        Glide.with(imageView.getContext())
                .load(avatarUrl)
                .placeholder(resId)
                .into(imageView);
    }

    /**
     * The gallery gets a one-item list with the resolved URL; the modify extra is added only when
     * the contact's id equals the signed-in account name.
     */
    public static void browseAvatar(Context mContext, EmpFriBean data) {
        String jid = data.getSUserid();
        String path = AvatarUtils.getUrl(data.getSAvatar(), jid);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        Intent it = new Intent(mContext, ImageGalleryActivity.class);
        it.putExtra("key_pic_file_path", path);
        if (jid.equals(AccountUtils.getAccountName())) { // 用户自身
            it.putExtra("key_modify_avatar", jid);
        }
        String md5 = data.getSAvatarmd5();
        // A missing MD5 is sent as "-1".
        it.putExtra("key_pic_file_path_md5", TextUtils.isEmpty(md5) ? "-1" : md5);
        it.putStringArrayListExtra("key_pic_file_path_list", paths);
        mContext.startActivity(it);
    }

    /**
     * isFull 是否采用大一些的头像设置
     * @param userId
     * @param imageView
     * @param isFull
     */
    public static void showUserAvatar(final String userId, final ImageView imageView, final boolean isFull) {
        // The tag is written synchronously before the async lookup, so a later call for another
        // user on the same view replaces it and makes this call's callbacks drop their results.
        imageView.setTag(R.id.round_rect_image_key, userId);
        Observable.just(userId).map(new Func1<String, EmpFriBean>() {
            @Override
            public EmpFriBean call(String s) {
                // Returns null when the cache has no entry. The subscriber then uses the defaults
                // below: an empty URL and the male placeholder.
                ArrayList<EmpFriBean> empFriBeanList = FriEntCache.getInstance().getFriEmpMsgById(s);
                if (null != empFriBeanList && !empFriBeanList.isEmpty()) {
                    return empFriBeanList.get(0);
                }
                return null;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<EmpFriBean>() {
                    @Override
                    public void call(EmpFriBean empFriBean) {
                        // Example: a recycled row is bound to user A and then to B; A's lookup,
                        // finishing after B's tag was set, fails this check and is ignored.
                        if (imageView.getTag(R.id.round_rect_image_key) != null &&
                                imageView.getTag(R.id.round_rect_image_key).equals(userId)) {
                            // Glide rejects loads for a destroyed Activity, so those are skipped.
                            if (imageView == null || imageView.getContext() == null ||
                                    (imageView.getContext() instanceof Activity && ((Activity) imageView.getContext()).isDestroyed())) {
                                return;
                            }
                            String str = "";
                            String md5 = null;
                            int resId = R.drawable.p1_icon_headport_man;
                            if (null != empFriBean) {
                                str = getUrl(empFriBean.getSAvatar(), userId);
                                md5 = empFriBean.getSAvatarmd5();
                                // Two fixed ids get dedicated assistant drawables, ids that
                                // isServeChatByJid accepts get the service icon, and all others
                                // get a gender icon; isFull swaps in the larger personal-avatar
                                // drawables.
                                if ("s_f84d705ae09f475d9343623e350fef42".equals(userId)) {
                                    resId = R.drawable.conference_assistant;
                                } else if ("s_0053500ca2df48e29c9464044a37f2ba".equals(userId)) {
                                    resId = R.drawable.calendar_assistant;
                                } else if (XmppTools.getInstance().isServeChatByJid(userId)) {
                                    resId = R.drawable.chat_list_system_serve;
                                } else if (empFriBean.isMan()) {
                                    resId = isFull? R.drawable.p3_icon_personal_avatar_male: R.drawable.p1_icon_headport_man;
                                } else {
                                    resId = isFull? R.drawable.p3_icon_personal_avatar_female: R.drawable.p1_icon_headport_woman;
                                }
                            }
                            // The signature keys Glide's cache: the MD5 when present, else the
                            // URL's hash, so a changed avatar is fetched again. Example: with no
                            // cache entry the URL is "" and the signature "0".
                            String signature;
                            if (TextUtils.isEmpty(md5)) {
                                signature = str.hashCode() + "";
                            } else {
                                signature = md5;
                            }
                            // A custom target is used instead of into(imageView) so that each load
                            // stage rechecks the tag before touching the view.
                            Glide.with((imageView.getContext()))
                                    .load(str)
                                    .signature(new ObjectKey(signature))
                                    .placeholder(resId)
                                    .into(new CustomTarget<Drawable>() {

                                        @Override
                                        public void onLoadStarted(@Nullable Drawable placeholder) {
                                            super.onLoadStarted(placeholder);
                                            if (imageView.getTag(R.id.round_rect_image_key) != null &&
                                                    imageView.getTag(R.id.round_rect_image_key).equals(userId)) {
                                                imageView.setImageDrawable(placeholder);
                                            }
                                        }

                                        @Override
                                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                            if (imageView.getTag(R.id.round_rect_image_key) != null &&
                                                    imageView.getTag(R.id.round_rect_image_key).equals(userId)) {
                                                imageView.setImageDrawable(resource);
                                            }
                                        }

                                        // Nothing happens on clear, so the view keeps its last
                                        // drawable.
                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {

                                        }

                                        @Override
                                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                            super.onLoadFailed(errorDrawable);
                                            if (imageView.getTag(R.id.round_rect_image_key) != null &&
                                                    imageView.getTag(R.id.round_rect_image_key).equals(userId)) {
                                                imageView.setImageDrawable(errorDrawable);
                                            }
                                        }
                                    });
                        }
                    }
                });
    }



}
