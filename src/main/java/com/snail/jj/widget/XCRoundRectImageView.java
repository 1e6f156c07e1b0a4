/*
 * Shows a round-cornered avatar for an id: it clips every draw to a rounded rectangle and picks
 * the picture from the id. Broadcast, approval and system ids get fixed resources, and plain users
 * go to AvatarUtils. Group ids get a grid of up to nine member pictures, composed into one bitmap
 * on an io thread and delivered on the main thread. The KEY_TAG tag holds the latest id, so a
 * composed result that arrives after the view moved to another id is dropped. The width and height
 * fixed at construction set the size of the composed bitmap and of each tile.
 */
package com.snail.jj.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.snail.jj.R;
import com.snail.jj.block.chat.helper.GroupChatCacheManager;
import com.snail.jj.block.personal.ui.help.ThemeManager;
import com.snail.jj.comparator.EmpFriBeanAvatarComparator;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.utils.AvatarUtils;
import com.snail.jj.xmpp.XmppTools;
import com.snail.jj.xmpp.bean.GroupChat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class XCRoundRectImageView extends ImageView {
    /**
     * 用作id 的key
     */
    public static final int KEY_TAG = R.id.round_rect_image_key;
    /**
     * 方形的图片间隙值
     */
    private final int SPLIT = 6;
    /**
     * This side length is used when no max width is set.
     */
    private final int DEFAULT_SIZE = 300;
    /**
     * Corner radius in pixels, used for both the x and the y radius in onDraw.
     */
    private final int RADIUS = 10;
    private String id;
    private int width;
    private int height;
    /**
     * Only showBigImage sets this to true, and nothing resets it. It is passed on to AvatarUtils
     * for user avatars.
     */
    private boolean isShowBig = false;

    public XCRoundRectImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XCRoundRectImageView(Context context, @Nullable AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getMaxWidth reports Integer.MAX_VALUE when no max width is set, so the side falls back
        // to 300. Width and height are equal, so the composed group bitmap is always square.
        int hw = this.getMaxWidth() != Integer.MAX_VALUE ? this.getMaxWidth() : DEFAULT_SIZE;
        this.width = hw;
        this.height = hw;
    }

    public XCRoundRectImageView(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt from the current view size on every draw. Clipping before
        // super.onDraw keeps the drawable inside the rounded corners.
        Path clipPath = new Path();
        Rect rect = new Rect(0, 0, this.getWidth(), this.getHeight());
        RectF rectF = new RectF(rect);
        clipPath.addRoundRect(rectF, RADIUS, RADIUS, Path.Direction.CCW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }

    /**
     * 显示图片
     *
     * @param id id
     */
    public void showImage(@NonNull String id) {
        // An empty id returns without touching the tag, so a group result that is still pending
        // for the previous id can still apply.
        if (TextUtils.isEmpty(id)) {
            return;
        }

        this.id = id;
        // The tag must be set before any loading starts, because the asynchronous group result is
        // checked against it.
        this.setTag(KEY_TAG, id);
        // 默认部分图片
        if (getDrawable() == null) {
            // The placeholder is set only when nothing is shown yet, so an image already in the
            // view stays until the real one arrives.
            setImageResource(XmppTools.getInstance().isGroupChat(id) ?
                    R.drawable.p1_icon_headport_progrp :
                    R.drawable.p1_icon_headport_man);
        }
        operateId(id);
    }


    /**
     * 显示对端大图
     *
     * @param id id
     */
    public void showBigImage(@NonNull String id) {
        // 申明这个类要显示的是对端的大图,不是被缩放后的图片
        isShowBig = true;
        showImage(id);
    }

    private void operateId(String id) {
        // The checks run in order and the first match wins: broadcast, approval assistant, the
        // fixed system broadcast id, group, and otherwise a user.
        if (XmppTools.getInstance().isBrodcastByJid(id)) {
            // The broadcast icon depends on whether the current theme is the orange one.
            setImageResource(ThemeManager.getInstance().getTheme() ==
                    R.style.OrangeTheme ? R.drawable.touxiang_guangbo :
                    R.drawable.icon_guangbo);
        } else if (XmppTools.getInstance().isApprovalAssistanByJid(id)) {
            setImageResource(R.drawable.touxiang_shenpi);
        } else if ("all@broadcast.im.example".equals(id)) {
            setImageResource(R.drawable.chat_list_system_head);
        } else if (XmppTools.getInstance().isGroupChat(id)) {
            showGroupAvatar(id);
        } else {
            showUserAvatar(id);
        }
    }

    private void showGroupAvatar(String id) {
        // The blocking Glide call in map is allowed because subscribeOn moves the work to the io
        // scheduler, and observeOn brings the bitmap back to the main thread for setImageBitmap.
        Observable.just(id)
                .map(new Func1<String, Bitmap>() {
                    @Override
                    public Bitmap call(String s) {
                        List<EmpFriBean> userList = getGroupMembers(s);
                        if (userList == null || userList.isEmpty()) {
                            // A null result makes the subscriber fall back to the group
                            // placeholder.
                            return null;
                        }

                        // getGroupMembers caps the list at nine, which matches the layouts in
                        // getImageInfo.
                        int userNumber = userList.size();
                        ImageInfo[] imageInfo = getImageInfo(userNumber);
                        // RGB_565 has no alpha, so the white fill shows through the gaps between
                        // tiles.
                        Bitmap targetBit = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                        Canvas canvas = new Canvas(targetBit);
                        canvas.drawColor(Color.WHITE);
                        for (int i = 0; i < userNumber; i++) {
                            EmpFriBean user = userList.get(i);
                            String url = AvatarUtils.getUrl(user.getSAvatar(), user.getSUserid());
                            String sign = user.getSAvatarmd5();
                            if (TextUtils.isEmpty(sign)) {
                                // Without an avatar md5, the cache signature comes from the url's
                                // hash, so a changed url loads fresh.
                                sign = url.hashCode() + "";
                            }

                            int imgId = user.isMan() ? R.drawable.p1_icon_headport_man :
                                    R.drawable.p1_icon_headport_woman;
                            Bitmap bitmap = null;
                            try {
                                // get() blocks until Glide has loaded or failed. Any exception is
                                // swallowed, and a null bitmap falls back to the gendered default
                                // resource.
                                bitmap = Glide.with(getContext())
                                        .asBitmap()
                                        .load(url)
                                        .signature(new ObjectKey(sign))
                                        .placeholder(imgId)
                                        .submit()
                                        .get();
                            } catch (Exception ignore) {
                            }
                            if (bitmap == null) {
                                bitmap = BitmapFactory.decodeResource(getResources(), imgId);
                            }

                            ImageInfo info = imageInfo[i];
                            // extractThumbnail scales and centre-crops each picture to its tile's
                            // size.
                            Bitmap thumImg = ThumbnailUtils.extractThumbnail(bitmap, info.getWidth(), info.getHeight());
                            canvas.drawBitmap(thumImg, info.getX(), info.getY(), null);
                        }
                        return targetBit;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        // 检测id一致性，防止误显示为别的图片
                        if (getTag(KEY_TAG) != null && getTag(KEY_TAG).equals(id)) {
                            if (bitmap == null) {
                                setImageResource(R.drawable.p1_icon_headport_progrp);
                            } else {
                                setImageBitmap(bitmap);
                            }
                        }
                    }
                });
    }

    /**
     * Returns null when the group is not in the cache. Otherwise it returns one entry per member
     * id split on "、", sorted and cut to at most nine. String.split always yields at least one
     * element, so a cached group never produces an empty list.
     */
    public List<EmpFriBean> getGroupMembers(String id) {
        List<EmpFriBean> resultList = new ArrayList<>();
        GroupChat groupChat = GroupChatCacheManager.getInstance().get(id);
        if (groupChat == null) {
            return null;
        }
        String memString = groupChat.getMembersId();
        String[] names = memString.split("、");
        for (String name : names) {
            List<EmpFriBean> list = FriEntCache.getInstance().getFriEmpMsgById(name);
            if (list == null || list.isEmpty()) {
                // A blank bean stands in for a member missing from the cache, so the tile count
                // still matches the member count.
                resultList.add(new EmpFriBean());
            } else {
                resultList.add(list.get(0));
            }
        }

        // 展示不能超过九张，按照是否有头像排序后展示
        Collections.sort(resultList, new EmpFriBeanAvatarComparator());
        if (resultList.size() > 9) {
            // subList keeps only the first nine entries after sorting.
            resultList = resultList.subList(0, 9);
        }

        return resultList;
    }

    private void showUserAvatar(String id) {
        // isShowBig is passed through so AvatarUtils can choose the full-size image.
        AvatarUtils.showUserAvatar(id, this, isShowBig);
    }


    /**
     * Holds one tile's top-left position in the composed bitmap and its square size in pixels.
     */
    class ImageInfo {
        public ImageInfo() {

        }

        private float x;
        private float y;
        private int width;
        private int height;

        public ImageInfo(float x, float y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    /*
        计算按照九宫格图片放置时的图片位置信息
     */
    private ImageInfo[] getImageInfo(int userNumber) {
        ImageInfo[] imageInfo = new ImageInfo[userNumber];
        // 计算每一张图片的x，y坐标
        switch (userNumber) {
            case 1:
                // One member gives a single 240 tile at (30,30), centred.
                float padding = (int) (this.width * 0.8);
                int per = (int) ((this.width - padding) / 2);
                imageInfo[0] = new ImageInfo(per, per, (int) padding, (int) padding);
                break;
            case 2:
                // Two members give per 147 and y 76, so two tiles side by side at x 0 and 153,
                // centred vertically.
                per = (this.width - SPLIT) / 2;
                float y = (this.width - per) / 2;
                imageInfo[0] = new ImageInfo(0, y, per, per);
                imageInfo[1] = new ImageInfo(per + SPLIT, y, per, per);
                break;
            case 3:
                // The arguments are passed as (y, x) here, so y is the horizontal offset of the
                // top tile. per 144, y 78, x 3 put one tile at (78,3) and two at (3,150) and
                // (150,150).
                per = (this.width - 2 * SPLIT) / 2;
                y = (this.width - per) / 2;
                float x = (this.width - per * 2 - SPLIT) / 2;
                imageInfo[0] = new ImageInfo(y, x, per, per);
                imageInfo[1] = new ImageInfo(x, per + SPLIT + x, per, per);
                imageInfo[2] = new ImageInfo(per + SPLIT + x, per + SPLIT + x, per, per);
                break;
            case 4:
                per = (this.width - SPLIT) / 2;
                imageInfo[0] = new ImageInfo(0, 0, per, per);
                imageInfo[1] = new ImageInfo(per + SPLIT, 0, per, per);
                imageInfo[2] = new ImageInfo(0, per + SPLIT, per, per);
                imageInfo[3] = new ImageInfo(per + SPLIT, per + SPLIT, per, per);
                break;
            case 5:
                // Five members give per 96, y 51 and x 153: two tiles at (51,51) and (153,51),
                // then three at y 153 with x 0, 102 and 204.
                per = (this.width - 2 * SPLIT) / 3;
                y = (this.width - per * 2 - SPLIT) / 2;
                x = y + per + SPLIT;
                imageInfo[0] = new ImageInfo(y, y, per, per);
                imageInfo[1] = new ImageInfo(x, y, per, per);
                imageInfo[2] = new ImageInfo(0, x, per, per);
                imageInfo[3] = new ImageInfo(per + SPLIT, x, per, per);
                imageInfo[4] = new ImageInfo(per * 2 + SPLIT * 2, x, per, per);
                break;
            case 6:
                // Six members give per 96 and x 51, then two rows of three at y 51 and 153.
                per = (this.width - 2 * SPLIT) / 3;
                x = (this.width - per * 2 - SPLIT) / 2;
                imageInfo[0] = new ImageInfo(0, x, per, per);
                imageInfo[1] = new ImageInfo(per + SPLIT, x, per, per);
                imageInfo[2] = new ImageInfo(per * 2 + SPLIT * 2, x, per, per);
                imageInfo[3] = new ImageInfo(0, x + per + SPLIT, per, per);
                imageInfo[4] = new ImageInfo(per + SPLIT, x + per + SPLIT, per, per);
                imageInfo[5] = new ImageInfo(per * 2 + SPLIT * 2, x + per + SPLIT, per, per);
                break;
            case 7:
                // Seven members give x 99, so one tile at (99,0) and then rows of three at y 102
                // and 204.
                per = (this.width - 2 * SPLIT) / 3;
                x = (this.width - per - SPLIT) / 2;
                imageInfo[0] = new ImageInfo(x, 0, per, per);
                imageInfo[1] = new ImageInfo(0, per + SPLIT, per, per);
                imageInfo[2] = new ImageInfo(per + SPLIT, per + SPLIT, per, per);
                imageInfo[3] = new ImageInfo(per * 2 + SPLIT * 2, per + SPLIT, per, per);
                imageInfo[4] = new ImageInfo(0, per * 2 + SPLIT * 2, per, per);
                imageInfo[5] = new ImageInfo(per + SPLIT, per * 2 + SPLIT * 2, per, per);
                imageInfo[6] = new ImageInfo(per * 2 + SPLIT * 2, per * 2 + SPLIT * 2, per, per);
                break;
            case 8:
                // Eight members give x 51 and y 102: two tiles at (51,0) and (153,0), then rows of
                // three at y 102 and 204.
                per = (this.width - 2 * SPLIT) / 3;
                x = (this.width - per * 2 - SPLIT) / 2;
                y = per + SPLIT;
                imageInfo[0] = new ImageInfo(x, 0, per, per);
                imageInfo[1] = new ImageInfo(x + y, 0, per, per);
                imageInfo[2] = new ImageInfo(0, y, per, per);
                imageInfo[3] = new ImageInfo(per + SPLIT, y, per, per);
                imageInfo[4] = new ImageInfo(per * 2 + SPLIT * 2, y, per, per);
                imageInfo[5] = new ImageInfo(0, per * 2 + SPLIT * 2, per, per);
                imageInfo[6] = new ImageInfo(per + SPLIT, per * 2 + SPLIT * 2, per, per);
                imageInfo[7] = new ImageInfo(per * 2 + SPLIT * 2, per * 2 + SPLIT * 2, per, per);
                break;
            case 9:
                // Nine members give a full 3 by 3 grid at offsets 0, 102 and 204. Each tile is 96
                // wide, so the last column ends at 300.
                per = (this.width - 2 * SPLIT) / 3;
                imageInfo[0] = new ImageInfo(0, 0, per, per);
                imageInfo[1] = new ImageInfo(per + SPLIT, 0, per, per);
                imageInfo[2] = new ImageInfo(per * 2 + SPLIT * 2, 0, per, per);
                imageInfo[3] = new ImageInfo(0, per + SPLIT, per, per);
                imageInfo[4] = new ImageInfo(per + SPLIT, per + SPLIT, per, per);
                imageInfo[5] = new ImageInfo(per * 2 + SPLIT * 2, per + SPLIT, per, per);
                imageInfo[6] = new ImageInfo(0, per * 2 + SPLIT * 2, per, per);
                imageInfo[7] = new ImageInfo(per + SPLIT, per * 2 + SPLIT * 2, per, per);
                imageInfo[8] = new ImageInfo(per * 2 + SPLIT * 2, per * 2 + SPLIT * 2, per, per);
                break;
            default:
                // This is the same layout as one member, but only slot 0 is filled.
                padding = (int) (this.width * 0.8);
                per = (int) ((this.width - padding) / 2);
                imageInfo[0] = new ImageInfo(per, per, (int) padding, (int) padding);
                break;

        }
        return imageInfo;
    }
}
