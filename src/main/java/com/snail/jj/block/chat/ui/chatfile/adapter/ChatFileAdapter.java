/*
 * Feeds a sticky-header grid of a chat's media and file messages, where each cell is a square tile
 * and each header names the calendar day of the items below it. Batches from addData go before the
 * items already held, and the grid then asks for getHeaderId, getHeaderView and getView by
 * position. getHeaderId and getHeaderView both read the item's date string as epoch milliseconds,
 * so each MessageBean needs a numeric date. Pictures and videos load through Glide from a cached
 * bitmap, and other files show an icon picked by their file extension.
 */
package com.snail.jj.block.chat.ui.chatfile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.bitmap.BitmapCacheManager;
import com.snail.jj.glide.GlideApp;
import com.snail.jj.glide.GlideImageLoader;
import com.snail.jj.utils.WindowUtils;
import com.snail.jj.xmpp.bean.MessageBean;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChatFileAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    protected static final String TAG = "ChatFileAdapter";

    /** 数据 */
    private List<MessageBean> mItems = new ArrayList<>();

    private LayoutInflater mInflater;
    private int mHeaderResId;
    private int mItemResId;

    private boolean isSelectedMode = false;
    // 设置view的宽高为正方形
    private int mWidthHeight = 0;
    /**
     * This day-level pattern rounds a timestamp down to its day for header ids, and it is also the
     * full title for dates in other years; mMonthDaySdf leaves out the year.
     */
    private SimpleDateFormat mSdf = new SimpleDateFormat("yyyy年MM月dd日");
    private SimpleDateFormat mMonthDaySdf = new SimpleDateFormat("MM月dd日");

    public ChatFileAdapter(Context context, int headerResId, int itemResId) {
        init(context, headerResId, itemResId);
    }

    private void init(Context context, int headerResId, int itemResId) {
        mItems.clear();
        mHeaderResId = headerResId;
        mItemResId = itemResId;
        mInflater = LayoutInflater.from(context);
        // Four equal columns fit in the window width minus the dimension offset, using integer
        // division; a 1080 px window with a 33 px offset gives (1080 - 33) / 4 = 261 px per side.
        mWidthHeight = (WindowUtils.getWindowWidth(MyApplication.getInstance())
                - context.getResources().getDimensionPixelOffset(R.dimen.bar_write_11dp))
                / 4;
    }

    public void addData(List<MessageBean> items) {
        if (items != null && !items.isEmpty()) {
            // The new batch goes to the front, so every existing position shifts by the batch
            // size. The grid is still refreshed when the batch is null or empty.
            mItems.addAll(0, items);
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Rounds a timestamp down to local midnight by formatting it to a day string and parsing it
     * back, so 09:00 and 21:00 of one day both return that day's 00:00 value. A parse failure
     * returns 0.
     */
    private long getDate(long timestamp) {
        try {
            String format = mSdf.format(timestamp);
            return mSdf.parse(format).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Compares against the current year on every call: a timestamp from this year shows only month
     * and day, and one from any other year shows the full date.
     */
    private String getTitle(long timestamp) {
        Calendar c = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(timestamp);
        boolean isSameYear = c.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
        return isSameYear ? mMonthDaySdf.format(timestamp) : mSdf.format(timestamp);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public long getHeaderId(int position) {
        // Items on the same calendar day share this id, which places them under one header. A
        // non-numeric date makes Long.parseLong throw.
        return getDate(Long.parseLong(getItem(position).getDate()));
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup viewGroup) {
        HeaderViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(mHeaderResId, viewGroup, false/* 不自动加入 */);

            holder = new HeaderViewHolder();
            holder.textView = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        MessageBean messageBean = getItem(position);
        holder.textView.setText(getTitle(Long.parseLong(messageBean.getDate())));
        return convertView;
    }

    @Override
    public MessageBean getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(mItemResId, viewGroup, false/* 不自动加入 */);
            viewHolder = new ViewHolder();
            viewHolder.video = convertView.findViewById(android.R.id.background);
            viewHolder.edit = (CheckBox) convertView.findViewById(android.R.id.edit);
            viewHolder.itemImage =
                    (ImageView) convertView.findViewById(android.R.id.icon1);
            viewHolder.itemText = (TextView) convertView.findViewById(android.R.id.text1);

            // Only newly inflated cells get the square size, and recycled cells keep it.
            convertView.setLayoutParams(new AbsListView.LayoutParams(mWidthHeight, mWidthHeight));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every property below is reset on each bind because a recycled cell still carries the
        // state of the message it showed before.
        viewHolder.edit.setVisibility(isSelectedMode ? View.VISIBLE : View.GONE);
        MessageBean item = getItem(position);
        boolean isVideo = "video".equals(item.getType());
        boolean isPic = "pic".equals(item.getType());
        viewHolder.video.setVisibility(isVideo ? View.VISIBLE : View.GONE);

        RelativeLayout.LayoutParams layoutParams;
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        // Pictures and videos fill the cell and are cropped to the square.
        if (isVideo || isPic) {
            layoutParams.setMargins(0, 0, 0, 0);
            viewHolder.itemImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (isPic) {
                try {
                    // 先显示缓存的缩略图，再加载原图
                    GlideImageLoader.create(viewHolder.itemImage)
                            .loadImage(item.getUrl(), 0,
                                    GlideApp.with(viewHolder.itemImage)
                                            .load(BitmapCacheManager.getInstance().get(item)), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Videos show only the cached bitmap for the message, with no URL load.
                    GlideApp.with(viewHolder.itemImage).load(BitmapCacheManager.getInstance().get(item))
                            .into(viewHolder.itemImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // File icons are inset 26 px at top and bottom and centered without cropping.
            layoutParams.setMargins(0, 26, 0, 26);
            viewHolder.itemImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            try {
                // Cancels any Glide load still bound to this recycled view, so a late image cannot
                // replace the file icon.
                GlideApp.with(viewHolder.itemImage).clear(viewHolder.itemImage);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 设置文件类型图标
            setFileImg(viewHolder.itemImage, item.getContent());
        }
        viewHolder.itemImage.setLayoutParams(layoutParams);

        // Only pictures hide the caption; videos and files show the message content as text.
        viewHolder.itemText.setVisibility(isPic ? View.GONE : View.VISIBLE);
        viewHolder.itemText.setText(item.getContent());

        return convertView;
    }

    /**
     * Matches extensions case-sensitively and in order, so "notes.docx" gets the doc icon, while
     * "NOTES.DOCX", an empty name or any unlisted extension gets the generic icon.
     */
    private void setFileImg(ImageView imageView, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            imageView.setImageResource(R.drawable.chat_detail_file_more_max);
        } else if (fileName.endsWith(".doc") || fileName.endsWith(".docx")) {
            imageView.setImageResource(R.drawable.chat_detail_file_doc_max);
        } else if(fileName.endsWith(".ppt") || fileName.endsWith(".pptx") || fileName.endsWith(".pps")) {
            imageView.setImageResource(R.drawable.chat_detail_file_ppt_max);
        } else if(fileName.endsWith(".xls") || fileName.endsWith(".xlsx")) {
            imageView.setImageResource(R.drawable.chat_detail_file_xls_max);
        } else if(fileName.endsWith(".psd")) {
            imageView.setImageResource(R.drawable.chat_detail_file_psd_max);
        } else {
            imageView.setImageResource(R.drawable.chat_detail_file_more_max);
        }
    }

    protected class HeaderViewHolder {
        public TextView textView;
    }

    protected class ViewHolder {
        public CheckBox edit;
        public ImageView itemImage;
        public TextView itemText;
        public View video;
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes to it show in the grid after
     * notifyDataSetChanged.
     */
    public ArrayList<MessageBean> getData() {
        return (ArrayList<MessageBean>) mItems;
    }
}
