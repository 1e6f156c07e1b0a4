/*
 * Backs the editable list of a forum post or reply, where each BarAttachBean row is either a text
 * block or a picture with a caption. addItems, draftItems and delItems change mMessage and the
 * picture count, and getView rebuilds every row from scratch. Per-row touch and text listeners
 * write edits straight back into the beans and remember which row was touched last, so focus comes
 * back after a redraw. Picture rows are checked by file size as they are bound, and isPicOk then
 * reports whether any row was flagged. When a reply target is given, a summary of the quoted
 * floor's first message is shown above row 0.
 */
package com.snail.jj.block.snailbar;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.snail.jj.R;
import com.snail.jj.block.snailbar.bean.BarAttachBean;
import com.snail.jj.block.snailbar.bean.BarDetailItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发帖内容编辑 Adapter
 */
public class BarWriteAdapter extends BaseAdapter {

    /**
     * Rows are edited in place: the text watchers write into these beans, so the list holds the
     * live post content that getMessages hands out.
     */
    public List<BarAttachBean> mMessage = new ArrayList<>();
    /**
     * 根据触摸确定当前 ListView 获取焦点的 item
     */
    private int mFocusIndex = -1;
    /**
     * 已添加图片数量
     */
    private int mPicNum = 0;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * 回复楼层item
     */
    private BarDetailItem.MainBean.ListBean mReplyItem;

    /**
     * replyItem may be null; initView only shows the quoted-floor header when it is not.
     */
    public BarWriteAdapter(Context context, BarDetailItem.MainBean.ListBean replyItem) {
        super();
        this.mContext = context;
        this.mReplyItem = replyItem;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    public List<BarAttachBean> getMessages() {
        return mMessage;
    }

    /**
     * Every element of msgs is counted toward mPicNum, whatever its type. An empty bean is always
     * appended after them, even when msgs is null or empty, so the list ends with a fresh row to
     * type into.
     */
    public void addItems(List<BarAttachBean> msgs) {
        if (msgs != null && !msgs.isEmpty()) {
            int num = msgs.size();
            mPicNum += num;
            mMessage.addAll(msgs);
        }
        mMessage.add(new BarAttachBean());
        notifyDataSetChanged();
    }

    /**
     * 草稿箱
     *
     * @param msgs 内容的 Item
     */
    public void draftItems(List<BarAttachBean> msgs) {
        // A null or empty list leaves the current rows as they are but still refreshes. Otherwise
        // the rows are replaced and mPicNum is recounted from the type 2 entries.
        if (msgs != null && !msgs.isEmpty()) {
            mMessage.clear();
            mPicNum = 0;
            for (BarAttachBean bab : msgs) {
                if (bab.type == 2) {
                    mPicNum++;
                }
            }
            mMessage.addAll(msgs);
        }
        notifyDataSetChanged();
    }

    /**
     * 返回可添加图片数量
     */
    public int getmPicNum() {
        // The limit is nine pictures, clamped at zero: 7 added gives 2, and 11 added gives 0
        // rather than -2.
        return Math.max(0, 9 - mPicNum);
    }

    public void delItems(int position) {
        // Only the upper bound is checked. A picture row also gives back one slot of the picture
        // count before it is removed.
        if (position < getCount()) {
            if (2 == getItem(position).type) {
                mPicNum--;
            }
            mMessage.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mMessage.size();
    }

    @Override
    public BarAttachBean getItem(int position) {
        return mMessage.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled view is only an outer LinearLayout. Its children are dropped and a new item
        // layout is inflated each time, so the listeners attached below belong to fresh EditTexts
        // and never pile up across rebinds.
        if (convertView == null) {
            convertView = new LinearLayout(mContext);
        } else {
            ((LinearLayout) convertView).removeAllViews();
        }
        View itemView = mLayoutInflater.inflate(R.layout.bar_write_item, null);
        ImageView ivImg = (ImageView) itemView.findViewById(R.id.iv_img);
        EditText etImg = (EditText) itemView.findViewById(R.id.et_img);
        EditText etContent = (EditText) itemView.findViewById(R.id.et_content);
        TextView tvReply = (TextView) itemView.findViewById(R.id.tv_reply);
        ImageView ivDel = (ImageView) itemView.findViewById(R.id.iv_del);
        ((LinearLayout) convertView).addView(itemView);

        //如果控件获得焦点，则根据触摸切换
        etImg.setOnTouchListener(new MyTouchListener(position));
        etContent.setOnTouchListener(new MyTouchListener(position));
        //text 改变监听
        etImg.addTextChangedListener(new MyTextWatcher(position));
        // Both fields share one watcher type, which writes to content for type 1 rows and to desc
        // for all others. Setting text further down also fires these watchers.
        etContent.addTextChangedListener(new MyTextWatcher(position));

        // Row 0 gets its own hint and cannot be deleted, so the post always keeps its first block.
        etContent.setHint(position == 0 ?
                R.string.bar_write_content10 : R.string.bar_write_content);
        ivDel.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        //删除 item
        ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is captured per binding, so each delete button removes the row it was
                // drawn for.
                delItems(position);
            }
        });

