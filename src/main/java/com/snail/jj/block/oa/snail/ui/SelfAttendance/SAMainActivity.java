/*
 * Shows a monthly self-attendance summary. Six tappable rows show counts of missed punches, late
 * arrivals, early leaves and over-8 entries, the leave hours and the punch days, under a header
 * with the year and month. updateDatas reads SAPresenter's lists and writes the labels, and the
 * ISAView callback updateData chooses the month text from showMonth. A DateMenu opened from the
 * action bar picks the current month or one of the two before it, sets showMonth and asks the
 * presenter to load that month. Tapping a non-empty row opens its detail screen, and a RESULT_OK
 * return reloads the same month.
 */
package com.snail.jj.block.oa.snail.ui.SelfAttendance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.utils.DateUtil;
import com.snail.jj.utils.ThemeUtils;
import com.snail.jj.widget.fonts.FontTextView;

import java.util.ArrayList;

public class SAMainActivity extends BaseFragmentActivity implements ISAView,View.OnClickListener {
    /**
     * Year, a dash, then the month wrapped in the highlight colour, for Html.fromHtml.
     */
    private static final String DATEFORMAT="%s-<font color='#ff9000'>%s</font>";
    private LinearLayout nocardLinear,lateLinear,earlyLinear,leaveLinear,over8Linear,punchLinear;
    private FontTextView headTv1,headTv2,nocardTv,lateTv,earlyTv,leaveTv,over8Tv,punchTv;

    private SAPresenter mPresenter;
    private DateMenu dateMenu;
    /**
     * One request code serves all six detail screens, so onActivityResult does not tell which one
     * returned.
     */
    private static final int REQUESTCODE=100;
    /**
     * These values index the three DateMenu entries, and updateData also passes them to
     * DateUtil.getCurrLastDate as the number of months back.
     */
    private static final int CURRERNTMONTH=0;
    private static final int LASTMONTH=1;
    private static final int LAST2MONTH=2;

