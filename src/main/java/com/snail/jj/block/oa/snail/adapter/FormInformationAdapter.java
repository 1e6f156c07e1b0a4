/*
 * Backs a form list with one of three row sets, chosen by the type fixed at construction. Each
 * type has its own list, which is filled page by page through its set method. getCount and getItem
 * read only the list for the current type. getView inflates or reuses a row and hands it to
 * initView to fill. When highlighting is on, names and form numbers pass through
 * StringUtil.getHighLightText with the search term, and avatars come from the employee cache in
 * processAvatar.
 */
package com.snail.jj.block.oa.snail.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.glide.GlideApp;
import com.snail.jj.net.product.bean.CompanyAlreadyApproveFormBean;
import com.snail.jj.net.product.bean.CompanyMyApplyFormBean;
import com.snail.jj.net.product.bean.CompanyWaitApproveFormBean;
import com.snail.jj.utils.DateUtil;
import com.snail.jj.utils.StringUtil;
import com.snail.jj.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.List;

public class FormInformationAdapter extends BaseAdapter {
    private Context context;
    /**
     * The three lists are created once in the constructor and are only cleared or appended to
     * afterwards, so references returned by the getters stay valid and reflect later pages.
     */
    private List<CompanyWaitApproveFormBean.DataEntity> waitData;
    private List<CompanyMyApplyFormBean.DataEntity> myData;
    private List<CompanyAlreadyApproveFormBean.DataEntity> approveData;
    private int type;      // 0 表示待审批表单   1表示我的申请表单   2表示已审批表单
    private boolean enableHighLight = false;//显示高亮 默认不开启
    /**
     * Search term handed to the highlighter; it is only read while enableHighLight is true.
     */
    private String search_arg = "";

    public FormInformationAdapter(Context context, int type) {
        waitData = new ArrayList<>();
        myData = new ArrayList<>();
        approveData = new ArrayList<>();
        this.context = context;
        this.type = type;
        enableHighLight = false;
        search_arg = "";
    }


    @Override
    public int getCount() {
        // Any type other than 0, 1 or 2 yields zero rows, so getView and initView are never asked
        // for an item in that case.
        if (type == 0) {
            return waitData.size();
        } else if (type == 1) {
            return myData.size();
        } else if (type == 2) {
            return approveData.size();
        }
        return 0;

    }

    @Override
    public Object getItem(int i) {
        if (type == 0) {
            return waitData.get(i);
        } else if (type == 1) {
            return myData.get(i);
        } else if (type == 2) {
            return approveData.get(i);
        }
        // Reached only for an unknown type, where getCount already reports no rows.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Ids follow the position, so they change whenever a refresh shifts rows.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A row is inflated only when the list has no recycled view; the holder caches the child
        // lookups on the row's tag so reused rows skip findViewById.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.form_list_item, null);
            holder = new ViewHolder();
            holder.form_list_item_content = view.findViewById(R.id.form_list_item_content);
            holder.title = (TextView) view.findViewById(R.id.form_mine_title);
            holder.div1 = (TextView) view.findViewById(R.id.form_div_1);
            holder.div2 = (TextView) view.findViewById(R.id.form_div_2);
            holder.div3 = (TextView) view.findViewById(R.id.form_div_3);
            holder.isReadPoint = (ImageView) view.findViewById(R.id.img_unread_count);
            holder.imageHead = (XCRoundRectImageView) view.findViewById(R.id.image_head);
            holder.tv_left_top = (TextView) view.findViewById(R.id.tv_left_top);
            holder.tv_company = (TextView) view.findViewById(R.id.tv_company);
            holder.view_more = view.findViewById(R.id.view_more);
            holder.tv_more = view.findViewById(R.id.tv_more);
            // The expand area is hidden once at inflation, and nothing else in this adapter shows
            // it again.
            holder.view_more.setVisibility(View.GONE);
            holder.left_view_color = view.findViewById(R.id.left_view_color);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Every field is rebound on each call because a recycled row still carries the previous
        // item's text and visibility.
        initView(holder, i);
        return view;
    }

