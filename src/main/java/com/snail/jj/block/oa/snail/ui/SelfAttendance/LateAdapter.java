/*
 * Shows each Attendance record as a row with its end date, end time and a minute count formatted
 * into a string resource. The constructor adds the given records to its own list and resets their
 * selection flag. The row checkbox and status image are hidden, so nothing is selectable. The
 * minute count is end time minus start time, truncated to whole minutes.
 */
package com.snail.jj.block.oa.snail.ui.SelfAttendance;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.oa.snail.bean.Attendance;
import com.snail.jj.utils.DateUtil;
import com.snail.jj.widget.fonts.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class LateAdapter extends BaseAdapter {

    private Context mContext = null;
    private List<Attendance> mDatas = new ArrayList<Attendance>();
    private List<Attendance> mSelectedDatas = new ArrayList<Attendance>();
    /**
     * Loaded once with the class, from the application's resources at that moment; it receives the
     * minute count as a long.
     */
    private static final String TIMEFORMAT = MyApplication.getInstance().getString(R.string.work_late);
    private ISAView mISAView;
    private static final String TAG = "LateAdapter";

    /**
     * A null list leaves the adapter empty. The same record objects are stored, so
     * setIsSelect(false) also changes them for the caller.
     */
    public LateAdapter(Context context, ArrayList<Attendance> list, ISAView ISAView) {
        this.mContext = context;
        this.mISAView = ISAView;
        if (null != list) {
            mDatas.clear();
            mSelectedDatas.clear();
            for (Attendance mAttendance : list) {
                mAttendance.setIsSelect(false);
                mDatas.add(mAttendance);
            }
        }
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int i) {
        return mDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LateAdapter.ViewHolder viewHolder;
        if (null == view) {
            viewHolder = new LateAdapter.ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.oa_sa_late_item, viewGroup, false);
            viewHolder.tv_date = (FontTextView) view.findViewById(R.id.oa_sa_late_tv1);
            viewHolder.tv_time = (FontTextView) view.findViewById(R.id.oa_sa_late_tv3);
            viewHolder.tv_long = (FontTextView) view.findViewById(R.id.oa_sa_late_tv2);
            viewHolder.cb_select = (CheckBox) view.findViewById(R.id.oa_sa_late_cb);
            // Hidden only when the row is first inflated; recycled rows keep this because nothing
            // here makes them visible.
            viewHolder.cb_select.setVisibility(View.GONE);
            viewHolder.img_submited = (ImageView) view.findViewById(R.id.oa_sa_late_iv);
            viewHolder.img_submited.setVisibility(View.INVISIBLE);
            viewHolder.view_Separator = view.findViewById(R.id.oa_sa_late_item_line);
            viewHolder.itemLayout = (LinearLayout) view.findViewById(R.id.oa_sa_late_ll);
            view.setTag(viewHolder);
        } else {
            viewHolder = (LateAdapter.ViewHolder) view.getTag();
        }
        Attendance attendance = mDatas.get(i);
        // Date and time columns are both taken from the end time.
        viewHolder.tv_date.setText(DateUtil.OADateFormat(attendance.getEndTime()));
        viewHolder.tv_time.setText(DateUtil.OATimeFormat(attendance.getEndTime()));
        long startime = DateUtil.OATimeFormat2ms(attendance.getStartTime());
        long endTime = DateUtil.OATimeFormat2ms(attendance.getEndTime());
        // e.g. if end parses to 600,000 ms after start, this gives 600,000 / 60,000 = 10; integer
        // division drops leftover seconds (119 seconds gives 1), and an end before start gives a
        // negative value.
        long late = (endTime - startime) / (1000 * 60);
        // The formatted string is parsed as HTML, so markup in the resource styles the number.
        viewHolder.tv_long.setText(Html.fromHtml(String.format(TIMEFORMAT, late)));
        return view;
    }

    /**
     * Caches the row's views so recycled rows skip findViewById.
     */
    class ViewHolder {
        public FontTextView tv_date;
        public FontTextView tv_time;
        public FontTextView tv_long;
        public CheckBox cb_select;
        public ImageView img_submited;
        View view_Separator;
        public LinearLayout itemLayout;
    }

}
