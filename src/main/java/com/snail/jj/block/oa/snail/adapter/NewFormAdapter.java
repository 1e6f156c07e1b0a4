/*
 * Binds form rows to an adapter view in one of three modes chosen by type: 0 reads
 * WaitApproveFormBean entries, 1 reads MyApplyFormBean entries and 2 reads AlreadyApproveFormBean
 * entries. The constructor and the set*Data methods flatten each group's forms into one list and
 * copy the group's n_enterName and count onto every form. getCount and getItem read only the list
 * for the current type. getView recycles rows through ViewHolder, then initView compares each
 * row's n_enterId with its neighbours to place a company label, a divider and a "more" link, and
 * addEvent wires that link to AllFormActivity. enableHighLight and search_arg are read at bind
 * time, so callers change them and then refresh the list.
 */
package com.snail.jj.block.oa.snail.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.oa.snail.ui.AllFormActivity;
import com.snail.jj.net.product.bean.AlreadyApproveFormBean;
import com.snail.jj.net.product.bean.MyApplyFormBean;
import com.snail.jj.net.product.bean.WaitApproveFormBean;
import com.snail.jj.utils.DateUtil;
import com.snail.jj.utils.StringUtil;
import com.snail.jj.widget.XCRoundRectImageView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves a single type for its whole life, since type is assigned only in the
 * constructor and no shown method changes it afterwards.
 */
public class NewFormAdapter extends BaseAdapter {
    private Context context;
    /**
     * Any value other than 0, 1 or 2 leaves every flat list empty, so getCount returns 0 and no
     * row is ever bound.
     */
    private int type;// 0待审, 1我的 2 已审
    /**
     * When true, initView hides the "more" link as its very last step, overriding whatever the
     * grouping rules decided for that row.
     */
    private boolean isPager;

    /**
     * The grouped lists most recently handed in for each type; rows are always read from the flat
     * lists below, never from these.
     */
    private List<WaitApproveFormBean.DataEntity> waitData;
    private List<MyApplyFormBean.DataEntity> myData;
    private List<AlreadyApproveFormBean.DataEntity> approveData;

    /**
     * Flat rows, one per form, in group order; getCount, getItem and initView index these by
     * position. Each list is created once and only cleared and refilled, so a reference returned
     * by getWaitForms keeps showing the current rows.
     */
    private List<WaitApproveFormBean.DataEntity.FormEntity> waitForms = new ArrayList<>();
    private List<MyApplyFormBean.DataEntity.FormEntity> myForms = new ArrayList<>();
    private List<AlreadyApproveFormBean.DataEntity.FormEntity> approveForms = new ArrayList<>();
    //搜索参数
    private String search_arg;//搜索字段
    private boolean enableHighLight;//启动高亮显示

    /**
     * data is a raw List whose element type must match type (WaitApproveFormBean.DataEntity for 0,
     * and so on), or the for-each's implicit cast throws ClassCastException. It must also be
     * non-null for types 0 to 2, since each loop iterates it directly.
     */
    public NewFormAdapter(Context context, List data, int type, boolean isPager) {
        this.context = context;
        this.type = type;
        // Highlighting starts off with an empty pattern; setSearch_arg and setEnableHighLight
        // change both later.
        search_arg = "";
        enableHighLight = false;
        this.isPager = isPager;
        // Flattens groups and copies group fields onto each form, e.g. groups A (2 forms, count 7)
        // and B (1 form, count 1) become rows A1, A2, B1 with counts 7, 7, 1, so every row knows
        // its group's total without looking back at the groups.
        if (type == 0) {
            this.waitData = data;
            for (WaitApproveFormBean.DataEntity dataEntity : this.waitData) {
                for (WaitApproveFormBean.DataEntity.FormEntity formEntity : dataEntity.getData()) {
                    // This writes into the FormEntity objects themselves, so the same objects
                    // reached through waitData now carry n_enterName and count as well.
                    formEntity.n_enterName = dataEntity.getN_enterName();
                    formEntity.count = dataEntity.getCount();
                    waitForms.add(formEntity);
                }
            }
        } else if (type == 1) {
            myData = data;
            for (MyApplyFormBean.DataEntity dataEntity : myData) {
                for (MyApplyFormBean.DataEntity.FormEntity formEntity : dataEntity.getData()) {
                    formEntity.n_enterName = dataEntity.getN_enterName();
                    // Here types 1 and 2 take count from getCount(), while setMyData and
                    // setApproveData use the group's list size instead, so the same group can end
                    // up with a different count depending on which path loaded it.
                    formEntity.count = dataEntity.getCount();
                    myForms.add(formEntity);
                }
            }
        } else if (type == 2) {
            approveData = data;
            for (AlreadyApproveFormBean.DataEntity dataEntity : approveData) {
                for (AlreadyApproveFormBean.DataEntity.FormEntity formEntity : dataEntity.getData()) {
                    formEntity.n_enterName = dataEntity.getN_enterName();
                    formEntity.count = dataEntity.getCount();
                    approveForms.add(formEntity);
                }
            }
        }
    }

