/*
 * Builds a paged emoji keyboard from the face map in FaceUtils and edits a bound EditText when a
 * cell is tapped. getFaceViewList turns the map into a flat list in which each page holds 23 emoji
 * followed by one delete cell. init creates one six-column GridView per 24-item page inside the
 * ScrollLayout and binds the page indicator to it. Taps map a page and position back to a face
 * index for onEmojiClick, or go to onKeyDel for delete cells. setEditText must be called before
 * any tap, because both paths use mEtContent.
 */
package com.snail.jj.widget.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.snail.jj.R;
import com.snail.jj.block.chat.ui.ChatGvFaceAdapter;
import com.snail.jj.utils.FaceUtils;
import com.snail.jj.widget.PageControlView;
import com.snail.jj.widget.ScrollLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 表情列表
 */
public class EmojiView extends LinearLayout {

    static final String TAG = "EmojiView";

    private ScrollLayout sl_emoji_body;
    private PageControlView pcv_face_control;
    public static final int NUM_COLUMNS = 6;

    private EditText mEtContent;
    /**
     * Flat item list shared with every page adapter; the click listener also compares positions
     * against its size to find the last delete cell.
     */
    private ArrayList<HashMap<String, Object>> emojiImageItems;

    public void setEditText(EditText editText) {
        this.mEtContent = editText;
    }

    public EmojiView(Context context) {
        super(context);
        init(context);
    }

    public EmojiView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmojiView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        // Once the list has been built, later calls return without inflating again.
        if (emojiImageItems != null) {
            return;
        }
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_emoji, this);
        sl_emoji_body = rootView.findViewById(R.id.sl_face_body);
        pcv_face_control = rootView.findViewById(R.id.pcv_face_control);

        emojiImageItems = getFaceViewList();

        // Example with 50 emoji: delete cells are added after the 23rd and the 46th, and one more
        // at the end, giving 53 items; ceil(53 / 24) = 3 pages of 24, 24 and 5 items.
        int count = (int) Math.ceil(emojiImageItems.size() / (double) (APP_PAGE_SIZE + 1));
        for (int page = 0; page < count; page++) {
            GridView gv = new GridView(context);
            gv.setAdapter(new ChatGvFaceAdapter(context, emojiImageItems, page));
            gv.setNumColumns(NUM_COLUMNS);
            gv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            gv.setOnItemClickListener(new EmojiItemClickListener(page));
            sl_emoji_body.addView(gv);
        }

        pcv_face_control.bindScrollViewGroup(sl_emoji_body);
    }

    /**
     * 每页的表情数，另加一个删除图标
     */
    private static final int APP_PAGE_SIZE = 23;

    public ArrayList<HashMap<String, Object>> getFaceViewList() {
        // A null map gives an empty list, so init creates no pages.
        HashMap<String, Object> emojiMap = FaceUtils.getInstace().getfaces();
        ArrayList<HashMap<String, Object>> appItems = new ArrayList<HashMap<String, Object>>();
        if (null == emojiMap) {
            return appItems;
        }
        int _pos = 0;
        HashMap<String, Object> item;

        Iterator<Map.Entry<String, Object>> it = emojiMap.entrySet().iterator();
        //加一个删除图标
        HashMap<String, Object> del = new HashMap<String, Object>();
        // This one map object is added to the list as every delete cell.
        del.put("itemImage", R.drawable.expression_del);
        del.put("itemText", "");

        while (it.hasNext()) {
            item = new HashMap<String, Object>();
            Map.Entry<String, Object> entry = it.next();
            Object object = entry.getValue();//存放的整型 表情图标地址
            item.put("itemImage", object);
            item.put("itemText", entry.getKey());
            appItems.add(item);
            _pos++;

            if (_pos % APP_PAGE_SIZE == 0) {//每23个表情加一个删除图标
                appItems.add(del);
            }
        }

        // Adds a delete cell to a final partial page. When the emoji count is a multiple of 23,
        // the loop has already added it and the size is a multiple of 24. An empty map adds
        // nothing.
        if (appItems.size() % (APP_PAGE_SIZE + 1) != 0) {
            appItems.add(del);
        }
        return appItems;
    }


    /**
     * @description 表情/图片 项的点击监听
     */
    private class EmojiItemClickListener implements AdapterView.OnItemClickListener {
        private int currentIndex;

        /**
         * @param currentIndex 表情/图片 页数
         */
        private EmojiItemClickListener(int currentIndex) {
            this.currentIndex = currentIndex;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //点在删除按钮上
            if (APP_PAGE_SIZE == position || currentIndex * (APP_PAGE_SIZE + 1) + position + 1 == emojiImageItems.size()) {
                onKeyDel(true);
                return;
            }
            // The face index counts emoji only and skips delete cells; for example, page 1 at
            // position 5 gives 23 × 1 + 5 = 28.
            String imageName = FaceUtils.getInstace().getImageName(currentIndex * APP_PAGE_SIZE + position);
            //更新输入框
            onEmojiClick(imageName);
        }

    }

    private void onEmojiClick(String imageName) {
        // Inserts at the cursor only when it lies strictly inside the text; a cursor at 0 or at
        // the end appends the emoji name to the end.
        int index = mEtContent.getSelectionStart();
        String original = mEtContent.getText().toString();
        String nextText;
        if (index > 0 && index < original.length()) {
            nextText = original.substring(0, index) + imageName + original.substring(index);
        } else {
            nextText = original + imageName;
        }
        // The whole text is run through FaceUtils.formatContent and set again, not only the
        // inserted name.
        mEtContent.setText(FaceUtils.getInstace().formatContent(nextText, getContext()));
        mEtContent.setSelection(index + imageName.length());// 光标移至插入的表情之后

    }

    /**
     * 响应键盘退格按钮
     *
     * @param runLastChar：是否需要删除一个字符
     * @return 是否删除了内容
     */
    private boolean onKeyDel(boolean runLastChar) {
        // Deletes one whole bracketed emoji when the character before the cursor is ']'. For
        // example, "hi[smile]" with the cursor at 9 finds '[' at 2 and deletes 2–9, leaving "hi".
        // A ']' with no '[' before it deletes nothing and returns false, and a cursor at 0 also
        // returns false.
        int currentIndex = mEtContent.getSelectionStart();
        if (currentIndex > 0) {
            String content = mEtContent.getText().toString();
            String toCurrent = content.substring(0, currentIndex);
            String itemAtCurrent = String.valueOf(content.charAt(currentIndex - 1));

            //如果最后是"]"则向左查找"["
            if ("]".equals(itemAtCurrent)) {
                int leftTagIndex = toCurrent.lastIndexOf("[");
                if (leftTagIndex != -1) {
                    mEtContent.getEditableText().delete(leftTagIndex, currentIndex);
                    return true;
                }
            } else if (runLastChar) {//如果最后一个字符不是"]",如果runLastChar 则删除光标之前的一个字符
                mEtContent.getEditableText().delete(currentIndex - 1, currentIndex);
                return true;
            }

        }
        return false;
    }
}
