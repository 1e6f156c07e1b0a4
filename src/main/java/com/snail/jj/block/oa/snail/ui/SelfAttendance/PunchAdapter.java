/*
 * Backs the punch list, one row per record showing its work date, its start and end times joined
 * by "--", and the span between them as hours and minutes. The constructor copies the records and
 * resets each record's selection flag. getView reuses rows through a ViewHolder and recomputes the
 * span on each bind from the two time strings via DateUtil.OATime2ms.
 */
package com.snail.jj.block.oa.snail.ui.SelfAttendance;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.snail.jj.R;
import com.snail.jj.block.oa.snail.bean.Attendance;
import com.snail.jj.utils.DateUtil;
import com.snail.jj.widget.fonts.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class PunchAdapter extends BaseAdapter {
    private static final String TAG="PunchAdapter";
    /**
     * HTML template for the span, rendered through Html.fromHtml: two %s slots for hours and
     * minutes, each bold and in the highlight colour, followed by the hour and minute unit words.
     */
    private static final String TIMEFORMAT="<b><font color='#FF9000'>%s</font></b>小时<b><font color='#FF9000'>%s</font></b>分钟";
    private Context mContext=null;
    private List<Attendance> mDatas=new ArrayList<>();
    private List<Attendance> mSelectedDatas=new ArrayList<>();
    private ISAView mISAView;

    public PunchAdapter(Context context, ArrayList<Attendance> attendances,ISAView iView){
        mContext=context;
        mISAView=iView;
        if(attendances!=null){
            mDatas.clear();
            mSelectedDatas.clear();
            for(Attendance item:attendances){
                item.setIsSelect(false);
                mDatas.add(item);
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if(convertView==null){
            holder=new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.oa_sa_leave_item, parent, false);
            holder.tv_date = (FontTextView) convertView.findViewById(R.id.oa_sa_leave_tv1);
            holder.tv_time=(FontTextView) convertView.findViewById(R.id.oa_sa_leave_tv2);
            holder.tv_long=(FontTextView) convertView.findViewById(R.id.oa_sa_leave_tv3);
            holder.tv_type=(FontTextView) convertView.findViewById(R.id.oa_sa_leave_tv4);
            // The type column is hidden, so rows show only the date, the time range and the span.
            holder.tv_type.setVisibility(View.GONE);
            holder.view_Separator = (View)convertView.findViewById(R.id.oa_sa_late_item_line);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.oa_sa_late_ll);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        Attendance attendance = mDatas.get(position);
        holder.tv_date.setText(attendance.getWorkDate());
        holder.tv_time.setText(attendance.getStartTime()+"--"+attendance.getEndTime());
        // Span in milliseconds between the parsed end and start strings; the result depends
        // entirely on how OATime2ms reads these values.
        long mis=DateUtil.OATime2ms(attendance.getEndTime())-DateUtil.OATime2ms(attendance.getStartTime());
        // The remainder by one day drops any whole days. Example: times parsed 8 h 30 min apart
        // give mis = 30,600,000, so tt is the same, hh = 30,600,000 / 3,600,000 = 8, and mm =
        // (30,600,000 % 3,600,000) / 60,000 = 30.
        long tt=mis%(1000*60*60*24);
        long hh=tt/(1000*60*60);
        long mm=(tt%(1000*60*60))/(1000*60);
        // hh and mm are longs filled into %s slots, so they print as plain digits.
        holder.tv_long.setText(Html.fromHtml(String.format(TIMEFORMAT, hh, mm)));
        return convertView;
    }

    class ViewHolder {
        public FontTextView tv_date;
        public FontTextView tv_time;
        public FontTextView tv_long;
        public FontTextView tv_type;
        public LinearLayout itemLayout;
        View view_Separator;
    }
}