    @Override
    public int getCount() {
        // Only the flat list for the current type is counted; any other type yields 0.
        if (type == 0) {
            return waitForms.size();
        } else if (type == 1) {
            return myForms.size();
        } else if (type == 2) {
            return approveForms.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions at or beyond getCount return null instead of throwing; a negative position
        // still reaches List.get and throws IndexOutOfBoundsException.
        if (position < getCount()) {
            if (type == 0) {
                return waitForms.get(position);
            } else if (type == 1) {
                return myForms.get(position);
            } else if (type == 2) {
                return approveForms.get(position);
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift whenever rows are inserted or removed above
        // a row.
        return position;
    }

    /**
     * Looks up by form id only for type 1: a linear scan of myForms returns the first form whose
     * getN_formId() equals formId. Type 0, type 2 and a failed search all return null.
     */
    public Object getItemByFormId(int formId) {
        if (type == 0) {
            return null;
        } else {
            if (type == 1) {
                for (MyApplyFormBean.DataEntity.FormEntity p : myForms) {
                    if (p.getN_formId() == formId) {
                        return p;
                    }
                }
            } else return null;
        }
        return null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates form_list_item only for a fresh row, caches its child views in a ViewHolder
        // stored as the view's tag, and reuses that holder for recycled rows, so findViewById runs
        // once per row view.
        if (convertView == null) {
            // With a null parent, the root element's layout_ attributes are not turned into
            // LayoutParams, because there is no parent to build them from.
            convertView = LayoutInflater.from(context).inflate(R.layout.form_list_item, null);
            holder = new ViewHolder();
            // Looked up and kept with the other children; the binding code below does not read it.
            holder.form_list_item_content = convertView.findViewById(R.id.form_list_item_content);
            holder.title = (TextView) convertView.findViewById(R.id.form_mine_title);
            holder.div1 = (TextView) convertView.findViewById(R.id.form_div_1);
            holder.div2 = (TextView) convertView.findViewById(R.id.form_div_2);
            holder.div3 = (TextView) convertView.findViewById(R.id.form_div_3);
            holder.isReadPoint = (ImageView) convertView.findViewById(R.id.img_unread_count);
            holder.imageHead = (XCRoundRectImageView) convertView.findViewById(R.id.image_head);
            holder.tv_left_top = (TextView) convertView.findViewById(R.id.tv_left_top);
            holder.tv_company = (TextView) convertView.findViewById(R.id.tv_company);
            holder.view_more = convertView.findViewById(R.id.view_more);
            holder.tv_more = (TextView) convertView.findViewById(R.id.tv_more);
            holder.companyDivider = convertView.findViewById(R.id.companyDivider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // initView must run on every bind, recycled or not, because it overwrites the texts and
        // visibilities the previous row left behind. addEvent then rebinds the click listener so
        // it captures this row's position rather than the one the view was first created for.
        initView(holder, position);
        addEvent(holder, position);
        return convertView;
    }

    /**
     * Branches by type, then by total row count (at least 3, exactly 2, exactly 1), then by
     * position, because the group rules look at the previous and next rows and those exist only
     * for some positions. A row starts a group when it is the first row or its n_enterId differs
     * from the row above. It ends a group when it is the last row or its n_enterId differs from
     * the row below.
     */
    private void initView(ViewHolder holder, int position) {
        if (type == 0) {
            // Example for type 0 with rows [A, A, B, B], A.count 7 and B.count 3: row 0 shows
            // label A without a divider. Row 1 hides the label and shows "more", since the next
            // row is B and 7 > 5. Row 2 shows label B with a divider and no link. Row 3 is last
            // and 3 is not above 5, so no link.
            if (getCount() >= 3) {
                // The first row always shows its company label without a divider and never shows
                // "more", even when its group holds only this one row.
                if (position == 0) {
                    WaitApproveFormBean.DataEntity.FormEntity item = (WaitApproveFormBean.DataEntity.FormEntity) getItem(position);
                    // For type 0 the link text is form_total_pending formatted with the group's
                    // count.
                    holder.tv_more.setText(context.getString(R.string.form_total_pending, item.count));
                    holder.view_more.setVisibility(View.GONE);
                    holder.tv_company.setText(item.n_enterName);
                    holder.tv_company.setVisibility(View.VISIBLE);
                    holder.companyDivider.setVisibility(View.GONE);
                    // With highlighting on, each shown text goes through
                    // StringUtil.getHighLightText with search_arg. The form number is prefixed
                    // with the odd_number string before matching, so the pattern is applied to the
                    // combined text.
                    if (enableHighLight) {
                        holder.title.setText(StringUtil.getHighLightText(item.getS_formName(), search_arg));
                        holder.div1.setText(StringUtil.getHighLightText(item.getS_userName(), search_arg));
                        holder.div1.setVisibility(View.VISIBLE);
                        SpannableString string = StringUtil.getHighLightText(MyApplication.getInstance().getString(R.string.odd_number) + item.getN_formNo(), search_arg);
                        // Recolours the first three characters with #666666 on top of the returned
                        // string's spans; setSpan needs the combined string to be at least three
                        // characters long.
                        string.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.div2.setText(string);
                    } else {
                        holder.title.setText(item.getS_formName());
                        holder.div1.setText(item.getS_userName());
                        holder.div1.setVisibility(View.VISIBLE);
                        // Without highlighting, the same prefix and number are set as plain text,
                        // with no separate colour on the prefix.
                        holder.div2.setText(MyApplication.getInstance().getString(R.string.odd_number) + item.getN_formNo());
                    }

                    // The unread dot shows only when c_isReaded is exactly "0"; null or any other
                    // value hides it, and calling equals on the constant keeps a null value from
                    // being dereferenced.
                    holder.isReadPoint.setVisibility("0".equals(item.getC_isReaded()) ? View.VISIBLE : View.GONE);
                    holder.div3.setText(MyApplication.getInstance().getString(R.string.waitted));
                    // Type 0 shows reDate in the top-left slot and the fixed waitted string in
                    // div3, where types 1 and 2 put a status label and an application date.
                    holder.tv_left_top.setText(item.getReDate());
                    // processAvatar loads the applicant's avatar. Visibility is then set
                    // explicitly, like every other toggled view, so a recycled row never keeps a
                    // stale state.
                    processAvatar(holder.imageHead, item.getS_applicant(), item.getN_enterId());
                    holder.imageHead.setVisibility(View.VISIBLE);
                } else if (position == getCount() - 1) {
                    WaitApproveFormBean.DataEntity.FormEntity item = (WaitApproveFormBean.DataEntity.FormEntity) getItem(position);
                    // itemLast is the row directly above; an equal n_enterId means this row
                    // continues that group, so the label and divider are hidden. n_enterId must be
                    // non-null here, since equals is called on it.
                    WaitApproveFormBean.DataEntity.FormEntity itemLast = (WaitApproveFormBean.DataEntity.FormEntity) getItem(position - 1);

                    holder.tv_more.setText(context.getString(R.string.form_total_pending, item.count));
                    if (item.count > 5) {
                        holder.view_more.setVisibility(View.VISIBLE);
                    } else {
                        holder.view_more.setVisibility(View.GONE);
                    }
                    holder.tv_company.setText(item.n_enterName);
                    if (!item.getN_enterId().equals(itemLast.getN_enterId())) {
                        holder.tv_company.setVisibility(View.VISIBLE);
                        holder.companyDivider.setVisibility(View.VISIBLE);
                    } else {
                        holder.tv_company.setVisibility(View.GONE);
                        holder.companyDivider.setVisibility(View.GONE);
                    }
                    if (enableHighLight) {
                        holder.title.setText(StringUtil.getHighLightText(item.getS_formName(), search_arg));
                        SpannableString string = StringUtil.getHighLightText(MyApplication.getInstance().getString(R.string.odd_number) + item.getN_formNo(), search_arg);
                        string.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.div2.setText(string);
                        holder.div1.setText(StringUtil.getHighLightText(item.getS_userName(), search_arg));
                        holder.div1.setVisibility(View.VISIBLE);
                    } else {
                        holder.title.setText(item.getS_formName());
                        holder.div2.setText(MyApplication.getInstance().getString(R.string.odd_number) + item.getN_formNo());
                        holder.div1.setText(item.getS_userName());
                        holder.div1.setVisibility(View.VISIBLE);
                    }

                    holder.isReadPoint.setVisibility("0".equals(item.getC_isReaded()) ? View.VISIBLE : View.GONE);
                    holder.div3.setText(MyApplication.getInstance().getString(R.string.waitted));
                    holder.tv_left_top.setText(item.getReDate());
                    processAvatar(holder.imageHead, item.getS_applicant(), item.getN_enterId());
                    holder.imageHead.setVisibility(View.VISIBLE);
                } else {
                    WaitApproveFormBean.DataEntity.FormEntity item = (WaitApproveFormBean.DataEntity.FormEntity) getItem(position);
                    WaitApproveFormBean.DataEntity.FormEntity itemLast = (WaitApproveFormBean.DataEntity.FormEntity) getItem(position - 1);
                    WaitApproveFormBean.DataEntity.FormEntity itemNext = (WaitApproveFormBean.DataEntity.FormEntity) getItem(position + 1);
                    holder.tv_more.setText(context.getString(R.string.form_total_pending, item.count));
                    // "more" appears only on a group's final row when count exceeds 5. For
                    // example, count 6 followed by a row of another company shows it, while count
                    // 6 followed by a row of the same company does not.
                    if (item.count > 5 && !item.getN_enterId().equals(itemNext.getN_enterId())) {
                        holder.view_more.setVisibility(View.VISIBLE);
                    } else {
                        holder.view_more.setVisibility(View.GONE);
                    }
                    holder.tv_company.setText(item.n_enterName);
                    if (!item.getN_enterId().equals(itemLast.getN_enterId())) {
                        holder.tv_company.setVisibility(View.VISIBLE);
                        holder.companyDivider.setVisibility(View.VISIBLE);
                    } else {
                        holder.tv_company.setVisibility(View.GONE);
                        holder.companyDivider.setVisibility(View.GONE);
                    }
                    if (enableHighLight) {
                        holder.title.setText(StringUtil.getHighLightText(item.getS_formName(), search_arg));
                        holder.div1.setText(StringUtil.getHighLightText(item.getS_userName(), search_arg));
                        holder.div1.setVisibility(View.VISIBLE);
                        SpannableString string = StringUtil.getHighLightText(MyApplication.getInstance().getString(R.string.odd_number) + item.getN_formNo(), search_arg);
                        string.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.div2.setText(string);
                    } else {
                        holder.title.setText(item.getS_formName());
                        holder.div1.setText(item.getS_userName());
                        holder.div1.setVisibility(View.VISIBLE);
                        holder.div2.setText(MyApplication.getInstance().getString(R.string.odd_number) + item.getN_formNo());
                    }

                    holder.isReadPoint.setVisibility("0".equals(item.getC_isReaded()) ? View.VISIBLE : View.GONE);
                    holder.div3.setText(MyApplication.getInstance().getString(R.string.waitted));
                    holder.tv_left_top.setText(item.getReDate());
                    processAvatar(holder.imageHead, item.getS_applicant(), item.getN_enterId());
                    holder.imageHead.setVisibility(View.VISIBLE);
                }
            } else if (getCount() == 2) {
                if (position == 0) {
                    WaitApproveFormBean.DataEntity.FormEntity item = (WaitApproveFormBean.DataEntity.FormEntity) getItem(position);
                    holder.view_more.setVisibility(View.GONE);
                    holder.tv_company.setText(item.n_enterName);
                    holder.tv_company.setVisibility(View.VISIBLE);
                    holder.companyDivider.setVisibility(View.GONE);
                    if (enableHighLight) {
                        holder.title.setText(StringUtil.getHighLightText(item.getS_formName(), search_arg));
                        holder.div1.setText(StringUtil.getHighLightText(item.getS_userName(), search_arg));
                        holder.div1.setVisibility(View.VISIBLE);
                        SpannableString string = StringUtil.getHighLightText(MyApplication.getInstance().getString(R.string.odd_number) + item.getN_formNo(), search_arg);
                        string.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.div2.setText(string);
                    } else {
                        holder.title.setText(item.getS_formName());
                        holder.div1.setText(item.getS_userName());
                        holder.div1.setVisibility(View.VISIBLE);
                        holder.div2.setText(MyApplication.getInstance().getString(R.string.odd_number) + item.getN_formNo());
                    }
                    holder.div3.setText(MyApplication.getInstance().getString(R.string.waitted));
                    holder.isReadPoint.setVisibility("0".equals(item.getC_isReaded()) ? View.VISIBLE : View.GONE);
                    holder.tv_left_top.setText(item.getReDate());
                    processAvatar(holder.imageHead, item.getS_applicant(), item.getN_enterId());
                    holder.imageHead.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    WaitApproveFormBean.DataEntity.FormEntity item = (WaitApproveFormBean.DataEntity.FormEntity) getItem(position);
                    WaitApproveFormBean.DataEntity.FormEntity itemLast = (WaitApproveFormBean.DataEntity.FormEntity) getItem(position - 1);
                    holder.view_more.setVisibility(View.GONE);
                    holder.tv_company.setText(item.n_enterName);
                    if (!item.getN_enterId().equals(itemLast.getN_enterId())) {
                        holder.tv_company.setVisibility(View.VISIBLE);
                        holder.companyDivider.setVisibility(View.VISIBLE);
                    } else {
                        holder.tv_company.setVisibility(View.GONE);
                        holder.companyDivider.setVisibility(View.GONE);
                    }
                    if (enableHighLight) {
                        holder.title.setText(StringUtil.getHighLightText(item.getS_formName(), search_arg));
                        holder.div1.setText(StringUtil.getHighLightText(item.getS_userName(), search_arg));
                        holder.div1.setVisibility(View.VISIBLE);
                        SpannableString string = StringUtil.getHighLightText(MyApplication.getInstance().getString(R.string.odd_number) + item.getN_formNo(), search_arg);
                        string.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.div2.setText(string);
                    } else {
                        holder.title.setText(item.getS_formName());
                        holder.div1.setText(item.getS_userName());
                        holder.div1.setVisibility(View.VISIBLE);
                        holder.div2.setText(MyApplication.getInstance().getString(R.string.odd_number) + item.getN_formNo());
                    }
                    holder.div3.setText(MyApplication.getInstance().getString(R.string.waitted));
                    holder.tv_left_top.setText(item.getReDate());
                    holder.isReadPoint.setVisibility("0".equals(item.getC_isReaded()) ? View.VISIBLE : View.GONE);
                    processAvatar(holder.imageHead, item.getS_applicant(), item.getN_enterId());
                    holder.imageHead.setVisibility(View.VISIBLE);
                }
            } else if (getCount() == 1) {
                WaitApproveFormBean.DataEntity.FormEntity item = (WaitApproveFormBean.DataEntity.FormEntity) getItem(position);
                holder.view_more.setVisibility(View.GONE);
                holder.tv_company.setText(item.n_enterName);
                holder.tv_company.setVisibility(View.VISIBLE);
                holder.companyDivider.setVisibility(View.GONE);
                if (enableHighLight) {
                    holder.title.setText(StringUtil.getHighLightText(item.getS_formName(), search_arg));
                    holder.div1.setText(StringUtil.getHighLightText(item.getS_userName(), search_arg));
                    holder.div1.setVisibility(View.VISIBLE);
                    SpannableString string = StringUtil.getHighLightText(MyApplication.getInstance().getString(R.string.odd_number) + item.getN_formNo(), search_arg);
                    string.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.div2.setText(string);
                } else {
                    holder.title.setText(item.getS_formName());
                    holder.div1.setText(item.getS_userName());
                    holder.div1.setVisibility(View.VISIBLE);
                    holder.div2.setText(MyApplication.getInstance().getString(R.string.odd_number) + item.getN_formNo());
                }
                holder.isReadPoint.setVisibility("0".equals(item.getC_isReaded()) ? View.VISIBLE : View.GONE);
                holder.div3.setText(MyApplication.getInstance().getString(R.string.waitted));
                holder.tv_left_top.setText(item.getReDate());
                processAvatar(holder.imageHead, item.getS_applicant(), item.getN_enterId());
                holder.imageHead.setVisibility(View.VISIBLE);
            }
        } else if (type == 1) {
            // Type 1 rows never show div1; hiding it once before the branches covers every
            // position.
            holder.div1.setVisibility(View.GONE);
            if (getCount() >= 3) {
                if (position == 0) {
                    MyApplyFormBean.DataEntity.FormEntity item = (MyApplyFormBean.DataEntity.FormEntity) getItem(position);
                    // Position 0 formats form_total_pending even though its link stays hidden,
                    // while later type 1 rows use the fixed form_more text.
                    holder.tv_more.setText(context.getString(R.string.form_total_pending, item.count));
                    holder.view_more.setVisibility(View.GONE);
                    holder.tv_company.setText(item.n_enterName);
                    holder.tv_company.setVisibility(View.VISIBLE);
                    holder.companyDivider.setVisibility(View.GONE);
                    if (enableHighLight) {
                        holder.title.setText(StringUtil.getHighLightText(item.getS_formName(), search_arg));
                        SpannableString string = StringUtil.getHighLightText(MyApplication.getInstance().getString(R.string.odd_number) + item.getN_formNo(), search_arg);
                        string.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.div2.setText(string);
                    } else {
                        holder.title.setText(item.getS_formName());
                        holder.div2.setText(MyApplication.getInstance().getString(R.string.odd_number) + item.getN_formNo());
                    }
                    // convertTime turns the application date into display text. On ParseException
                    // the stack trace is printed and div3 keeps whatever text it held, which on a
                    // recycled view is an earlier row's date.
                    try {
                        holder.div3.setText(DateUtil.convertTime(item.getD_applicationDate()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // INVISIBLE keeps the dot's space in the layout, unlike the GONE used for read
                    // rows of type 0.
                    holder.isReadPoint.setVisibility(View.INVISIBLE);
                    // tv_left_top shows a status label built by setFormStatus instead of a date,
                    // and type 1 rows show no avatar.
                    setFormStatus(holder.tv_left_top, item.getC_formStatus(), item.getCheckUserName());
                    holder.imageHead.setVisibility(View.GONE);
                } else if (position == getCount() - 1) {
                    MyApplyFormBean.DataEntity.FormEntity item = (MyApplyFormBean.DataEntity.FormEntity) getItem(position);
                    MyApplyFormBean.DataEntity.FormEntity itemLast = (MyApplyFormBean.DataEntity.FormEntity) getItem(position - 1);
                    holder.tv_more.setText(R.string.form_more);
                    if (item.count == 5) {
                        holder.view_more.setVisibility(View.VISIBLE);
                    } else {
                        holder.view_more.setVisibility(View.GONE);
                    }
                    holder.tv_company.setText(item.n_enterName);
                    if (!item.getN_enterId().equals(itemLast.getN_enterId())) {
                        holder.tv_company.setVisibility(View.VISIBLE);
                        holder.companyDivider.setVisibility(View.VISIBLE);
                    } else {
                        holder.tv_company.setVisibility(View.GONE);
                        holder.companyDivider.setVisibility(View.GONE);
                    }
                    if (enableHighLight) {
                        holder.title.setText(StringUtil.getHighLightText(item.getS_formName(), search_arg));
                        SpannableString string = StringUtil.getHighLightText(MyApplication.getInstance().getString(R.string.odd_number) + item.getN_formNo(), search_arg);
                        string.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.div2.setText(string);
                    } else {
                        holder.title.setText(item.getS_formName());
                        holder.div2.setText(MyApplication.getInstance().getString(R.string.odd_number) + item.getN_formNo());
                    }
                    try {
                        holder.div3.setText(DateUtil.convertTime(item.getD_applicationDate()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    holder.isReadPoint.setVisibility(View.INVISIBLE);
                    setFormStatus(holder.tv_left_top, item.getC_formStatus(), item.getCheckUserName());
                    holder.imageHead.setVisibility(View.GONE);
                } else {
                    MyApplyFormBean.DataEntity.FormEntity item = (MyApplyFormBean.DataEntity.FormEntity) getItem(position);
                    MyApplyFormBean.DataEntity.FormEntity itemLast = (MyApplyFormBean.DataEntity.FormEntity) getItem(position - 1);
                    MyApplyFormBean.DataEntity.FormEntity itemNext = (MyApplyFormBean.DataEntity.FormEntity) getItem(position + 1);
                    holder.tv_more.setText(R.string.form_more);
                    // This uses the same exactly-5 rule, plus the next row must belong to another
                    // company, so the link lands only on the group's final row.
                    if (item.count == 5 && !item.getN_enterId().equals(itemNext.getN_enterId())) {
                        holder.view_more.setVisibility(View.VISIBLE);
                    } else {
                        holder.view_more.setVisibility(View.GONE);
                    }
                    holder.tv_company.setText(item.n_enterName);
                    if (!item.getN_enterId().equals(itemLast.getN_enterId())) {
                        holder.tv_company.setVisibility(View.VISIBLE);
                        holder.companyDivider.setVisibility(View.VISIBLE);
                    } else {
                        holder.tv_company.setVisibility(View.GONE);
                        holder.companyDivider.setVisibility(View.GONE);
                    }
                    if (enableHighLight) {
                        holder.title.setText(StringUtil.getHighLightText(item.getS_formName(), search_arg));
                        SpannableString string = StringUtil.getHighLightText(MyApplication.getInstance().getString(R.string.odd_number) + item.getN_formNo(), search_arg);
                        string.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.div2.setText(string);
                    } else {
                        holder.title.setText(item.getS_formName());
                        holder.div2.setText(MyApplication.getInstance().getString(R.string.odd_number) + item.getN_formNo());
                    }
                    try {
                        holder.div3.setText(DateUtil.convertTime(item.getD_applicationDate()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    holder.isReadPoint.setVisibility(View.INVISIBLE);
                    setFormStatus(holder.tv_left_top, item.getC_formStatus(), item.getCheckUserName());
                    holder.imageHead.setVisibility(View.GONE);
                }
            } else if (getCount() == 2) {
                if (position == 0) {
                    MyApplyFormBean.DataEntity.FormEntity item = (MyApplyFormBean.DataEntity.FormEntity) getItem(position);
                    holder.view_more.setVisibility(View.GONE);
                    holder.tv_company.setText(item.n_enterName);
                    holder.tv_company.setVisibility(View.VISIBLE);
                    holder.companyDivider.setVisibility(View.GONE);
                    if (enableHighLight) {
                        holder.title.setText(StringUtil.getHighLightText(item.getS_formName(), search_arg));
                        SpannableString string = StringUtil.getHighLightText(MyApplication.getInstance().getString(R.string.odd_number) + item.getN_formNo(), search_arg);
                        string.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.div2.setText(string);
                    } else {
                        holder.title.setText(item.getS_formName());
                        holder.div2.setText(MyApplication.getInstance().getString(R.string.odd_number) + item.getN_formNo());
                    }
                    try {
                        holder.div3.setText(DateUtil.convertTime(item.getD_applicationDate()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    holder.isReadPoint.setVisibility(View.INVISIBLE);
                    setFormStatus(holder.tv_left_top, item.getC_formStatus(), item.getCheckUserName());
                    holder.imageHead.setVisibility(View.GONE);
                } else if (position == 1) {
                    MyApplyFormBean.DataEntity.FormEntity item = (MyApplyFormBean.DataEntity.FormEntity) getItem(position);
                    MyApplyFormBean.DataEntity.FormEntity itemLast = (MyApplyFormBean.DataEntity.FormEntity) getItem(position - 1);
                    holder.view_more.setVisibility(View.GONE);
                    holder.tv_company.setText(item.n_enterName);
                    if (!item.getN_enterId().equals(itemLast.getN_enterId())) {
                        holder.tv_company.setVisibility(View.VISIBLE);
                        holder.companyDivider.setVisibility(View.VISIBLE);
                    } else {
                        holder.tv_company.setVisibility(View.GONE);
                        holder.companyDivider.setVisibility(View.GONE);
                    }
                    if (enableHighLight) {
                        holder.title.setText(StringUtil.getHighLightText(item.getS_formName(), search_arg));
                        SpannableString string = StringUtil.getHighLightText(MyApplication.getInstance().getString(R.string.odd_number) + item.getN_formNo(), search_arg);
                        string.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.div2.setText(string);
                    } else {
                        holder.title.setText(item.getS_formName());
                        holder.div2.setText(MyApplication.getInstance().getString(R.string.odd_number) + item.getN_formNo());
                    }
                    try {
                        holder.div3.setText(DateUtil.convertTime(item.getD_applicationDate()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    holder.isReadPoint.setVisibility(View.INVISIBLE);
                    setFormStatus(holder.tv_left_top, item.getC_formStatus(), item.getCheckUserName());
                    holder.imageHead.setVisibility(View.GONE);
                }
            } else if (getCount() == 1) {
                MyApplyFormBean.DataEntity.FormEntity item = (MyApplyFormBean.DataEntity.FormEntity) getItem(position);
                holder.view_more.setVisibility(View.GONE);
                holder.tv_company.setText(item.n_enterName);
                holder.tv_company.setVisibility(View.VISIBLE);
                holder.companyDivider.setVisibility(View.GONE);
                if (enableHighLight) {
                    holder.title.setText(StringUtil.getHighLightText(item.getS_formName(), search_arg));
                    SpannableString string = StringUtil.getHighLightText(MyApplication.getInstance().getString(R.string.odd_number) + item.getN_formNo(), search_arg);
                    string.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.div2.setText(string);
                } else {
                    holder.title.setText(item.getS_formName());
                    holder.div2.setText(MyApplication.getInstance().getString(R.string.odd_number) + item.getN_formNo());
                }
                try {
                    holder.div3.setText(DateUtil.convertTime(item.getD_applicationDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                holder.isReadPoint.setVisibility(View.INVISIBLE);
                setFormStatus(holder.tv_left_top, item.getC_formStatus(), item.getCheckUserName());
                holder.imageHead.setVisibility(View.GONE);
            }
        } else if (type == 2) {
            // Type 2 follows type 0's grouping but fills div1 from getUser_Name, shows a status in
            // tv_left_top like type 1, and keeps the avatar.
            if (getCount() >= 3) {
                if (position == 0) {
                    AlreadyApproveFormBean.DataEntity.FormEntity item = (AlreadyApproveFormBean.DataEntity.FormEntity) getItem(position);
                    holder.tv_more.setText(context.getString(R.string.form_total_pending, item.count));
                    holder.view_more.setVisibility(View.GONE);
                    holder.tv_company.setText(item.n_enterName);
                    holder.tv_company.setVisibility(View.VISIBLE);
                    holder.companyDivider.setVisibility(View.GONE);
                    if (enableHighLight) {
                        holder.title.setText(StringUtil.getHighLightText(item.getS_formName(), search_arg));
                        holder.div1.setText(StringUtil.getHighLightText(item.getUser_Name(), search_arg));
                        holder.div1.setVisibility(View.VISIBLE);
                        SpannableString string = StringUtil.getHighLightText(MyApplication.getInstance().getString(R.string.odd_number) + item.getN_formNo(), search_arg);
                        string.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.div2.setText(string);
                    } else {
                        holder.title.setText(item.getS_formName());
                        holder.div1.setText(item.getUser_Name());
                        holder.div1.setVisibility(View.VISIBLE);
                        holder.div2.setText(MyApplication.getInstance().getString(R.string.odd_number) + item.getN_formNo());
                    }
                    try {
                        holder.div3.setText(DateUtil.convertTime(item.getD_applicationDate()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    holder.isReadPoint.setVisibility(View.INVISIBLE);
                    setFormStatus(holder.tv_left_top, item.getC_formStatus(), item.getCheckUserName());
                    processAvatar(holder.imageHead, item.getS_applicant(), item.getN_enterId());
                    holder.imageHead.setVisibility(View.VISIBLE);
                } else if (position == getCount() - 1) {
                    AlreadyApproveFormBean.DataEntity.FormEntity item = (AlreadyApproveFormBean.DataEntity.FormEntity) getItem(position);
                    AlreadyApproveFormBean.DataEntity.FormEntity itemLast = (AlreadyApproveFormBean.DataEntity.FormEntity) getItem(position - 1);
                    holder.tv_more.setText(R.string.form_more);
                    // This is the same exactly-5 last-row rule as type 1, with no neighbour below
                    // to compare.
                    if (item.count == 5) {
                        holder.view_more.setVisibility(View.VISIBLE);
                    } else {
                        holder.view_more.setVisibility(View.GONE);
                    }
                    holder.tv_company.setText(item.n_enterName);
                    if (!item.getN_enterId().equals(itemLast.getN_enterId())) {
                        holder.tv_company.setVisibility(View.VISIBLE);
                        holder.companyDivider.setVisibility(View.VISIBLE);
                    } else {
                        holder.tv_company.setVisibility(View.GONE);
                        holder.companyDivider.setVisibility(View.GONE);
                    }
                    if (enableHighLight) {
                        holder.title.setText(StringUtil.getHighLightText(item.getS_formName(), search_arg));
                        holder.div1.setText(StringUtil.getHighLightText(item.getUser_Name(), search_arg));
                        holder.div1.setVisibility(View.VISIBLE);
                        SpannableString string = StringUtil.getHighLightText(MyApplication.getInstance().getString(R.string.odd_number) + item.getN_formNo(), search_arg);
                        string.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.div2.setText(string);
                    } else {
                        holder.title.setText(item.getS_formName());
                        holder.div1.setText(item.getUser_Name());
                        holder.div1.setVisibility(View.VISIBLE);
                        holder.div2.setText(MyApplication.getInstance().getString(R.string.odd_number) + item.getN_formNo());
                    }
                    try {
                        holder.div3.setText(DateUtil.convertTime(item.getD_applicationDate()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    holder.isReadPoint.setVisibility(View.INVISIBLE);
                    setFormStatus(holder.tv_left_top, item.getC_formStatus(), item.getCheckUserName());
                    processAvatar(holder.imageHead, item.getS_applicant(), item.getN_enterId());
                    holder.imageHead.setVisibility(View.VISIBLE);
                } else {
                    AlreadyApproveFormBean.DataEntity.FormEntity item = (AlreadyApproveFormBean.DataEntity.FormEntity) getItem(position);
                    AlreadyApproveFormBean.DataEntity.FormEntity itemLast = (AlreadyApproveFormBean.DataEntity.FormEntity) getItem(position - 1);
                    AlreadyApproveFormBean.DataEntity.FormEntity itemNext = (AlreadyApproveFormBean.DataEntity.FormEntity) getItem(position + 1);
                    holder.tv_more.setText(R.string.form_more);
                    if (item.count == 5 && !item.getN_enterId().equals(itemNext.getN_enterId())) {
                        holder.view_more.setVisibility(View.VISIBLE);
                    } else {
                        holder.view_more.setVisibility(View.GONE);
                    }
                    holder.tv_company.setText(item.n_enterName);
                    if (!item.getN_enterId().equals(itemLast.getN_enterId())) {
                        holder.tv_company.setVisibility(View.VISIBLE);
                        holder.companyDivider.setVisibility(View.VISIBLE);
                    } else {
                        holder.tv_company.setVisibility(View.GONE);
                        holder.companyDivider.setVisibility(View.GONE);
                    }
                    if (enableHighLight) {
                        holder.title.setText(StringUtil.getHighLightText(item.getS_formName(), search_arg));
                        holder.div1.setText(StringUtil.getHighLightText(item.getUser_Name(), search_arg));
                        holder.div1.setVisibility(View.VISIBLE);
                        SpannableString string = StringUtil.getHighLightText(MyApplication.getInstance().getString(R.string.odd_number) + item.getN_formNo(), search_arg);
                        string.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.div2.setText(string);
                    } else {
                        holder.title.setText(item.getS_formName());
                        holder.div1.setText(item.getUser_Name());
                        holder.div1.setVisibility(View.VISIBLE);
                        holder.div2.setText(MyApplication.getInstance().getString(R.string.odd_number) + item.getN_formNo());
                    }
                    try {
                        holder.div3.setText(DateUtil.convertTime(item.getD_applicationDate()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    holder.isReadPoint.setVisibility(View.INVISIBLE);
                    setFormStatus(holder.tv_left_top, item.getC_formStatus(), item.getCheckUserName());
                    processAvatar(holder.imageHead, item.getS_applicant(), item.getN_enterId());
                    holder.imageHead.setVisibility(View.VISIBLE);
                }
            } else if (getCount() == 2) {
                if (position == 0) {
                    AlreadyApproveFormBean.DataEntity.FormEntity item = (AlreadyApproveFormBean.DataEntity.FormEntity) getItem(position);
                    holder.view_more.setVisibility(View.GONE);
                    holder.tv_company.setText(item.n_enterName);
                    holder.tv_company.setVisibility(View.VISIBLE);
                    holder.companyDivider.setVisibility(View.GONE);
                    if (enableHighLight) {
                        holder.title.setText(StringUtil.getHighLightText(item.getS_formName(), search_arg));
                        holder.div1.setText(StringUtil.getHighLightText(item.getUser_Name(), search_arg));
                        holder.div1.setVisibility(View.VISIBLE);
                        SpannableString string = StringUtil.getHighLightText(MyApplication.getInstance().getString(R.string.odd_number) + item.getN_formNo(), search_arg);
                        string.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.div2.setText(string);
                    } else {
                        holder.title.setText(item.getS_formName());
                        holder.div1.setText(item.getUser_Name());
                        holder.div1.setVisibility(View.VISIBLE);
                        holder.div2.setText(MyApplication.getInstance().getString(R.string.odd_number) + item.getN_formNo());
                    }
                    try {
                        holder.div3.setText(DateUtil.convertTime(item.getD_applicationDate()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    holder.isReadPoint.setVisibility(View.INVISIBLE);
                    setFormStatus(holder.tv_left_top, item.getC_formStatus(), item.getCheckUserName());
                    processAvatar(holder.imageHead, item.getS_applicant(), item.getN_enterId());
                    holder.imageHead.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    AlreadyApproveFormBean.DataEntity.FormEntity item = (AlreadyApproveFormBean.DataEntity.FormEntity) getItem(position);
                    AlreadyApproveFormBean.DataEntity.FormEntity itemLast = (AlreadyApproveFormBean.DataEntity.FormEntity) getItem(position - 1);
                    holder.view_more.setVisibility(View.GONE);
                    holder.tv_company.setText(item.n_enterName);
                    if (!item.getN_enterId().equals(itemLast.getN_enterId())) {
                        holder.tv_company.setVisibility(View.VISIBLE);
                        holder.companyDivider.setVisibility(View.VISIBLE);
                    } else {
                        holder.tv_company.setVisibility(View.GONE);
                        holder.companyDivider.setVisibility(View.GONE);
                    }
                    if (enableHighLight) {
                        holder.title.setText(StringUtil.getHighLightText(item.getS_formName(), search_arg));
                        holder.div1.setText(StringUtil.getHighLightText(item.getUser_Name(), search_arg));
                        holder.div1.setVisibility(View.VISIBLE);
                        SpannableString string = StringUtil.getHighLightText(MyApplication.getInstance().getString(R.string.odd_number) + item.getN_formNo(), search_arg);
                        string.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.div2.setText(string);
                    } else {
                        holder.title.setText(item.getS_formName());
                        holder.div1.setText(item.getUser_Name());
                        holder.div1.setVisibility(View.VISIBLE);
                        holder.div2.setText(MyApplication.getInstance().getString(R.string.odd_number) + item.getN_formNo());
                    }
                    try {
                        holder.div3.setText(DateUtil.convertTime(item.getD_applicationDate()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    holder.isReadPoint.setVisibility(View.INVISIBLE);
                    setFormStatus(holder.tv_left_top, item.getC_formStatus(), item.getCheckUserName());
                    processAvatar(holder.imageHead, item.getS_applicant(), item.getN_enterId());
                    holder.imageHead.setVisibility(View.VISIBLE);
                }
            } else if (getCount() == 1) {
                AlreadyApproveFormBean.DataEntity.FormEntity item = (AlreadyApproveFormBean.DataEntity.FormEntity) getItem(position);
                holder.view_more.setVisibility(View.GONE);
                holder.tv_company.setText(item.n_enterName);
                holder.tv_company.setVisibility(View.VISIBLE);
                holder.companyDivider.setVisibility(View.GONE);
                if (enableHighLight) {
                    holder.title.setText(StringUtil.getHighLightText(item.getS_formName(), search_arg));
                    holder.div1.setText(StringUtil.getHighLightText(item.getUser_Name(), search_arg));
                    holder.div1.setVisibility(View.VISIBLE);
                    SpannableString string = StringUtil.getHighLightText(MyApplication.getInstance().getString(R.string.odd_number) + item.getN_formNo(), search_arg);
                    string.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.div2.setText(string);
                } else {
                    holder.title.setText(item.getS_formName());
                    holder.div1.setText(item.getUser_Name());
                    holder.div1.setVisibility(View.VISIBLE);
                    holder.div2.setText(MyApplication.getInstance().getString(R.string.odd_number) + item.getN_formNo());
                }
                try {
                    holder.div3.setText(DateUtil.convertTime(item.getD_applicationDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                holder.isReadPoint.setVisibility(View.INVISIBLE);
                setFormStatus(holder.tv_left_top, item.getC_formStatus(), item.getCheckUserName());
                processAvatar(holder.imageHead, item.getS_applicant(), item.getN_enterId());
                holder.imageHead.setVisibility(View.VISIBLE);
            }
            // This runs after every type 2 branch, so div3 is hidden for all type 2 rows
            // regardless of the date text set above.
            holder.div3.setVisibility(View.GONE);
        }

        // It comes last so paging mode wins over each branch's choice; placed earlier, a branch
        // could show the link again.
        if (isPager) {
            holder.view_more.setVisibility(View.GONE);
        }
    }

    /**
     * The listener is replaced on every bind. It looks up getItem(position) when clicked, so it
     * reads the flat list as it is then. It opens AllFormActivity for that row's company, passing
     * type, n_enterId and n_enterName, via ActivityTrans.startActivityRightIn.
     */
    private void addEvent(final ViewHolder holder, final int position) {
        holder.view_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 0) {
                    WaitApproveFormBean.DataEntity.FormEntity item = (WaitApproveFormBean.DataEntity.FormEntity) getItem(position);
                    Intent intent = AllFormActivity.getIntent(context, type, item.getN_enterId(), item.n_enterName);
                    ActivityTrans.startActivityRightIn(context, intent);
                } else if (type == 1) {
                    MyApplyFormBean.DataEntity.FormEntity item = (MyApplyFormBean.DataEntity.FormEntity) getItem(position);
                    Intent intent = AllFormActivity.getIntent(context, type, item.getN_enterId(), item.n_enterName);
                    ActivityTrans.startActivityRightIn(context, intent);
                } else if (type == 2) {
                    AlreadyApproveFormBean.DataEntity.FormEntity item = (AlreadyApproveFormBean.DataEntity.FormEntity) getItem(position);
                    Intent intent = AllFormActivity.getIntent(context, type, item.getN_enterId(), item.n_enterName);
                    ActivityTrans.startActivityRightIn(context, intent);
                }
            }
        });
    }

    /**
     * Replaces type 0 rows and clears waitForms first, so a null argument leaves the list empty
     * rather than unchanged. No setter notifies observers; call notifyDataSetChanged afterwards
     * for the view to refresh.
     */
    public void setWaitData(List<WaitApproveFormBean.DataEntity> data) {
        this.waitData = data;
        waitForms.clear();
        if (data == null)
            return;
        for (WaitApproveFormBean.DataEntity dataEntity : waitData) {
            for (WaitApproveFormBean.DataEntity.FormEntity formEntity : dataEntity.getData()) {
                formEntity.n_enterName = dataEntity.getN_enterName();
                formEntity.count = dataEntity.getCount();
                waitForms.add(formEntity);
            }
        }
    }

    /**
     * Paged variant: page 1 clears before adding and any other page appends. For example, page 1
     * with 10 forms then page 2 with 8 yields 18 rows. waitData keeps only the latest page's
     * groups.
     */
    public void setWaitData(List<WaitApproveFormBean.DataEntity> data, int page) {
        this.waitData = data;
        if (1 == page) {
            waitForms.clear();
        }
        // A null page still clears on page 1 but adds nothing.
        if (data == null)
            return;
        for (WaitApproveFormBean.DataEntity dataEntity : waitData) {
            for (WaitApproveFormBean.DataEntity.FormEntity formEntity : dataEntity.getData()) {
                formEntity.n_enterName = dataEntity.getN_enterName();
                // Type 0 keeps the server's getCount() as count, matching the constructor, so the
                // "above 5" check compares that value, not how many rows arrived.
                formEntity.count = dataEntity.getCount();
                waitForms.add(formEntity);
            }
        }
    }

    /**
     * Replaces type 1 rows; data must be non-null, since it is iterated without a check.
     */
    public void setMyData(List<MyApplyFormBean.DataEntity> data) {
        this.myData = data;
        myForms.clear();
        for (MyApplyFormBean.DataEntity dataEntity : myData) {
            for (MyApplyFormBean.DataEntity.FormEntity formEntity : dataEntity.getData()) {
                formEntity.n_enterName = dataEntity.getN_enterName();
                // count here is the group's list size, not getCount(): a group delivered with 5
                // forms gets count 5, which is what the exactly-5 test in initView looks for.
                formEntity.count = dataEntity.getData().size();
                myForms.add(formEntity);
            }
        }
    }

    /**
     * Page 1 clears myForms and later pages append. Groups are not merged across pages, so when
     * the last row of one page and the first of the next share n_enterId, initView treats them as
     * one continuing group.
     */
    public void setMyData(List<MyApplyFormBean.DataEntity> data, int page) {
        this.myData = data;
        if (1 == page) {
            myForms.clear();
        }
        for (MyApplyFormBean.DataEntity dataEntity : myData) {
            for (MyApplyFormBean.DataEntity.FormEntity formEntity : dataEntity.getData()) {
                formEntity.n_enterName = dataEntity.getN_enterName();
                // Each page's group size is counted separately, so a company split across pages
                // carries different counts on each side of the seam.
                formEntity.count = dataEntity.getData().size();
                myForms.add(formEntity);
            }
        }
    }

    /**
     * Returns before touching anything when data is null, so the previous rows stay, unlike
     * setWaitData, which clears first.
     */
    public void setApproveData(List<AlreadyApproveFormBean.DataEntity> data) {
        if (data == null)
            return;
        this.approveData = data;
        approveForms.clear();
        for (AlreadyApproveFormBean.DataEntity dataEntity : approveData) {
            for (AlreadyApproveFormBean.DataEntity.FormEntity formEntity : dataEntity.getData()) {
                formEntity.n_enterName = dataEntity.getN_enterName();
                formEntity.count = dataEntity.getData().size();
                approveForms.add(formEntity);
            }
        }
    }

    /**
     * Null data is ignored even on page 1, so the old rows are kept. Otherwise page 1 clears and
     * later pages append, with counts taken from each page's group sizes.
     */
    public void setApproveData(List<AlreadyApproveFormBean.DataEntity> data, int page) {
        if (data == null)
            return;
        this.approveData = data;
        if (1 == page) {
            approveForms.clear();
        }
        for (AlreadyApproveFormBean.DataEntity dataEntity : approveData) {
            for (AlreadyApproveFormBean.DataEntity.FormEntity formEntity : dataEntity.getData()) {
                formEntity.n_enterName = dataEntity.getN_enterName();
                formEntity.count = dataEntity.getData().size();
                approveForms.add(formEntity);
            }
        }
    }

    /**
     * Returns the adapter's own list, not a copy; changes made through it alter the rows directly
     * and need notifyDataSetChanged to appear.
     */
    public List<WaitApproveFormBean.DataEntity.FormEntity> getWaitForms() {
        return waitForms;
    }

    /**
     * Maps status codes to a label in tv: "2" shows form_signed followed by name, "3" approval_by,
     * "4" form_refuse, "1" or "6" draft in a padded box, and "5" withdraw. Any other code, null
     * included, changes nothing, so the view keeps the previous row's text and style.
     */
    private void setFormStatus(TextView tv, String status, String name) {
        if ("2".equals(status)) {
            String approving = MyApplication.getInstance().getString(R.string.form_signed);
            // Colours come from inline font tags here, so setTextColor is not called. A colour
            // left by another status on a recycled view stays on the TextView, but the spans from
            // fromHtml take precedence for this text.
            tv.setText(Html.fromHtml("<font color=#5d5d5d>" + approving + "</font><font color=#151515>" + name + "</font>"));
            // Each non-draft branch clears the background and padding, because a draft row may
            // have left the box drawable and padding on this recycled view.
            tv.setBackground(null);
            tv.setPadding(0, 0, 0, 0);
        } else if ("3".equals(status)) {
            String passed = MyApplication.getInstance().getString(R.string.approval_by);
            tv.setText(passed);
            tv.setTextColor(context.getResources().getColor(R.color.form_pass));
            tv.setBackground(null);
            tv.setPadding(0, 0, 0, 0);
        } else if ("4".equals(status)) {
            String deny = MyApplication.getInstance().getString(R.string.form_refuse);
            tv.setText(deny);
            tv.setTextColor(context.getResources().getColor(R.color.form_deny));
            tv.setBackground(null);
            tv.setPadding(0, 0, 0, 0);
        } else if ("1".equals(status) || "6".equals(status)) {
            String save = MyApplication.getInstance().getString(R.string.draft);
            tv.setText(save);
            tv.setTextColor(context.getResources().getColor(R.color.form_draft));
            tv.setBackgroundResource(R.drawable.form_draft_bg);
            // setPadding takes pixels: 12 left and right, 6 top and bottom around the draft label.
            tv.setPadding(12, 6, 12, 6);
        } else if ("5".equals(status)) {
            String save = MyApplication.getInstance().getString(R.string.withdraw);
            tv.setText(save);
            tv.setTextColor(context.getResources().getColor(R.color.form_recall));
            tv.setBackground(null);
            tv.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Holds a row's child views, found once in getView and stored as the convertView's tag so
     * rebinding skips the lookups.
     */
    static class ViewHolder {
        private View form_list_item_content;

        public ImageView isReadPoint;
        public TextView title;
        public TextView div1;
        public TextView div2;
        public TextView div3;
        private XCRoundRectImageView imageHead;
        private TextView tv_left_top;
        private TextView tv_company;
        private View view_more;
        private TextView tv_more;
        private View companyDivider;
    }

    /**
     * Takes effect only on the next bind, since initView reads the flag per row; refresh the list
     * after changing it.
     */
    public void setEnableHighLight(boolean enableHighLight) {
        this.enableHighLight = enableHighLight;
    }

    /**
     * The pattern is passed to StringUtil.getHighLightText for the title, user name and prefixed
     * form number, and is read at bind time, so refresh the list after changing it.
     */
    public void setSearch_arg(String search_arg) {
        this.search_arg = search_arg;
    }

    /**
     * Casts to XCRoundRectImageView, which matches the imageHead view it is given, and calls
     * showBigImage with the applicant id; any other ImageView type would throw ClassCastException.
     */
    private void processAvatar(ImageView headImageview, String srcId, String nEnterId) {
        XCRoundRectImageView imageView = (XCRoundRectImageView) headImageview;
        imageView.showBigImage(srcId);
    }
}
