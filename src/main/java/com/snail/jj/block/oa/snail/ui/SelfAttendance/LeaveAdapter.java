/*
 * Binds leave records to rows of oa_sa_leave_item, showing the date, the start and end time, a
 * highlighted hour count and the leave type for each row. The constructor copies the given records
 * into its own list and clears their selection flags. getView then recycles row views through a
 * ViewHolder kept in each view's tag.
 */
package com.snail.jj.block.oa.snail.ui.SelfAttendance;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.oa.snail.bean.Attendance;
import com.snail.jj.utils.DateUtil;
import com.snail.jj.widget.fonts.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class LeaveAdapter extends BaseAdapter {
    private static final String TAG = "LeaveAdapter";
    /**
     * Built once when the class initializes. The %s slot receives the hour value, wrapped in bold
     * colored HTML and followed by the localized hour suffix, and getView renders the result
     * through Html.fromHtml.
     */
    private static final String TIMEFORMAT = "<b><font color='#FF9000'>%s</font></b>"+ MyApplication.getInstance().getString(R.string.hour1);
    private Context mContext = null;
    private List<Attendance> mDatas = new ArrayList<Attendance>();
    private List<Attendance> mSelectedDatas = new ArrayList<Attendance>();
    private ISAView mISAView;

    /**
     * With null datas the list stays empty, so getCount returns 0. The select flag is reset on the
     * passed objects themselves, because the same instances are stored in mDatas.
     */
    public LeaveAdapter(Context context, ArrayList<Attendance> datas,ISAView mISAView) {
        this.mContext = context;
        this.mISAView=mISAView;
        if (datas != null) {
            mDatas.clear();
            mSelectedDatas.clear();
            for (Attendance mAttendance : datas) {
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
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply list positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // A new row is inflated and its child views are looked up once. A recycled convertView
        // reuses the holder stored in its tag, so findViewById does not run again for that row.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.oa_sa_leave_item, parent, false);
            holder.tv_date = (FontTextView) view
                    .findViewById(R.id.oa_sa_leave_tv1);
            holder.tv_time = (FontTextView) view
                    .findViewById(R.id.oa_sa_leave_tv2);
            holder.tv_long = (FontTextView) view
                    .findViewById(R.id.oa_sa_leave_tv3);
            holder.tv_type = (FontTextView) view
                    .findViewById(R.id.oa_sa_leave_tv4);
            holder.view_Separator = view.findViewById(R.id.oa_sa_late_item_line);
            holder.itemLayout=view.findViewById(R.id.oa_sa_late_ll);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        final Attendance itemData = mDatas.get(position);
        holder.tv_date.setText(DateUtil.OAYearFormat(itemData.getStartTime()));
        // Start and end times are formatted separately and joined with "--".
        holder.tv_time.setText(DateUtil.OATimeFormat(itemData.getStartTime()) + "--" + DateUtil.OATimeFormat(itemData.getEndTime()));
        // String.format inserts getHour() in its plain string form, and the suffix from TIMEFORMAT
        // follows it.
        holder.tv_long.setText(Html.fromHtml(String.format(TIMEFORMAT,itemData.getHour())));
        holder.tv_type.setText(itemData.getLeaveType());
        return view;
    }

    class ViewHolder {
        public LinearLayout itemLayout;
        public FontTextView tv_date;
        public FontTextView tv_time;
        public FontTextView tv_long;
        public FontTextView tv_type;
        View view_Separator;
    }
}