    /**
     * Shared by DateMenu and updateData. It stays CURRERNTMONTH until a menu entry is tapped, and
     * it is the month reloaded after a detail screen returns.
     */
    private int showMonth=CURRERNTMONTH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oa_sa_main);
        initViews();
        initActionBar();
        // The presenter must exist before updateDatas reads its lists. If those lists are null or
        // empty at this point, every row shows 0.
        if(mPresenter==null){
            mPresenter=new SAPresenter(this,this);
        }
        updateDatas(DateUtil.getThisMonth());
    }

    private void initViews(){
        // Only the dialog object is built here; its own onCreate, which sets the month labels,
        // runs when it is first shown.
        dateMenu=new DateMenu(this);
        headTv1=(FontTextView)findViewById(R.id.oa_sa_head_tv1);
        headTv2=(FontTextView)findViewById(R.id.oa_sa_head_tv2);
        nocardLinear=(LinearLayout)findViewById(R.id.oa_sa_ll_nocard);
        lateLinear=(LinearLayout)findViewById(R.id.oa_sa_ll_late);
        earlyLinear=(LinearLayout)findViewById(R.id.oa_sa_ll_early);
        leaveLinear=(LinearLayout)findViewById(R.id.oa_sa_ll_leave);
        over8Linear=(LinearLayout)findViewById(R.id.oa_sa_ll_over8);
        punchLinear=(LinearLayout)findViewById(R.id.oa_sa_ll_punch);

        nocardTv=(FontTextView)findViewById(R.id.oa_sa_nocard_tv);
        lateTv=(FontTextView)findViewById(R.id.oa_sa_late_tv);
        earlyTv=(FontTextView)findViewById(R.id.oa_sa_early_tv);
        leaveTv=(FontTextView)findViewById(R.id.oa_sa_leave_tv);
        over8Tv=(FontTextView)findViewById(R.id.oa_sa_over8_tv);
        punchTv=(FontTextView)findViewById(R.id.oa_sa_punch_tv);

        headTv2.setVisibility(View.GONE);

        nocardLinear.setOnClickListener(this);
        lateLinear.setOnClickListener(this);
        earlyLinear.setOnClickListener(this);
        leaveLinear.setOnClickListener(this);
        over8Linear.setOnClickListener(this);
        punchLinear.setOnClickListener(this);

    }

    private void initActionBar(){
        initActionbarView();
        // The right-hand action bar text shows today's date from DateUtil.getCurrDay, and tapping
        // it opens the month menu.
        setActionbarMenuOAText(DateUtil.getCurrDay());
        setActionbarMenuRightImage(ThemeUtils.getDrawableByAttr(this, R.attr.oa_sa_calendar));
        setActionbarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        setActionbarTitle(getString(R.string.self_attendance_title));
       setActionbarMenuOAClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    dateMenu.show();
            }
        });
    }

    /**
     * Month picker shown as a dropdown under the action bar. As an inner class it writes the
     * activity's showMonth and calls mPresenter directly when an entry is tapped.
     */
    private class DateMenu extends AlertDialog implements View.OnClickListener{
        private View mMenuRoot;
        private View mMenuWrapper;
        private View mArrow;
        private FontTextView mDate1,mDate2,mDate3;
        private String currentMonth="",lastMonth="",last2Month="";

        public DateMenu(Context context) {
            super(context, R.style.overflow_menu);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mMenuRoot = getLayoutInflater().inflate(R.layout.oa_sa_date_menu, null);
            setContentView(mMenuRoot);
            setCanceledOnTouchOutside(true);
            // Dialog.onCreate runs once per dialog instance, so these three month labels are
            // computed at the first show and reused afterwards.
            currentMonth=DateUtil.getThisMonth();
            lastMonth=DateUtil.getLastMonth(currentMonth);
            last2Month=DateUtil.getLastMonth(lastMonth);

            mArrow=mMenuRoot.findViewById(R.id.oa_sa_date_arrow);
            // The arrow has not been laid out yet, so it is measured with UNSPECIFIED specs to get
            // its natural height.
            int spec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            mArrow.measure(spec, spec);
            int h = mArrow.getMeasuredHeight();
            WindowManager.LayoutParams l = getWindow().getAttributes();
            l.gravity = Gravity.TOP | Gravity.RIGHT;
            // The window is anchored top-right, and its offset from the top is the action bar
            // height minus the arrow height, so the arrow sits inside the bar's bottom edge.
            // Example: a 56 px bar and an 8 px arrow give y = 48.
            l.y = getActionbarView().getHeight() - h;
            mMenuWrapper=mMenuRoot.findViewById(R.id.oa_sa_menu_wrapper);
            // Tapping the wrapper around the entries dismisses the menu without changing the
            // month.
            mMenuWrapper.setOnClickListener(this);
            mDate1=(FontTextView)mMenuRoot.findViewById(R.id.oa_sa_date1);
            mDate2=(FontTextView)mMenuRoot.findViewById(R.id.oa_sa_date2);
            mDate3=(FontTextView)mMenuRoot.findViewById(R.id.oa_sa_date3);
            updateOverFlowItemColor();
            mDate1.setText(currentMonth);
            mDate2.setText(lastMonth);
            mDate3.setText(last2Month);
            mDate1.setOnClickListener(this);
            mDate2.setOnClickListener(this);
            mDate3.setOnClickListener(this);
        }
        public void updateOverFlowItemColor(){

           // Each index gives its own entry the selected background and the other two their normal
           // backgrounds; a showMonth outside 0 to 2 leaves the backgrounds unchanged.
           switch (showMonth){
               case CURRERNTMONTH:
                   mDate1.setBackgroundResource(R.drawable.oa_sa_date_selected1);
                   mDate2.setBackgroundResource(R.drawable.oa_sa_date_normal2);
                   mDate3.setBackgroundResource(R.drawable.oa_sa_date_normal3);
                   break;
               case LASTMONTH:
                   mDate1.setBackgroundResource(R.drawable.oa_sa_date_normal1);
                   mDate2.setBackgroundResource(R.drawable.oa_sa_date_selected2);
                   mDate3.setBackgroundResource(R.drawable.oa_sa_date_normal3);
                   break;
               case LAST2MONTH:
                   mDate1.setBackgroundResource(R.drawable.oa_sa_date_normal1);
                   mDate2.setBackgroundResource(R.drawable.oa_sa_date_normal2);
                   mDate3.setBackgroundResource(R.drawable.oa_sa_date_selected3);
                   break;
           }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.oa_sa_menu_wrapper:
                    dismiss();
                    break;
                case R.id.oa_sa_date1:
                    // Each date entry sets showMonth before asking the presenter to load, so
                    // updateData and any later reload after a detail screen use the same month.
                    showMonth=CURRERNTMONTH;
                    updateOverFlowItemColor();
                    mPresenter.getAttendanceData(showMonth);
                    dismiss();
                    break;
                case R.id.oa_sa_date2:
                    showMonth=LASTMONTH;
                    updateOverFlowItemColor();
                    mPresenter.getAttendanceData(showMonth);
                    dismiss();
                    break;
                case R.id.oa_sa_date3:
                    showMonth=LAST2MONTH;
                    updateOverFlowItemColor();
                    mPresenter.getAttendanceData(showMonth);
                    dismiss();
                    break;
            }
        }
    }

    @Override
    public void cancelAllSelected() {

    }

    @Override
    public void updateData() {
        // showMonth chooses the date string passed to updateDatas; for LASTMONTH and LAST2MONTH
        // their values 1 and 2 are the months-back argument. Any other value leaves the screen
        // unchanged.
        switch (showMonth){
            case CURRERNTMONTH:
                updateDatas(DateUtil.getThisMonth());
                break;
            case LASTMONTH:
                updateDatas(DateUtil.getCurrLastDate(LASTMONTH));
                break;
            case LAST2MONTH:
                updateDatas(DateUtil.getCurrLastDate(LAST2MONTH));
                break;
        }
    }

    public void updateDatas(String date){
        // Unit suffix shared by the count rows; the leave row uses hours and the punch row uses
        // days instead.
        String str= MyApplication.getInstance().getString(R.string.times);
        headTv1.setText( Html.fromHtml(String.format(DATEFORMAT,DateUtil.getSplitYear(date),DateUtil.getSplitMonth(date))));
        // Each row follows the same rule: a null or empty list shows "0" with its unit, otherwise
        // the list size. Example: a late list of 3 records shows 3 followed by the suffix.
        if(mPresenter.getNoCardList()!=null && mPresenter.getNoCardList().size()>0){
            nocardTv.setText(mPresenter.getNoCardList().size()+str);
        }else{
            nocardTv.setText("0"+str);
        }
        if(mPresenter.getLateList()!=null && mPresenter.getLateList().size()>0){
            lateTv.setText(mPresenter.getLateList().size()+str);
        }else{
            lateTv.setText("0"+str);
        }
        if(mPresenter.getEarlyList()!=null && mPresenter.getEarlyList().size()>0){
            earlyTv.setText(mPresenter.getEarlyList().size()+str);
        }else{
            earlyTv.setText("0"+str);
        }
        if(mPresenter.getLeaveList()!=null && mPresenter.getLeaveList().size()>0){
            // The leave row shows the presenter's total leave hours, not the number of leave
            // entries.
            leaveTv.setText(mPresenter.getLeaveTotalHours()+getString(R.string.hour1));
        }else{
            leaveTv.setText("0"+getString(R.string.hour1));
        }
        if(mPresenter.getOver8List()!=null && mPresenter.getOver8List().size()>0){
            over8Tv.setText(mPresenter.getOver8List().size()+str);
        }else{
            over8Tv.setText("0"+str);
        }
        if(mPresenter.getPunchList()!=null && mPresenter.getPunchList().size()>0){
            punchTv.setText(mPresenter.getPunchList().size()+getString(R.string.days));
        }else{
            punchTv.setText("0"+getString(R.string.days));
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch opens its detail screen only for a non-empty list and passes that list under
        // its own key, such as "key_oa_sa_punch", which PunchActivity reads back. A tap on a row
        // with an empty list does nothing.
        switch (v.getId()){
            case R.id.oa_sa_ll_nocard:
                if(mPresenter.getNoCardList()!=null && mPresenter.getNoCardList().size()>0){
                    Intent intent=new Intent(this,NoCardActivity.class);
                    intent.putParcelableArrayListExtra("key_oa_sa_nocard",(ArrayList)mPresenter.getNoCardList());
                    ActivityTrans.startActivityForResultRightIn(this, intent, REQUESTCODE);
               }
                break;
            case R.id.oa_sa_ll_late:
                if(mPresenter.getLateList()!=null && mPresenter.getLateList().size()>0){
                    Intent intent=new Intent(this,LateActivity.class);
                    intent.putParcelableArrayListExtra("key_oa_sa_late",(ArrayList)mPresenter.getLateList());
                    ActivityTrans.startActivityForResultRightIn(this, intent, REQUESTCODE);
                }
                break;
            case R.id.oa_sa_ll_early:
                if(mPresenter.getEarlyList()!=null && mPresenter.getEarlyList().size()>0){
                    Intent intent=new Intent(this,EarlyActivity.class);
                    intent.putParcelableArrayListExtra("key_oa_sa_early",(ArrayList)mPresenter.getEarlyList());
                    ActivityTrans.startActivityForResultRightIn(this, intent, REQUESTCODE);
                }
                break;
            case R.id.oa_sa_ll_leave:
                if(mPresenter.getLeaveList()!=null && mPresenter.getLeaveList().size()>0){
                    Intent intent=new Intent(this,LeaveActivity.class);
                    intent.putParcelableArrayListExtra("key_oa_sa_leave",(ArrayList)mPresenter.getLeaveList());
                    ActivityTrans.startActivityForResultRightIn(this, intent, REQUESTCODE);
                }
                break;
            case R.id.oa_sa_ll_over8:
                if(mPresenter.getOver8List()!=null && mPresenter.getOver8List().size()>0){
                    Intent intent=new Intent(this,Over8Activity.class);
                    intent.putParcelableArrayListExtra("key_oa_sa_over8",(ArrayList)mPresenter.getOver8List());
                    ActivityTrans.startActivityForResultRightIn(this, intent, REQUESTCODE);
                }
                break;
            case R.id.oa_sa_ll_punch:
                if(mPresenter.getPunchList()!=null && mPresenter.getPunchList().size()>0){
                    Intent intent=new Intent(this,PunchActivity.class);
                    intent.putParcelableArrayListExtra("key_oa_sa_punch",(ArrayList)mPresenter.getPunchList());
                    ActivityTrans.startActivityForResultRightIn(this, intent, REQUESTCODE);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for REQUESTCODE triggers a reload. PunchActivity returns RESULT_OK from
        // finish, so closing it refetches the month held in showMonth.
        if(resultCode==RESULT_OK){
            if(requestCode==REQUESTCODE){
               mPresenter.getAttendanceData(showMonth);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