    private void initView(ViewHolder holder, int i) {

        // Reset for every type before the branches, since none of the branches shows these two
        // views.
        holder.tv_more.setVisibility(View.GONE);
        holder.tv_company.setVisibility(View.GONE);
        if (type == 0) {
            // The cast matches the list that getItem reads for type 0.
            CompanyWaitApproveFormBean.DataEntity bean = (CompanyWaitApproveFormBean.DataEntity) getItem(i);
            if (enableHighLight) {//需要高亮
                holder.title.setText(StringUtil.getHighLightText(bean.getS_formName(), search_arg));
                holder.div1.setText(StringUtil.getHighLightText(bean.getS_userName(), search_arg));
                holder.div1.setVisibility(View.VISIBLE);

                //显示为单号+n_formNo
                SpannableString str = StringUtil.getHighLightText(MyApplication.getInstance().getString(R.string.odd_number) + bean.getN_formNo(), search_arg);
                //设置前三个字的颜色是灰色
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#666666"));
                // Greys the first three characters of the label plus form number; setSpan rejects
                // the range if that combined text is shorter than three characters.
                str.setSpan(span, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.div2.setText(str);
            } else {
                holder.title.setText(bean.getS_formName());
                holder.div1.setText(bean.getS_userName());
                holder.div1.setVisibility(View.VISIBLE);

                //显示为 单号+n_formNo
                holder.div2.setText(MyApplication.getInstance().getString(R.string.odd_number) + bean.getN_formNo());
            }

            // The unread dot shows only when the read flag is the string "0"; a null flag hides it
            // because equals is called on the literal.
            holder.isReadPoint.setVisibility("0".equals(bean.getC_isReaded()) ? View.VISIBLE : View.GONE);
            holder.div3.setText(MyApplication.getInstance().getString(R.string.waitted));
            holder.tv_left_top.setText(bean.getReDate());

            //显示头像
            processAvatar(holder.imageHead, bean.getS_applicant(), bean.getN_enterId());
            // Shown whether or not processAvatar found a cached employee; without one the image
            // view is left as it was.
            holder.imageHead.setVisibility(View.VISIBLE);
            try {
                // The color mark is stored without the leading hash, so one is prepended; an
                // invalid mark (a null one becomes "#null") makes parseColor throw, the exception
                // is swallowed and the stripe keeps its current color.
                holder.left_view_color.setBackgroundColor(Color.parseColor("#" + bean.getS_color_mark()));
            } catch (Exception e) {

            }
        } else if (type == 1) {
            CompanyMyApplyFormBean.DataEntity bean = (CompanyMyApplyFormBean.DataEntity) getItem(i);
            if (enableHighLight) {//需要高亮
                holder.title.setText(StringUtil.getHighLightText(bean.getS_formName(), search_arg));
                //显示为 单号+n_formNo
                SpannableString str = StringUtil.getHighLightText(MyApplication.getInstance().getString(R.string.odd_number) + bean.getN_formNo(), search_arg);
                //设置前三个字的颜色是灰色
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#666666"));
                str.setSpan(span, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.div2.setText(str);
            } else {
                holder.title.setText(bean.getS_formName());
                //显示为 单号+n_formNo
                holder.div2.setText(MyApplication.getInstance().getString(R.string.odd_number) + bean.getN_formNo());
            }
            // Type 1 rows carry no applicant line, so div1 is hidden.
            holder.div1.setVisibility(View.GONE);

            try {
                // div3 shows the application date through DateUtil.convertTime; an exception from
                // the conversion leaves it empty rather than showing stale text from a reused row.
                holder.div3.setText(DateUtil.convertTime(bean.getD_applicationDate()));
            } catch (Exception e) {
                holder.div3.setText("");
            }

            // INVISIBLE rather than GONE keeps the dot's space in the layout.
            holder.isReadPoint.setVisibility(View.INVISIBLE);

            // Status codes map to the top-left label: "2" gives the form_signed caption plus the
            // checker name, "3" approval_by in form_pass color, "4" form_refuse, "1" or "6" the
            // draft badge, "5" withdraw; any other code leaves the label as the reused row had it.
            if ("2".equals(bean.getC_formStatus())) {
                // The two font tags color the caption and the checker name separately.
                holder.tv_left_top.setText(Html.fromHtml("<font color=#5d5d5d>" + MyApplication.getInstance().getString(R.string.form_signed) + "</font>" + "<font color=#151515>" + bean.getCheckUserName() + "</font>"));
                // Background and padding are cleared in each non-draft branch because a reused row
                // may still carry the draft badge.
                holder.tv_left_top.setBackground(null);
                holder.tv_left_top.setPadding(0, 0, 0, 0);
            } else if ("3".equals(bean.getC_formStatus())) {
                holder.tv_left_top.setText(MyApplication.getInstance().getString(R.string.approval_by));
                holder.tv_left_top.setTextColor(context.getResources().getColor(R.color.form_pass));
                holder.tv_left_top.setBackground(null);
                holder.tv_left_top.setPadding(0, 0, 0, 0);
            } else if ("4".equals(bean.getC_formStatus())) {
                holder.tv_left_top.setText(MyApplication.getInstance().getString(R.string.form_refuse));
                holder.tv_left_top.setTextColor(context.getResources().getColor(R.color.form_deny));
                holder.tv_left_top.setBackground(null);
                holder.tv_left_top.setPadding(0, 0, 0, 0);
            } else if ("1".equals(bean.getC_formStatus()) || "6".equals(bean.getC_formStatus())) {
                holder.tv_left_top.setText(MyApplication.getInstance().getString(R.string.draft));
                holder.tv_left_top.setTextColor(context.getResources().getColor(R.color.form_draft));
                holder.tv_left_top.setBackgroundResource(R.drawable.form_draft_bg);
                // setPadding takes raw pixels, so these values are not scaled by screen density.
                holder.tv_left_top.setPadding(12, 6, 12, 6);
            } else if ("5".equals(bean.getC_formStatus())) {
                holder.tv_left_top.setText(MyApplication.getInstance().getString(R.string.withdraw));
                holder.tv_left_top.setTextColor(context.getResources().getColor(R.color.form_recall));
                holder.tv_left_top.setBackground(null);
                holder.tv_left_top.setPadding(0, 0, 0, 0);
            }
            // Glide loads s_image with icon_face as placeholder, but the next line hides the
            // avatar for this type.
            GlideApp.with(context)
                    .load(bean.getS_image())
                    .placeholder(R.drawable.icon_face)
                    .into(holder.imageHead);
            holder.imageHead.setVisibility(View.GONE);
            try {
                holder.left_view_color.setBackgroundColor(Color.parseColor("#" + bean.getS_color_mark()));
            } catch (Exception e) {

            }
        } else if (type == 2) {
            // The cast matches the list that getItem reads for type 2.
            CompanyAlreadyApproveFormBean.DataEntity bean = (CompanyAlreadyApproveFormBean.DataEntity) getItem(i);
            if (enableHighLight) {//需要高亮,搜索有关键字
                holder.title.setText(StringUtil.getHighLightText(bean.getS_formName(), search_arg));
                holder.div1.setText(StringUtil.getHighLightText(bean.getS_userName(), search_arg));
                holder.div1.setVisibility(View.VISIBLE);
                //显示为    单号+n_formNo
                SpannableString str = StringUtil.getHighLightText(MyApplication.getInstance().getString(R.string.odd_number) + bean.getN_formNo(), search_arg);
                //设置前三个字的颜色是灰色
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#666666"));
                str.setSpan(span, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.div2.setText(str);
            } else {
                holder.title.setText(bean.getS_formName());
                holder.div1.setText(bean.getS_userName());
                holder.div1.setVisibility(View.VISIBLE);

                //显示为 单号+n_formNo
                holder.div2.setText(MyApplication.getInstance().getString(R.string.odd_number) + bean.getN_formNo());
            }
            try {
                holder.div3.setText(DateUtil.convertTime(bean.getD_applicationDate()));
            } catch (Exception e) {
                holder.div3.setText("");
            }
            // The application date is written and then hidden, so approved rows show no time.
            holder.div3.setVisibility(View.GONE);
            holder.isReadPoint.setVisibility(View.INVISIBLE);

            // Same mapping as type 1 except that "3" uses approval_assistant and draft codes have
            // no branch; background and padding are not touched here.
            if ("2".equals(bean.getC_formStatus())) {
                holder.tv_left_top.setText(Html.fromHtml("<font color=#5d5d5d>" + MyApplication.getInstance().getString(R.string.form_signed) + "</font>" + "<font color=#151515>" + bean.getCheckUserName() + "</font>"));
            } else if ("3".equals(bean.getC_formStatus())) {
                holder.tv_left_top.setText(MyApplication.getInstance().getString(R.string.approval_assistant));
                holder.tv_left_top.setTextColor(context.getResources().getColor(R.color.form_pass));
            } else if ("4".equals(bean.getC_formStatus())) {
                holder.tv_left_top.setText(MyApplication.getInstance().getString(R.string.form_refuse));
                holder.tv_left_top.setTextColor(context.getResources().getColor(R.color.form_deny));
            } else if ("5".equals(bean.getC_formStatus())) {
                holder.tv_left_top.setText(MyApplication.getInstance().getString(R.string.withdraw));
                holder.tv_left_top.setTextColor(context.getResources().getColor(R.color.form_recall));
            }


            //显示头像
            processAvatar(holder.imageHead, bean.getS_applicant(), bean.getN_enterId());
            holder.imageHead.setVisibility(View.VISIBLE);

            try {
                holder.left_view_color.setBackgroundColor(Color.parseColor("#" + bean.getS_color_mark()));
            } catch (Exception e) {
            }
        }

    }

    public void setWaitData(List<CompanyWaitApproveFormBean.DataEntity> data, int pageIndex) {
        // Page 1 replaces the list and later pages append: loading page 1 with 20 forms leaves 20
        // rows, then page 2 with 20 more leaves 40. The list is not redrawn here; rows appear only
        // after notifyDataSetChanged.
        if (1 == pageIndex) {
            waitData.clear();
        }
        waitData.addAll(data);
    }

    /**
     * Same page rule as setWaitData, applied to the type 1 list.
     */
    public void setMyData(List<CompanyMyApplyFormBean.DataEntity> data, int pageIndex) {
        if (1 == pageIndex) {
            myData.clear();
        }
        myData.addAll(data);
    }

    /**
     * Same page rule, applied to the type 2 list.
     */
    public void setApproveData(List<CompanyAlreadyApproveFormBean.DataEntity> approveData, int pageIndex) {
        if (1 == pageIndex) {
            this.approveData.clear();
        }
        this.approveData.addAll(approveData);
    }

    /**
     * Returns the adapter's own list, not a copy; changes made through it show up in the rows on
     * the next refresh.
     */
    public List<CompanyWaitApproveFormBean.DataEntity> getWaitData() {
        return waitData;
    }


    public List<CompanyMyApplyFormBean.DataEntity> getMyData() {
        return myData;
    }

    public List<CompanyAlreadyApproveFormBean.DataEntity> getApproveData() {
        return approveData;
    }

    /**
     * Holds the row's child views; getView stores it as the row's tag.
     */
    static class ViewHolder {
        private View form_list_item_content;
        public TextView title;
        public TextView div1;
        public TextView div2;
        public TextView div3;
        public ImageView isReadPoint;
        private XCRoundRectImageView imageHead;
        private TextView tv_left_top;
        private TextView tv_company;
        private TextView tv_more;
        private View view_more;
        private View left_view_color;
    }

    /**
     * Read at bind time, so visible rows change only after the list is refreshed.
     */
    public void setEnableHighLight(boolean enableHighLight) {//高亮设置
        this.enableHighLight = enableHighLight;
    }

    /**
     * Read at bind time, so a new term applies to rows bound after the call.
     */
    public void setSearch_arg(String search_arg) {
        this.search_arg = search_arg;
    }

    /**
     * Looks up the employee in FriEntCache by the applicant id and enterprise id. On a hit, the
     * round image view shows the avatar for that employee's user id; on a miss nothing changes.
     * The view passed in must be an XCRoundRectImageView for the cast to succeed.
     */
    private void processAvatar(ImageView imageHead, String userId, String entId) {
        EmpFriBean emp = FriEntCache.getInstance().getFriEmpByEntIdAndUserId(userId, entId);
        if (emp != null) {
            ((XCRoundRectImageView) imageHead).showImage(emp.getSUserid());
        }
    }
}
