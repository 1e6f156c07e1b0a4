/*
 * Backs a read-only list of attendance records, one row per record showing its work date and end
 * time. The constructor copies the given records into mDatas and resets each record's selection
 * flag. getView inflates the row layout only when no recycled view is given, caches the row's
 * children in a ViewHolder, and on every bind rewrites just the two text fields. The row's
 * checkbox and status image are hidden, so rows offer no selection.
 */
package com.snail.jj.block.oa.snail.ui.SelfAttendance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.snail.jj.R;
import com.snail.jj.block.oa.snail.bean.Attendance;
import com.snail.jj.widget.fonts.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class Over8Adapter extends BaseAdapter {
    private static final String TAG="Over8Adapter";
    private Context mContext=null;
    private List<Attendance> mDatas=new ArrayList<>();
    private List<Attendance> mSelectedDatas=new ArrayList<>();
    private Boolean isAllSelected = false;
    private ISAView mISAView;

    /**
     * A null list leaves the adapter empty, so getCount returns 0 instead of failing.
     * setIsSelect(false) is applied to the passed objects themselves, so the caller's records are
     * changed too.
     */
    public Over8Adapter(Context context, ArrayList<Attendance> attendances,ISAView iView){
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
        // Ids are the row position, so a record's id changes if the list order changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if(convertView==null){
            holder=new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.oa_sa_nocard_item, parent, false);
            holder.tv_date = (FontTextView) convertView.findViewById(R.id.oa_sa_nocard_tv1);
            holder.tv_time=(FontTextView) convertView.findViewById(R.id.oa_sa_nocard_tv2);
            holder.cb_select=(CheckBox)convertView.findViewById(R.id.oa_sa_nocard_cb);
            // GONE removes the checkbox from the row's layout, while INVISIBLE keeps the image's
            // space in the row.
            holder.cb_select.setVisibility(View.GONE);
            holder.img_submited=(ImageView)convertView.findViewById(R.id.oa_sa_nocard_iv);
            holder.img_submited.setVisibility(View.INVISIBLE);
            holder.view_Separator = (View)convertView.findViewById(R.id.oa_sa_nocard_item_line);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.oa_sa_nocard_ll);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        // On a recycled row only these two texts are reset; the visibility settings made at
        // inflation carry over unchanged.
        Attendance attendance = mDatas.get(position);
        holder.tv_date.setText(attendance.getWorkDate());
        holder.tv_time.setText(attendance.getEndTime());
        return convertView;
    }

    class ViewHolder {
        public FontTextView tv_date;
        public FontTextView tv_time;
        public LinearLayout itemLayout;
        public CheckBox cb_select;
        public ImageView img_submited;
        View view_Separator;
    }
}