        //初始化内容 view
        initView(etContent, tvReply, position);

        // Focus is cleared first, so that only the row recorded by the touch listener gets it back
        // below.
        etImg.clearFocus();
        etContent.clearFocus();
        if (2 == getItem(position).type) {
            ivImg.setVisibility(View.VISIBLE);
            etImg.setVisibility(View.VISIBLE);
            etContent.setVisibility(View.GONE);
            // content holds a local image path. Files over 2 MiB (2,097,152 bytes) or of length 0
            // are shown in red and get picSizeOK false. Otherwise the caption is shown and
            // picSizeOK becomes true.
            File file = new File(getItem(position).content);
            Glide.with(mContext).load(file).into(ivImg);
            //根据图片文件大小控制图片 EditText 显示
            if (file.length() > 1024 * 1024 * 2) {
                etImg.setText(R.string.bar_write_subject_size_max);
                etImg.setTextColor(mContext.getResources().getColor(R.color.red));
                getItem(position).picSizeOK = false;
            } else if (file.length() <= 0) {
                etImg.setText(R.string.bar_write_subject_size_min);
                etImg.setTextColor(mContext.getResources().getColor(R.color.red));
                getItem(position).picSizeOK = false;
            } else {
                etImg.setText(getItem(position).desc);
                etImg.setTextColor(mContext.getResources().
                        getColor(R.color.voice_dlg_button_txt_color));
                getItem(position).picSizeOK = true;
            }
        } else {
            ivImg.setVisibility(View.GONE);
            etImg.setVisibility(View.GONE);
            etContent.setVisibility(View.VISIBLE);
            etContent.setText(getItem(position).content);
        }
        //根据触摸确定焦点位置
        if (mFocusIndex != -1 && mFocusIndex == position) {
            // Picture rows focus their caption field and other rows their text field, matching
            // which field is visible.
            if (2 == getItem(position).type) {
                etImg.requestFocus();
            } else {
                etContent.requestFocus();
            }
        }

        return convertView;

    }

    /**
     * 检查图片是否符合条件
     */
    public boolean isPicOk() {
        // Returns false as soon as any row has picSizeOK false. Picture rows only get this flag
        // set here once getView has bound them.
        for (BarAttachBean bab : mMessage) {
            if (bab.picSizeOK == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * 初始化内容 view
     */
    private void initView(EditText etContent, TextView tvReply, int position) {
        // Row 0 with a reply target uses the larger 41dp top padding, which leaves room for the
        // tvReply header drawn over the text field.
        int paddingw = mContext.getResources().getDimensionPixelOffset(R.dimen.bar_write_9dp);
        int paddingh = mContext.getResources().getDimensionPixelOffset(R.dimen.bar_write_11dp);
        int paddingTop = mContext.getResources().getDimensionPixelOffset(R.dimen.bar_write_41dp);
        if (position == 0 && mReplyItem != null) {
            etContent.setPadding(paddingh, paddingTop, paddingh, paddingw);
            tvReply.setVisibility(View.VISIBLE);
            tvReply.setText(getReplyMsg());
        } else {
            etContent.setPadding(paddingh, paddingw, paddingh, paddingw);
            tvReply.setVisibility(View.GONE);
        }
    }

    /**
     * 获取回复的楼层信息
     */
    private String getReplyMsg() {
        // Only the first message of the quoted floor is summarised: text as is, and pictures or
        // files as a label plus their desc. Other types, or a missing list, give an empty string.
        String msg = "";
        List<BarAttachBean> list = mReplyItem.message;
        if (list != null && !mReplyItem.message.isEmpty()) {
            switch (mReplyItem.message.get(0).type) {
                case 1:
                    msg = mReplyItem.message.get(0).content;
                    break;
                case 2:
                    msg = mContext.getResources().getString(R.string.chat_list_msg_pic)
                            .concat(mReplyItem.message.get(0).desc);
                    break;
                case 3:
                    msg = mContext.getResources().getString(R.string.chat_list_msg_file)
                            .concat(mReplyItem.message.get(0).desc);
                    break;
            }
        }
        return msg;
    }

    /**
     * text 监听
     */
    private class MyTextWatcher implements TextWatcher {

        /**
         * Fixed when getView binds the row, so edits go to the bean at that index.
         */
        int mPosition;

        public MyTextWatcher(int position) {
            this.mPosition = position;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (getItem(mPosition).type == 1) {
                getItem(mPosition).content = editable.toString();
            } else {
                getItem(mPosition).desc = editable.toString();
            }
        }
    }

    /**
     * 触摸监听
     */
    private class MyTouchListener implements View.OnTouchListener {

        int mPosition;

        public MyTouchListener(int position) {
            this.mPosition = position;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // The row is recorded on finger-up, so the next getView pass can give the same field
            // its focus back.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                mFocusIndex = mPosition;
            }
            // Returning false lets the EditText handle the touch itself, such as placing the
            // cursor.
            return false;
        }
    }
}
