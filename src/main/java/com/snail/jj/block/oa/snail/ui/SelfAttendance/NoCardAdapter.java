/*
 * Binds missed clock-in records to checkable rows and tracks which ones the user has picked for
 * submission. Each record carries its own select flag, while mSelectedDatas holds the picked
 * records that are still open; isSubmited decides this from the record's form status. Row
 * checkboxes, selectAll and selectReverse all update both the flags and the list. Every row toggle
 * reports back through ISAView so the activity can refresh its count and its select-all box.
 */
package com.snail.jj.block.oa.snail.ui.SelfAttendance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.oa.snail.bean.Attendance;
import com.snail.jj.widget.fonts.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class NoCardAdapter extends BaseAdapter {
    private static final String TAG = "NoCardAdapter";
    private Context mContext = null;
    private List<Attendance> mDatas = new ArrayList<Attendance>();
    /**
     * Holds only records for which isSubmited returns false. getSelecedList hands out this same
     * list, and the activity submits it.
     */
    private List<Attendance> mSelectedDatas = new ArrayList<Attendance>();
    private Boolean isAllSelected=false;
    private ISAView mISAView;

    public NoCardAdapter(Context context, ArrayList<Attendance> datas,ISAView mISAView) {
        this.mContext = context;
        this.mISAView=mISAView;
        // Starts with nothing selected: the flag of every incoming record is reset and the
        // selection list is emptied.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.oa_sa_nocard_item, parent, false);
            holder.tv_date = (FontTextView) view
                    .findViewById(R.id.oa_sa_nocard_tv1);
            holder.tv_time = (FontTextView) view
                    .findViewById(R.id.oa_sa_nocard_tv2);
            holder.cb_select = (CheckBox) view
                    .findViewById(R.id.oa_sa_nocard_cb);
            holder.img_submited=(ImageView) view.findViewById(R.id.oa_sa_nocard_iv);
            holder.view_Separator = view.findViewById(R.id.oa_sa_nocard_item_line);
            holder.itemLayout=view.findViewById(R.id.oa_sa_nocard_ll);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        final Attendance itemData = mDatas.get(position);
            holder.tv_date.setText(itemData.getShouldDate());
            holder.tv_time.setText(itemData.getShouldTime());
        // Open records look normal and can be toggled. Submitted ones get the submitted marker, a
        // dimmed style, a disabled box and a forced select flag, so they always show as checked.
        if (!isSubmited(itemData)) {
            holder.img_submited.setVisibility(View.INVISIBLE);
            holder.itemLayout.setBackgroundResource(R.drawable.slt_list_item);
            holder.tv_date.setTextColor(mContext.getResources().getColor(R.color.chatsetup_text));
            holder.tv_time.setTextColor(mContext.getResources().getColor(R.color.chatsetup_text));
            holder.cb_select.setEnabled(true);
        }else{
            holder.img_submited.setVisibility(View.VISIBLE);
            holder.itemLayout.setBackgroundResource(R.drawable.slt_list_item_oa_submited);
            holder.tv_date.setTextColor(mContext.getResources().getColor(R.color.oa_sa_submited_text_color));
            holder.tv_time.setTextColor(mContext.getResources().getColor(R.color.oa_sa_submited_text_color));
            itemData.setIsSelect(true);
            holder.cb_select.setEnabled(false);
        }
        // The listener is attached before the checked state is restored below. As a result,
        // setChecked fires it whenever a recycled row's box changes state, which keeps
        // mSelectedDatas in line with the record's flag.
        holder.cb_select
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            itemData.setIsSelect(isChecked);
                            // The contains check stops the same record from being added twice, and
                            // submitted records are never added.
                            if (!mSelectedDatas.contains(itemData) && !isSubmited(itemData)) {
                                mSelectedDatas.add(itemData);
                            }
                        } else {
                            // Any uncheck first tells the activity to clear its select-all box,
                            // since not every row is selected any more.
                            mISAView.cancelAllSelected();
                            itemData.setIsSelect(isChecked);
                            if (mSelectedDatas.contains(itemData)) {
                                mSelectedDatas.remove(itemData);
                            }
                        }
                        // Runs after every toggle, so the activity's count follows each change.
                        mISAView.updateData();
                    }
                });
        if (itemData.isSelect()) {
            holder.cb_select.setChecked(true);
        } else {
            holder.cb_select.setChecked(false);
        }
        return view;
    }

    /**
     * Returns the live list rather than a copy, so callers see later changes.
     */
    public List<Attendance> getSelecedList() {
        return mSelectedDatas;
    }

    public int getSelecedListSize() {
        return mSelectedDatas.size();
    }
    public void selectAll(){
        // Rebuilds the selection from scratch: every record is flagged, but only open records
        // enter the list. For example, with two open records and one submitted record, the count
        // becomes 2.
        mSelectedDatas.clear();
        for (Attendance mAttendance:mDatas){
            mAttendance.setIsSelect(true);
            if (!isSubmited(mAttendance)) {
                mSelectedDatas.add(mAttendance);
            }
        }
        notifyDataSetChanged();
    }
    /**
     * Flips each record: selected open records are cleared, and unselected ones are flagged and,
     * if open, added. Submitted records are never in mSelectedDatas, so they take the second
     * branch and stay flagged. For example, if A is selected, B is not and C is submitted, only B
     * ends up selected.
     */
    public void selectReverse(){
        for (Attendance mAttendance:mDatas){
            if (mSelectedDatas.contains(mAttendance)){
                if (!isSubmited(mAttendance)){
                    mAttendance.setIsSelect(false);
                    mSelectedDatas.remove(mAttendance);
                }
            }else{
                mAttendance.setIsSelect(true);
                if (!isSubmited(mAttendance)) {
                    mSelectedDatas.add(mAttendance);
                }
            }
        }
        notifyDataSetChanged();
    }
    public Boolean isSubmited(Attendance attendance){
        // A missing status, or the literal text "null" in any letter case, counts as the
        // incomplete_bill status. Any other value that differs from the incomplete_bill string
        // means submitted, so a null status returns false.
        String status = MyApplication.getInstance().getString(R.string.incomplete_bill);
        if (attendance.getFormStatus() != null && !"null".equalsIgnoreCase(attendance.getFormStatus())) {
            status = attendance.getFormStatus();
        }
        if (!status.equals(MyApplication.getInstance().getString(R.string.incomplete_bill))) {
            return true;
        }
        return false;
    }
    class ViewHolder {
        public LinearLayout itemLayout;
        public FontTextView tv_date;
        public FontTextView tv_time;
        public CheckBox cb_select;
        public ImageView img_submited;
        View view_Separator;
    }
}
