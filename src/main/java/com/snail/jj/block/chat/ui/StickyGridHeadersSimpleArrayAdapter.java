/*
 * Shows chat file entries in a square-cell grid grouped under sticky date headers. Each item's
 * header id is its timestamp cut down to the start of its local day, so items from the same day
 * share one header. The header reads month and day for the current year and adds the year
 * otherwise. addData puts each batch at the front and fixes the cell size. In selection mode every
 * cell shows a checkbox whose state is kept as message ids in mDelFiles. removeData takes such
 * ids, drops the matching items and deletes their local files on a background thread.
 */
package com.snail.jj.block.chat.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.snail.jj.R;
import com.snail.jj.utils.OpenfileFunction;
import com.snail.jj.xmpp.bean.ChatFileBean;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StickyGridHeadersSimpleArrayAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    protected static final String TAG = StickyGridHeadersSimpleArrayAdapter.class.getSimpleName();

    /**
     * Items in display order; addData inserts each new batch ahead of the existing ones.
     */
    private List<ChatFileBean> mItems = new ArrayList<>();

    private LayoutInflater mInflater;
    private int mHeaderResId;
    private int mItemResId;

    private boolean isSelectedMode = false;
    /**
     * Cell side in pixels, a quarter of the width passed to addData; it stays 0 until the first
     * addData call.
     */
    private int mWidthHeigh = 0;

    /**
     * Day-only pattern, used both to bucket timestamps into headers and to title headers from
     * other years.
     */
    private SimpleDateFormat mSdf = new SimpleDateFormat("yyyy年MM月dd日");
    private SimpleDateFormat mMonthDaySdf = new SimpleDateFormat("MM月dd日");

    /**
     * Holds the message ids of checked cells, not file paths; getView restores each checkbox from
     * it and the checkbox listener updates it.
     */
    private List<String> mDelFiles = new ArrayList<>();

    // Constructors
    public StickyGridHeadersSimpleArrayAdapter(Context context, int headerResId, int itemResId) {
        init(context, headerResId, itemResId);
    }

    public void setSelectedMode(boolean isSelectedMode) {
        this.isSelectedMode = isSelectedMode;
        notifyDataSetChanged();
    }

    public void addData(List<ChatFileBean> data, int widthHeigh) {
        // For example, a width of 1080 gives 270-pixel cells; this is recomputed on every call,
        // even when data is null or empty.
        mWidthHeigh = widthHeigh / 4;
        if (data != null && !data.isEmpty()) {
            // Inserting at 0 keeps the batch's own order but places it before everything already
            // shown.
            mItems.addAll(0, data);
        }

        notifyDataSetChanged();
    }

    /**
     * Each id removes at most its first matching item, and ids with no match are ignored; a null
     * list throws at size().
     */
    public void removeData(final List<String> data) {
        List<String> delFiles = new ArrayList<>();
        int count = data.size();
        for (int i = 0; i < count; i++) {
            // The count is read again on each outer pass because earlier removals shrink the list.
            int dataCount = getCount();
            for (int j = 0; j < dataCount; j++) {
                if (getItem(j).msg_id.equals(data.get(i))) {
                    delFiles.add(getItem(j).uri);
                    // The break is needed: after remove() the indices shift and the cached
                    // dataCount is stale, so continuing the scan could skip an item or go past the
                    // end.
                    mItems.remove(j);
                    break;
                }
            }
        }

        notifyDataSetChanged();


        // Deletion is started after the grid is refreshed, so the UI update does not wait on disk
        // work.
        removeFiles(delFiles);

    }

    /**
     * The paths are the removed items' uri values; each path that exists is deleted, and delete()
     * results are not checked.
     */
    private void removeFiles(final List<String> delFiles) {
        if (!delFiles.isEmpty()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (String filePath : delFiles) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }).start();
        }
    }


    public List<String> getDelFiles() {
        return mDelFiles;
    }

    public void clearDelFiles() {
        mDelFiles.clear();
    }

    /**
     * Formatting with the day-only pattern and parsing it back drops the time of day, giving local
     * midnight. For example, 09:10 and 14:35 on the same day both map to the same millis, so they
     * share a header. Returns 0 if parsing fails.
     */
    private long getDate(long date) {
        long dateFormat;
        try {
            String format = mSdf.format(date);
            Date parse = mSdf.parse(format);
            dateFormat = parse.getTime();
        } catch (ParseException e) {
            dateFormat = 0;
            e.printStackTrace();
        }
        return dateFormat;
    }

    /**
     * The year check uses the device's current time; a timestamp from another year gets the full
     * "yyyy年MM月dd日" title.
     */
    private String getTitle(long date) {
        Calendar now = Calendar.getInstance();
        Calendar argument = Calendar.getInstance();
        argument.setTimeInMillis(date);
        if (now.get(Calendar.YEAR) == argument.get(Calendar.YEAR)) {
            return mMonthDaySdf.format(date);
        } else {
            return mSdf.format(date);
        }
    }

    // Wrapped methods
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public long getHeaderId(int position) {
        // Positions with equal ids are grouped under one header, so the id must depend only on the
        // calendar day.
        return getDate(getItem(position).date);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;

        // The ViewHolder allows us to avoid re-looking up view references
        // Since views are recycled, these references will never change
        if (convertView == null) {
            convertView = mInflater.inflate(mHeaderResId, parent, false);
            holder = new HeaderViewHolder();
            holder.textView = convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        final ChatFileBean item = getItem(position);
        // The title depends only on the day, so every item under one header id produces the same
        // text.
        holder.textView.setText(getTitle(item.date));

        return convertView;
    }

    @Override
    public ChatFileBean getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever addData prepends or removeData removes items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(mItemResId, parent, false);
            holder = new ViewHolder();
            holder.video = convertView.findViewById(android.R.id.background);
            holder.edit = (CheckBox) convertView.findViewById(android.R.id.edit);
            holder.itemImage = (ImageView) convertView.findViewById(android.R.id.icon1);
            holder.itemText = (TextView) convertView.findViewById(android.R.id.text1);

            // The size is applied only when a cell is first inflated; recycled cells keep the size
            // they were created with.
            convertView.setLayoutParams(new AbsListView.LayoutParams(mWidthHeigh, mWidthHeigh));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.edit.setVisibility(isSelectedMode ? View.VISIBLE : View.GONE);
        final ChatFileBean item = getItem(position);
        // Detach the old listener first; otherwise setChecked on a recycled cell would fire the
        // previous item's listener and change mDelFiles for the wrong message.
        holder.edit.setOnCheckedChangeListener(null);
        holder.edit.setChecked(mDelFiles.contains(item.msg_id));

        boolean videoType = OpenfileFunction.isVideoType(item.name);
        boolean picType = OpenfileFunction.isPicType(item.name);

        holder.video.setVisibility(videoType ? View.VISIBLE : View.GONE);
        // A new listener is set on each bind and captures this position's item, so checking the
        // box records this item's msg_id.
        holder.edit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mDelFiles.add(item.msg_id);
                } else {
                    mDelFiles.remove(item.msg_id);
                }
            }
        });

        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 绘制文本、视频、音频文件图标
        if (!videoType && !picType) {
            // Icon cells get 26-pixel top and bottom margins and are centred without cropping;
            // media cells fill the cell and are cropped.
            layoutParams.setMargins(0, 26, 0, 26);
            holder.itemImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Cancels any Glide load still pending on a recycled view, so a late image cannot
            // overwrite the file icon.
            Glide.with(holder.itemImage).clear(holder.itemImage);
            setFileImg(holder.itemImage, item.name);
        } else {
            layoutParams.setMargins(0, 0, 0, 0);
            holder.itemImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Both pictures and videos load from the item's uri, with the generic file icon as
            // placeholder.
            Glide.with(holder.itemImage).load(item.uri)
                    .placeholder(R.drawable.chat_detail_file_more_max).into(holder.itemImage);
        }
        holder.itemImage.setLayoutParams(layoutParams);

        // 绘制非图片文件名称
        holder.itemText.setVisibility(picType ? View.GONE : View.VISIBLE);
        holder.itemText.setText(item.name);
        return convertView;
    }

    // 根据不同文件格式，设置显示不同的图标
    private void setFileImg(ImageView iv_file, String name) {
        // A null or empty name falls back to the generic icon.
        if (TextUtils.isEmpty(name)) {
            iv_file.setImageResource(R.drawable.chat_detail_file_more_max);
            return;
        }

        // The suffix match is case-sensitive, so ".DOC" falls through to the generic icon.
        if (name.endsWith(".doc") || name.endsWith(".docx")) {    // Word
            iv_file.setImageResource(R.drawable.chat_detail_file_doc_max);
        } else if (name.endsWith(".ppt") || name.endsWith(".pptx") || name.endsWith(".pps")) {  // PPT
            iv_file.setImageResource(R.drawable.chat_detail_file_ppt_max);
        } else if (name.endsWith(".xls") || name.endsWith(".xlsx")) { // Excel
            iv_file.setImageResource(R.drawable.chat_detail_file_xls_max);
        } else if (name.endsWith(".psd")) {  // PS
            iv_file.setImageResource(R.drawable.chat_detail_file_psd_max);
        } else {    // Other
            iv_file.setImageResource(R.drawable.chat_detail_file_more_max);
        }
    }

    private void init(Context context, int headerResId, int itemResId) {
        mItems.clear();
        this.mHeaderResId = headerResId;
        this.mItemResId = itemResId;
        mInflater = LayoutInflater.from(context);
    }

    protected class HeaderViewHolder {
        public TextView textView;
    }
    protected class ViewHolder {
        public View video;
        public CheckBox edit;
        public ImageView itemImage;
        public TextView itemText;
    }
}
