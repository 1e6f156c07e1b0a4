/*
 * Shows one company's forms in a short, expandable list and opens a form's detail screen on tap.
 * maxCount caps the visible rows. It is 3 at first, 10 after the first footer tap, and unlimited
 * once the next server page is requested through FormManager. The results of that request arrive
 * through addData. Row text depends on the list type. The footer appears on the last visible row
 * only while fewer rows are shown than totalCount.
 */
package com.snail.jj.block.oa.snail.ui.form.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.oa.snail.bean.Form;
import com.snail.jj.block.oa.snail.ui.FormActivity;
import com.snail.jj.block.oa.snail.ui.form.FormManager;
import com.snail.jj.block.oa.snail.ui.form.MultiFormCustomView;
import com.snail.jj.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class MultiFormListViewAdapter extends BaseAdapter {

    private List<Form> data;

    private Context context;

    private int type;

    /**
     * Row cap: 3 initially, 10 after one footer tap, and -1 for no cap.
     */
    private int maxCount = 3;

    /**
     * Server-side total for this company, compared with getCount to decide whether to offer a
     * footer.
     */
    private int totalCount;

    /**
     * Page number for the next FormManager request. The first request asks for page 2, and each
     * request advances it by one.
     */
    private int pageIndex = 2;

    private String entId;

    public MultiFormListViewAdapter(Context context, String entId, int totalCount, List<Form> data, int type) {
        this.context = context;
        this.data = data;
        this.type = type;
        this.entId = entId;
        this.totalCount = totalCount;
    }

    @Override
    public int getCount() {
        if (data == null) {
            return 0;
        }
        // Example: with 12 loaded forms, a cap of 3 gives 3 rows, a cap of 10 gives 10, and -1
        // gives 12. With 2 loaded forms, any cap gives 2.
        return (maxCount == -1 || maxCount >= data.size()) ? data.size() : maxCount;
    }

    public void addData(List<Form> list) {
        if (list != null) {
            // Appends to the same list object the constructor received. The list is rebound even
            // when the argument is null.
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public Form getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.multi_form_list_item_snail, null);
            holder = new ViewHolder();
            holder.form_list_item_content = convertView.findViewById(R.id.form_list_item_content);
            holder.title = (TextView) convertView.findViewById(R.id.form_mine_title);
            holder.div1 = (TextView) convertView.findViewById(R.id.form_div_1);
            holder.div2 = (TextView) convertView.findViewById(R.id.form_div_2);
            holder.div3 = (TextView) convertView.findViewById(R.id.form_div_3);
            holder.isReadPoint = (ImageView) convertView.findViewById(R.id.img_unread_count);
            holder.customView = (MultiFormCustomView) convertView.findViewById(R.id.customView);
            holder.tv_more = (TextView) convertView.findViewById(R.id.tv_more);
            holder.view_footer = convertView.findViewById(R.id.view_footer);
            holder.form_footer_progress = (ProgressBar) convertView.findViewById(R.id.form_footer_progress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every call rebinds the view and sets its listeners again, which also restores the footer
        // listener that a tap removed.
        initView(holder, position);
        addEvent(holder, position);
        return convertView;
    }

    private void initView(ViewHolder holder, int position) {
        Form f = getItem(position);
        holder.customView.setColor(entId);
        holder.title.setText(f.getTitle());
        holder.div2.setText(MyApplication.getInstance().getString(R.string.odd_number) + f.getFormNo());
        // Types 0 and 3 show the unread dot (only when isRead is "N"), the applicant and the
        // waiting time. Types 2 and 5 show applicant and approver. Types 1 and 4 show approver and
        // formatted apply time.
        if (type == 0 || type == 3) {
            holder.isReadPoint.setVisibility("N".equals(f.getIsRead()) ? View.VISIBLE : View.GONE);
            holder.div1.setText(MyApplication.getInstance().getString(R.string.form_applyer) + f.getApplyEmp());
            holder.div3.setText(MyApplication.getInstance().getString(R.string.waitted).concat(f.getWaitTime()));
        } else if (type == 2 || type == 5) {
            holder.div1.setText(MyApplication.getInstance().getString(R.string.form_applyer) + f.getApplyEmp());
            holder.isReadPoint.setVisibility(View.INVISIBLE);
            holder.div3.setText(MyApplication.getInstance().getString(R.string.form_signed) + f.getApproveEmp());
        } else if (type == 1 || type == 4) {
            holder.div1.setText(MyApplication.getInstance().getString(R.string.form_signed) + f.getApproveEmp());
            String createTime = null;
            try {
                createTime = DateUtil.convertTime(f.getApplyTime());
                holder.div3.setText(MyApplication.getInstance().getString(R.string.form_apply_time) + createTime);
            } catch (Exception e) {
                holder.div3.setText("");
            }
            holder.isReadPoint.setVisibility(View.INVISIBLE);
        }
        // Example: with totalCount 25 and 12 forms loaded, a cap of 3 puts the footer on row 2
        // because 3 < 25. At cap -1 it moves to row 11 while 12 < 25. With 5 forms and totalCount
        // 5, the tap that lifts the cap to 10 shows all 5 rows and hides the footer.
        if (position == getCount() - 1) {
            holder.customView.setTypeBottom();
            if (getCount() < totalCount) {
                holder.view_footer.setVisibility(View.VISIBLE);
                // Hides any spinner left by an earlier tap on this recycled footer.
                holder.form_footer_progress.setVisibility(View.GONE);
                holder.tv_more.setText(MyApplication.getInstance().getString(R.string.load_more_forms));
            } else {
                holder.view_footer.setVisibility(View.GONE);
            }
        } else {
            holder.customView.setTypeMiddle();
            holder.view_footer.setVisibility(View.GONE);
        }
    }

    private void addEvent(final ViewHolder holder, final int position) {
        holder.form_list_item_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The cast below requires context to be an Activity. The result returns to that
                // Activity with request code 1.
                Intent intent = new Intent(context, FormActivity.class);
                // H5 list types (3, 4, 5) map to their native counterparts (0, 1, 2)
                intent.putExtra("type", type == 3 ? 0
                        : type == 4 ? 1
                        : type == 5 ? 2 : type);
                intent.putExtra("form", (Parcelable) getItem(position));
                intent.putExtra("position", position);
                // Sends the whole loaded list, not only the visible rows, along with the tapped
                // position. The cast requires data to be an ArrayList.
                intent.putExtra("forms", (ArrayList) data);
                intent.putExtra("entId", entId);
                ((Activity) context).startActivityForResult(intent, 1);
            }
        });

        holder.view_footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.form_footer_progress.setVisibility(View.VISIBLE);
                holder.tv_more.setText(MyApplication.getInstance().getString(R.string.loading));
                // Removing the listener blocks repeated taps while loading. The next bind of this
                // row reattaches it.
                holder.view_footer.setOnClickListener(null);
                // The first tap only widens the cap locally. Any later tap lifts the cap and
                // fetches the next page.
                if (maxCount == 3) {
                    maxCount = 10;
                    notifyDataSetChanged();
                } else {
                    maxCount = -1;
                    FormManager.getInstance().getMergeFormsByPage(entId, type, pageIndex);
                    pageIndex ++;
                }
            }
        });
    }

    static class ViewHolder {
        private View form_list_item_content;
        public TextView title, div1, div2, div3, tv_more;
        public ImageView isReadPoint;
        public MultiFormCustomView customView;
        private ProgressBar form_footer_progress;
        private View view_footer;
    }

}
