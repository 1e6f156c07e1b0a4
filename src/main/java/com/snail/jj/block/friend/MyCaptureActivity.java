/*
 * Shows the signed-in account's profile card and a QR code for it. onCreate sets the layout and
 * action bar, then init binds the views, fills them from the friend cache entry for the account
 * name, and encodes "userid:" plus that name into a QR bitmap in the image view. addLogo is a
 * separate static helper that draws a scaled logo over a QR bitmap into a new bitmap.
 */
package com.snail.jj.block.friend;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.snail.jj.R;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Utils;
import com.snail.jj.widget.XCRoundRectImageView;
import com.snail.jj.widget.fonts.FontTextView;

import java.util.ArrayList;
import java.util.Hashtable;

public class MyCaptureActivity extends BaseFragmentActivity {

    private ImageView iv_my_capture;
    //圆角头像
    private XCRoundRectImageView mCircularImageView_Avatar;
    // 呢称
    private TextView mTextView_account;
    // 性别
    private ImageView mImageView_sex;

    private FontTextView personal_hint;

    /**
     * Pixel size of the QR image, computed once per instance from 200 through Utils.dip2px;
     * createQRImage uses both values for encoding, for the buffer size and row stride, and for the
     * bitmap.
     */
    private int QR_WIDTH = Utils.dip2px(200);
    private int QR_HEIGHT = Utils.dip2px(200);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_capture);
        initActionbar();
        init();
    }

    private void initActionbar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarMenuText("");
        setActionbarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setActionbarTitle(getString(R.string.my_capture));
    }

    /**
     * initView must run first, because initData and createQRImage write into the view fields it
     * assigns, and those fields are null before it runs.
     */
    private void init() {
        initView();
        initData();
        createQRImage("userid:" + AccountUtils.getAccountName());
    }

    /**
     * Looks up cache entries by the account name and uses only the first one. When the list is
     * null or empty, no view is touched and the layout's own defaults remain.
     */
    private void initData() {
        ArrayList<EmpFriBean> empFriBeanList = FriEntCache.getInstance().getFriEmpMsgById(AccountUtils.getAccountName());
        if(empFriBeanList != null && !empFriBeanList.isEmpty()){
            // The sex icon is made INVISIBLE, which still keeps its space, when the sex text is
            // empty. Otherwise isMan picks the male icon, and every other value shows the female
            // one. An empty signature falls back to the person_sign_default string.
            EmpFriBean empFriBean = empFriBeanList.get(0);
            //设置头像
            mCircularImageView_Avatar.showBigImage(empFriBean.getSUserid());
            //设置呢称
            mTextView_account.setText(empFriBean.getSName());
            //设置性别
            mImageView_sex.setVisibility(TextUtils.isEmpty(empFriBean.getSSex()) ? View.INVISIBLE : View.VISIBLE);
            //设置性别图标
            mImageView_sex.setImageResource(empFriBean.isMan() ? R.drawable.p3_icon_personal_male : R.drawable.p3_icon_personal_female);
            //签名 CSign
            personal_hint.setText(TextUtils.isEmpty(empFriBean.getCSign()) ? getString(R.string.person_sign_default):empFriBean.getCSign());

        }
    }

    private void initView() {
        iv_my_capture = (ImageView) findViewById(R.id.iv_my_capture);
        mCircularImageView_Avatar = (XCRoundRectImageView) findViewById(R.id.personal_img);
        mTextView_account = (TextView) findViewById(R.id.personal_username);
        mImageView_sex = (ImageView) findViewById(R.id.personal_sex);
        personal_hint = (FontTextView) findViewById(R.id.personal_hint);
    }

    /**
     * Encodes the text as a QR code and shows it in iv_my_capture. Null or empty text returns at
     * once, leaving the image view as it was. A WriterException from encoding is printed and
     * likewise leaves it unchanged.
     */
    public void createQRImage(String url) {
        try {
            if (url == null || "".equals(url) || url.length() < 1) {
                return;
            }
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");  //内容所使用编码
            // The writer is asked for a matrix of exactly QR_WIDTH by QR_HEIGHT, so the loops
            // below can read every (x, y) in that range.
            BitMatrix bitMatrix = new QRCodeWriter().encode(url,
                    BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
            //图像数据转换，使用了矩阵转换
            int[] pixels = new int[QR_WIDTH *QR_HEIGHT];
            // Fills the buffer row by row at index y * QR_WIDTH + x, so with a width of 600 the
            // module at x = 2, y = 1 lands at 602. Set modules become opaque black and unset ones
            // opaque white.
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (bitMatrix.get(x, y )) {
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
                    Bitmap.Config.ARGB_8888);
            // Offset 0 and stride QR_WIDTH match the row-major layout built above.
            bitmap.setPixels(pixels, 0, QR_WIDTH , 0, 0, QR_WIDTH,QR_HEIGHT );
            iv_my_capture.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * 给二维码图片添加头像
     */
    private static Bitmap addLogo(Bitmap src, Bitmap logo) {
        // A null or zero-sized source yields null. A null or zero-sized logo returns the source
        // bitmap itself, not a new one.
        if (src == null) {
            return null;
        }

        if (logo == null) {
            return src;
        }

        //获取图片的宽高
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();

        if (srcWidth == 0 || srcHeight == 0) {
            return null;
        }

        if (logoWidth == 0 || logoHeight == 0) {
            return src;
        }

        //logo大小为二维码整体大小的1/5
        float scaleFactor = srcWidth * 1.0f / 5 / logoWidth;
        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(src, 0, 0, null);
            // The QR is drawn first and unscaled, so it sits beneath the logo. The scale then
            // pivots on the corner (srcWidth, srcHeight), and the logo offsets, computed from
            // unscaled sizes, pass through that transform.
            canvas.scale(scaleFactor, scaleFactor, srcWidth, srcHeight);
            canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2, (srcHeight - logoHeight) / 2, null);

            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            // Any drawing failure discards the partly drawn bitmap, and the method returns null.
            bitmap = null;
            e.getStackTrace();
        }

        return bitmap;
    }
}
