/*
 * List adapter for contact rows, with two modes chosen by constructor. With a positive select
 * type, each row shows a checkbox bound to PickManager's selection, and a toggle enforces the
 * total and per-pick count limits. In browse mode, each row is a HorizontalScrollView whose
 * content is stretched to screen width, so an action panel with a voice button is revealed by
 * swiping. mMovedView remembers the one row left open, so opening another row or tapping closes
 * it.
 */
package com.snail.jj.block.contacts.ui.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.contacts.pick.PickManager;
import com.snail.jj.block.contacts.presenter.ContactDetailPresenter;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.ContactUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.utils.VoiceConferenceUtils;
import com.snail.jj.utils.WindowUtils;
import com.snail.jj.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends BaseAdapter {
    /**
     * The content pane is set to this width so the action panel starts off-screen to the right.
     */
    private int mScreenWidth;
    private List<EmpFriBean> data;
    private LayoutInflater mLayoutInflater;
    /**
     * Left at 0 by the one-argument constructor, which means browse mode.
     */
    private int mSelectType;
    /**
     * The row currently swiped open, or null; at most one is kept open.
     */
    private HorizontalScrollView mMovedView;
    private Context context;
    /**
     * Read once per adapter; stays false in browse mode.
     */
    private boolean mIsMaxEmpCountLimit;

    public ContactAdapter(Context context, int mSelectType) {
        mScreenWidth = WindowUtils.getWindowWidth(MyApplication.getInstance());
        this.mLayoutInflater = LayoutInflater.from(context);
        this.data = new ArrayList<>();
        this.mSelectType = mSelectType;
        this.context = context;
        this.mIsMaxEmpCountLimit = ContactUtils.maxEmpCountLimit();
    }

    /**
     * Browse-mode constructor: mSelectType and mIsMaxEmpCountLimit keep their defaults, 0 and
     * false.
     */
    public ContactAdapter(Context context) {
        mScreenWidth = WindowUtils.getWindowWidth(MyApplication.getInstance());
        this.data = new ArrayList<>();
        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(this.context);
    }

    /**
     * Copies into the adapter's own list, so the caller's list is not kept; null or empty input
     * leaves the list empty.
     */
    public void updateData(List<EmpFriBean> empBeans) {
        this.data.clear();
        if (null != empBeans && !empBeans.isEmpty()) {
            this.data.addAll(empBeans);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the backing list itself; edits show only after notifyDataSetChanged.
     */
    public List<EmpFriBean> getList() {
        return this.data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow a contact across updateData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.contact_list_item, null);
            holder.hSView = (HorizontalScrollView) convertView.findViewById(R.id.hsv);
            holder.ll_content = convertView.findViewById(R.id.ll_content);
            holder.ll_action = convertView.findViewById(R.id.ll_action);
            holder.mBtn_Voi = (Button) convertView.findViewById(R.id.btn_voice);
            // Set only when a row is first inflated; recycled rows keep the width.
            ViewGroup.LayoutParams params = holder.ll_content.getLayoutParams();
            params.width = mScreenWidth;
            holder.imgeView_Icon = (ImageView) convertView.findViewById(R.id.contact_list_child_item_icon);
            holder.iv_point = (ImageView) convertView.findViewById(R.id.iv_head_dark_point);
            holder.textView_Title = (TextView) convertView.findViewById(R.id.contact_list_child_item_name);
            holder.textView_Star = (TextView) convertView.findViewById(R.id.contact_list_child_item_star);
            holder.textView_Job = (TextView) convertView.findViewById(R.id.contact_list_child_item_job);
            holder.view_Separator = convertView.findViewById(R.id.contact_list_child_item_line);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.contact_list_child_item_ck);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (mSelectType > 0) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.ll_action.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.ll_action.setVisibility(View.VISIBLE);
        }
        // Only the first row hides its separator line.
        if (position == 0) {
            holder.view_Separator.setVisibility(View.GONE);
        } else {
            holder.view_Separator.setVisibility(View.VISIBLE);
        }
        EmpFriBean emp = data.get(position);
        ((XCRoundRectImageView) holder.imgeView_Icon).showImage(emp.getSUserid());

        holder.textView_Title.setText(emp.getOthersName());
        holder.textView_Job.setText(emp.getSEmpPost());
        holder.textView_Star.setText(emp.getAfterName());

        if (mSelectType > 0) {
            holder.iv_point.setVisibility(View.GONE);

            // Contacts that were already in the original set are shown checked and cannot be
            // changed; rows with an empty user id are disabled as well.
            boolean isOriginal = PickManager.getInstance().isOriginalContains(emp.getSUserid());
            boolean isCheck = false;
            holder.checkBox.setEnabled(!isOriginal && !TextUtils.isEmpty(emp.getSUserid()));
            if (isOriginal) {
                isCheck = true;
            } else {
                isCheck = PickManager.getInstance().isSelected(emp);
            }
            //设置同一个位置不执行setOnCheckedChangeListener在这场景下监听无意义
            holder.checkBox.setOnCheckedChangeListener(null);
            // Called with no listener attached, so restoring a recycled row's state cannot run the
            // previous row's selection logic; onViewEvent attaches a new listener afterwards.
            holder.checkBox.setChecked(isCheck);
            // The listener reads its contact from this tag, not from the position.
            holder.checkBox.setTag(emp);
        }
        onViewEvent(convertView, holder, position);
        return convertView;
    }

    private void onViewEvent(final View convertView, final ViewHolder holder, int position) {
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only ACTION_UP is consumed; returning false for every other action lets the
                // scroll view drag normally.
                switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    ViewHolder holder2 = (ViewHolder) v.getTag();
                    // Closes a different row that was left open before this row settles.
                    if (mMovedView != null && mMovedView != holder2.hSView) {
                        mMovedView.scrollTo(0, 0);
                        mMovedView = null;
                    }
                    // Snap rule: release before half the action panel is shown and the row closes,
                    // otherwise it opens fully. Example: with a 200px panel, releasing at 90
                    // closes the row, and releasing at 120 scrolls it to 200 and records it in
                    // mMovedView.
                    int scrollX2 = holder2.hSView.getScrollX();//手指离开后潢东的距离
                    int actionW = holder2.ll_action.getWidth();
                    if (scrollX2 < actionW / 2) {
                        holder2.hSView.smoothScrollTo(0, 0);
                    } else {
                        mMovedView = holder2.hSView;
                        holder2.hSView.smoothScrollTo(actionW, 0);
                    }
                    break;
                default:
                    return false;
                }
                return true;
            }
        });
        //判断是否滚动过去，没有松开，直接点击的时候
        if (holder.hSView.getScrollX() != 0) {
            // A recycled row may still be scrolled open from its earlier contact, so it is reset
            // when rebound.
            mMovedView = null;
            holder.hSView.scrollTo(0, 0);//参数是滚动到的位置

        }
        // Lets MyClickListener reach this row's checkbox from the clicked view.
        holder.ll_content.setTag(holder);

        //添加点击事件
        holder.ll_content.setOnClickListener(new MyClickListener(position));
        holder.mBtn_Voi.setOnClickListener(new MyClickListener(position));

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EmpFriBean children = (EmpFriBean) buttonView.getTag();
                children.setCooperate(true);
                // The toggle only acts when the cache holds at least one record for the user; the
                // first record is the one whose select flag is updated.
                ArrayList<EmpFriBean> details = FriEntCache.getInstance().getFriEmpMsgById(children.getSUserid());
                if (null != details && !details.isEmpty()) {
                    EmpFriBean detail = details.get(0);
                    if (isChecked) {
                        // Two limits apply: the total limit (picks plus originals) only when the
                        // flag is set, and the per-pick limit always. Reverting the checkbox calls
                        // this listener again with false, which runs the removal branch.
                        if (mIsMaxEmpCountLimit && getOptionLimitRemainContactNum() <= 0) {
                            holder.checkBox.setChecked(!isChecked);
                            //提示最多只能选择多少人
                            ToastUtil.getInstance().showToastCenter(context, R.string.more_group_max_emp_count_tip);
                            return;
                        } else if (getOptionPerLimitRemainContactNum() <= 0) {
                            holder.checkBox.setChecked(!isChecked);
                            //提示最多只能选择多少人
                            ToastUtil.getInstance().showToastCenter(context, R.string.per_more_select_max_emp_count_tip);
                            return;
                        }
                        // For select type 5, earlier picks are cleared before adding, so at most
                        // one contact stays picked.
                        if (5 == mSelectType || 5 == mSelectType || 5 == mSelectType) {
                            //清楚所有选择
                            PickManager.getInstance().clearSelect();
                        }

                        // For select type 5, the cached record's select flag is left as it is.
                        if (mSelectType != 5) {
                            detail.setSelect(isChecked);
                        }
                        PickManager.getInstance().addEmp(children);
                        // Redraws so that rows cleared by clearSelect show as unchecked.
                        if ((5 == mSelectType || 5 == mSelectType || 5 == mSelectType)
                                && PickManager.getInstance().isSelected(children)) {
                            notifyDataSetChanged();
                        }
                    } else {
                        if (mSelectType != 5) {
                            detail.setSelect(isChecked);
                        }
                        PickManager.getInstance().remove(children);
                    }
                    notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * Handles both the row tap and the voice button for the position captured at bind time.
     */
    private class MyClickListener implements View.OnClickListener {

        int position;

        public MyClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            EmpFriBean emp = data.get(position);
            switch (v.getId()) {
            case R.id.ll_content:
                // In selection mode a row tap toggles the checkbox, so disabled rows ignore taps.
                if (mSelectType > 0) {
                    ViewHolder viewHolder = (ViewHolder) v.getTag();
                    if (null != viewHolder && viewHolder.checkBox.isEnabled()) {
                        //如果该联系人可点击选着则处理点击事件，否则不处理
                        viewHolder.checkBox.performClick();
                    }
                } else {
                    // In browse mode any open row is closed before the contact's detail screen
                    // opens.
                    if (null != mMovedView) {
                        mMovedView.scrollTo(0, 0);
                        mMovedView = null;
                    }
                    ActivityTrans.startActivityRightIn(v.getContext(),
                            ContactDetailPresenter.goToPersonDetail(emp.getSUserid()));
                }
                break;
            case R.id.btn_voice:
                // Starts a voice conference with this contact's user id; the fall-through to
                // default only breaks.
                VoiceConferenceUtils.goToVoiceConferenceMain(context, emp.getSUserid());
            default:
                break;

            }

        }
    }

    /**
     * 大于0说明可以至少再需要多选一人
     */
    private int getOptionLimitRemainContactNum() {
        // Example: with 3 new picks and 2 originals, 5 is subtracted from MAX_SELECT_EMP_COUNT; a
        // result of 0 or less blocks another check.
        return Constants.MAX_SELECT_EMP_COUNT - (PickManager.getInstance().getPickEmp().size()
                + PickManager.getInstance().getOriginalIds().size());
    }

    /**
     * 大于0说明可以至少再需要多选一人
     */
    private int getOptionPerLimitRemainContactNum() {
        // Only new picks count here, not the original set. Example: 4 picks while creating a group
        // chat count as 5, because the current user is added.
        int pickEmpNum = PickManager.getInstance().getPickEmp().size();
        if (PickManager.getInstance().isCreateGroupChat()) {
            pickEmpNum += 1;//如果是创建群聊，选择人要加上本人
        }
        return Constants.PER_SELECT_MAX_EMP_COUNT
                - pickEmpNum;
    }

    /**
     * Caches a row's child views in the row's tag, so getView skips findViewById on recycled rows.
     */
    static class ViewHolder {
        public View ll_content;
        public HorizontalScrollView hSView;
        public View ll_action;
        public Button mBtn_Voi;
        ImageView imgeView_Icon;
        ImageView iv_head;
        TextView textView_Title;
        TextView textView_Job;
        TextView textView_Star;
        View view_Separator;
        CheckBox checkBox;
        ImageView iv_point;
        View view_top;
    }
}
