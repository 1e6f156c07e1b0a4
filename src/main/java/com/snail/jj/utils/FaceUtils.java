package com.snail.jj.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.snail.jj.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：文字 "[名称]" 与表情图片的对应，按表情面板顺序排列
 */
public class FaceUtils {
    private static final String[] NAMES = {"[微笑]", "[大笑]", "[哭]", "[害羞]", "[生气]", "[惊讶]", "[再见]", "[鼓掌]",
            "[疑问]", "[睡觉]", "[可爱]", "[流汗]", "[赞]", "[握手]", "[胜利]", "[抱拳]", "[OK]", "[爱心]", "[心碎]",
            "[玫瑰]", "[咖啡]", "[蛋糕]", "[太阳]"};
    private static final int[] IMAGES = {R.drawable.face_01, R.drawable.face_02, R.drawable.face_03, R.drawable.face_04,
            R.drawable.face_05, R.drawable.face_06, R.drawable.face_07, R.drawable.face_08, R.drawable.face_09,
            R.drawable.face_10, R.drawable.face_11, R.drawable.face_12, R.drawable.face_13, R.drawable.face_14,
            R.drawable.face_15, R.drawable.face_16, R.drawable.face_17, R.drawable.face_18, R.drawable.face_19,
            R.drawable.face_20, R.drawable.face_21, R.drawable.face_22, R.drawable.face_23};
    private static final Pattern FACE = Pattern.compile("\\[[^\\[\\]]{1,4}\\]");
    private static final FaceUtils instance = new FaceUtils();

    private final LinkedHashMap<String, Integer> faces = new LinkedHashMap<>();
    private final List<String> names = new ArrayList<>();

    private FaceUtils() {
        for (int i = 0; i < NAMES.length; i++) {
            faces.put(NAMES[i], IMAGES[i]);
            names.add(NAMES[i]);
        }
    }

    public static FaceUtils getInstace() {
        return instance;
    }

    /**
     * 表情名称到图片资源id，按面板顺序
     */
    @SuppressWarnings("unchecked")
    public <T> HashMap<String, T> getfaces() {
        return (HashMap<String, T>) faces;
    }

    /**
     * 面板中第 index 个表情的名称（不计删除按钮）
     */
    public String getImageName(int index) {
        return index >= 0 && index < names.size() ? names.get(index) : "";
    }

    public boolean isContainsFace(String content) {
        if (content == null) {
            return false;
        }
        Matcher m = FACE.matcher(content);
        while (m.find()) {
            if (faces.containsKey(m.group())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 把文本中的表情名称替换为表情图片
     */
    public SpannableString formatContent(CharSequence content, Context context) {
        SpannableString span = new SpannableString(content == null ? "" : content);
        Matcher m = FACE.matcher(span);
        while (m.find()) {
            Integer res = faces.get(m.group());
            if (res == null) {
                continue;
            }
            Drawable d = context.getResources().getDrawable(res);
            int size = (int) (20 * context.getResources().getDisplayMetrics().density);
            d.setBounds(0, 0, size, size);
            span.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
