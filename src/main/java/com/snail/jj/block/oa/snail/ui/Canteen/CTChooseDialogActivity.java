/*
 * Shows a dialog-styled screen for ordering one canteen menu item. It reads the item, a display
 * cycle and the server time from the launching intent, then lets the user pick a portion count, a
 * plain or package option and one or more weekdays. It returns those choices as a RESULT_OK
 * intent. Day choices live in mealArray as 0/1 flags keyed 0 to 6; these keys match the seven date
 * views in dateViewArray and the date strings in weekArray. Every date handler reads or flips
 * those flags, and the order button turns the set flags into the returned date list. onCreate must
 * fill the three arrays before initViews, because initViews marks today through mealArray.
 */
package com.snail.jj.block.oa.snail.ui.Canteen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.base.AppUrl;
import com.snail.jj.block.oa.snail.bean.CanteenItem;
import com.snail.jj.glide.GlideApp;
import com.snail.jj.utils.DateUtil;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.widget.CircularImageView;
import com.snail.jj.widget.fonts.FontTextView;

import java.util.ArrayList;

public class CTChooseDialogActivity extends Activity implements View.OnClickListener {

    private final String TAG = this.getClass().getSimpleName();

    private String serverTime;
    private String menuId;
    //是早餐还是午餐
    private int mealType;
    //时间一部分还是两部分展示
    private int cycle = 0;
    //控件
    private CircularImageView mealImg;
    private ImageView bkgImg, hotImg, subImg, addImg;

    private FontTextView mealInfo1, mealInfo2, mealName, mealCount;
    private FontTextView mealDate1, mealDate2, mealDate3, mealDate4, mealDate5, mealDate6, mealDate7, mealDateUp, mealDateDown;
    private RelativeLayout datePart2Layout;
    private FontTextView mealCancelBtn, mealOrderBtn;
    private CanteenItem canteenItem;
    //是否是套餐
    private Boolean isSelectPackage = false;
    /**
     * Whether the item offers a package at all; it only decides whether the second option button
     * is visible.
     */
    private Boolean isPackage = false;
    private RelativeLayout imgLayout, countLayout;
    //购买份数
    private int mealcount = 1;
    //日期选择集合
    private SparseArray<Integer> mealArray = new SparseArray<>();
    private SparseArray<FontTextView> dateViewArray = new SparseArray<>();
    private SparseArray<String> weekArray = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oa_ct_choose_dlg);
        // Slots 0 to 5 take DateUtil.getCurrWeekDate(2) to (7) and slot 6 takes
        // getCurrWeekDate(1), e.g. i = 0 passes 2 and i = 6 passes 1. initViews uses the same
        // shift when it matches week_name entry 0 to the seventh date view.
        for (int i = 0; i < 7; i++) {
            mealArray.put(i, 0);
            if (i < 6) {
                weekArray.put(i, DateUtil.getCurrWeekDate(i + 2));
            } else {
                weekArray.put(i, DateUtil.getCurrWeekDate(1));
            }
        }
        // Intent data must be read before initViews, which uses serverTime, cycle, mealType and
        // the item.
        getProgressIntent();
        initViews();

    }


    private void getProgressIntent() {
        canteenItem = (CanteenItem) getIntent().getParcelableExtra("menu");
        cycle = getIntent().getIntExtra("cycle", 0);
        serverTime = getIntent().getStringExtra("serverTime");
        isPackage = canteenItem.isPackage();
        if (canteenItem == null) {
            return;
        }
        menuId = canteenItem.getId();
        mealType = canteenItem.getType();
    }

    private void initViews() {
        mealName = (FontTextView) findViewById(R.id.ct_dlg_meal_name_tv);
        bkgImg = (ImageView) findViewById(R.id.ct_img_bkg);
        mealImg = (CircularImageView) findViewById(R.id.ct_img);
        hotImg = (ImageView) findViewById(R.id.ct_img_hot);
        subImg = (ImageView) findViewById(R.id.ct_img_sub);
        addImg = (ImageView) findViewById(R.id.ct_img_plus);
        mealCount = (FontTextView) findViewById(R.id.ct_count_tv);
        mealInfo1 = (FontTextView) findViewById(R.id.ct_meal1);
        mealInfo2 = (FontTextView) findViewById(R.id.ct_meal2);

        mealDate1 = (FontTextView) findViewById(R.id.ct_date1);
        mealDate2 = (FontTextView) findViewById(R.id.ct_date2);
        mealDate3 = (FontTextView) findViewById(R.id.ct_date3);
        mealDate4 = (FontTextView) findViewById(R.id.ct_date4);
        mealDate5 = (FontTextView) findViewById(R.id.ct_date5);
        mealDate6 = (FontTextView) findViewById(R.id.ct_date6);
        mealDate7 = (FontTextView) findViewById(R.id.ct_date7);
        dateViewArray.put(0, mealDate1);
        dateViewArray.put(1, mealDate2);
        dateViewArray.put(2, mealDate3);
        dateViewArray.put(3, mealDate4);
        dateViewArray.put(4, mealDate5);
        dateViewArray.put(5, mealDate6);
        dateViewArray.put(6, mealDate7);

        mealDateUp = (FontTextView) findViewById(R.id.ct_packup);
        mealDateDown = (FontTextView) findViewById(R.id.ct_packdown);
        datePart2Layout = (RelativeLayout) findViewById(R.id.ct_date_part2);

        mealCancelBtn = (FontTextView) findViewById(R.id.ct_dlg_cancel_btn);
        mealOrderBtn = (FontTextView) findViewById(R.id.ct_dlg_order_btn);

        imgLayout = (RelativeLayout) findViewById(R.id.ct_img_rl);
        countLayout = (RelativeLayout) findViewById(R.id.ct_dlg_count_rl);

        subImg.setOnClickListener(this);
        addImg.setOnClickListener(this);
        mealInfo1.setOnClickListener(this);
        mealInfo2.setOnClickListener(this);
        mealDate1.setOnClickListener(this);
        mealDate2.setOnClickListener(this);
        mealDate3.setOnClickListener(this);
        mealDate4.setOnClickListener(this);
        mealDate5.setOnClickListener(this);
        mealDate6.setOnClickListener(this);
        mealDate7.setOnClickListener(this);
        mealDateUp.setOnClickListener(this);
        mealDateDown.setOnClickListener(this);
        mealCancelBtn.setOnClickListener(this);
        mealOrderBtn.setOnClickListener(this);

        // Matches the server's day name against the week_name resource: entries 1 to 6 map to
        // slots 0 to 5 and entry 0 maps to slot 6. The slot for today is preselected, and for
        // slots 1 to 4 the earlier date views are disabled. If nothing matches, every day stays
        // unselected.
        String date = DateUtil.getTheDay(serverTime);
        String[] weeks = MyApplication.getInstance().getResources().getStringArray(R.array.week_name);
        if (date.equals(weeks[1])) {
            setDateIsToday(mealDate1, 0);
        } else if (date.equals(weeks[2])) {
            setDateIsToday(mealDate2, 1);
        } else if (date.equals(weeks[3])) {
            setDateIsToday(mealDate3, 2);
        } else if (date.equals(weeks[4])) {
            setDateIsToday(mealDate4, 3);
        } else if (date.equals(weeks[5])) {
            setDateIsToday(mealDate5, 4);
        } else if (date.equals(weeks[6])) {
            setDateIsToday(mealDate6, 5);
        } else if (date.equals(weeks[0])) {
            setDateIsToday(mealDate7, 6);
        }
        if (isSelectPackage) {
            mealInfo1.setBackgroundResource(R.drawable.oa_ct_meal_normal);
            mealInfo2.setBackgroundResource(R.drawable.oa_ct_meal_selected);
        } else {
            mealInfo1.setBackgroundResource(R.drawable.oa_ct_meal_selected);
            mealInfo2.setBackgroundResource(R.drawable.oa_ct_meal_normal);
        }
        // With cycle 0 only the first date view is shown, labelled today and disabled so it cannot
        // be toggled off. Otherwise the collapsed first row is shown with the expand control, and
        // the third date view and second row stay hidden until ct_packdown is tapped.
        if (cycle == 0) {
            mealDateDown.setVisibility(View.GONE);
            mealDate2.setVisibility(View.INVISIBLE);
            mealDate3.setVisibility(View.INVISIBLE);
            datePart2Layout.setVisibility(View.GONE);
            mealDate1.setText(R.string.chat_date_today);
            mealDate1.setTextColor(getResources().getColor(R.color.white));
            mealDate1.setBackgroundResource(R.drawable.oa_ct_date_selected);
            mealDate1.setEnabled(false);
        } else {
            mealDateDown.setVisibility(View.VISIBLE);
            mealDate2.setVisibility(View.VISIBLE);
            mealDate3.setVisibility(View.GONE);
            datePart2Layout.setVisibility(View.GONE);
        }
        mealName.setText(canteenItem.getName());
        mealName.getPaint().setFakeBoldText(true);
        if (canteenItem != null) {
            // A stored image name of default.png gets the placeholder background and no photo. Any
            // other name is fetched from AppUrl.CANTEEN_IMAGE with the name and size S as query
            // parameters and loaded by Glide into the round image view.
            if (canteenItem.getImg().equals("default.png")) {
                mealImg.setVisibility(View.INVISIBLE);
                bkgImg.setImageResource(R.drawable.oa_ct_img_normal);

            } else {
                String Url = AppUrl.CANTEEN_IMAGE + "?name=" + canteenItem.getImg() + "&size=S";
                bkgImg.setImageResource(R.drawable.oa_ct_img_bkg);
                mealImg.setVisibility(View.VISIBLE);
                GlideApp.with(this)
                        .load(Url)
                        .into(mealImg);

            }
        }
        // mealType 0 selects the first kind label, any other value the second.
        mealInfo1.setText(getString(mealType == 0 ? R.string.OA_dinner_kind1 : R.string.OA_dinner_kind2));
        if (isPackage) {
            mealInfo2.setVisibility(View.VISIBLE);
        } else {
            mealInfo2.setVisibility(View.INVISIBLE);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Falls through into the plus case, where the id check stops the count being raised
            // again before break ends the case. Example: a count of 1 becomes 0 and is clamped
            // back to 1.
            case R.id.ct_img_sub:
                mealcount--;
                if (mealcount <= 1) {
                    mealcount = 1;
                }
                mealCount.setText(mealcount + getString(R.string.OA_dinner_unit));

            case R.id.ct_img_plus:
                if (v.getId() == R.id.ct_img_plus) {
                    mealcount++;
                    mealCount.setText(mealcount + getString(R.string.OA_dinner_unit));
                }
                break;
            // Switching option repaints all date views from mealArray before updating the option
            // buttons, so day selections carry over between plain and package.
            case R.id.ct_meal1:
                if (isSelectPackage) {
                    isSelectPackage = false;
                    refreshDateBkg();
                    mealInfo1.setBackgroundResource(R.drawable.oa_ct_meal_selected);
                    mealInfo2.setBackgroundResource(R.drawable.oa_ct_meal_normal);

                }

                break;
            case R.id.ct_meal2:
                if (!isSelectPackage) {
                    isSelectPackage = true;
                    refreshDateBkg();
                    mealInfo2.setBackgroundResource(R.drawable.oa_ct_meal_selected);
                    mealInfo1.setBackgroundResource(R.drawable.oa_ct_meal_normal);
                }
                break;
            // Each date view toggles its own slot; the index passed must match the key that view
            // holds in dateViewArray.
            case R.id.ct_date1:
                setDateBkg(0, mealDate1);
                break;
            case R.id.ct_date2:
                setDateBkg(1, mealDate2);
                break;
            case R.id.ct_date3:
                setDateBkg(2, mealDate3);
                break;
            case R.id.ct_date4:
                setDateBkg(3, mealDate4);
                break;
            case R.id.ct_date5:
                setDateBkg(4, mealDate5);
                break;
            case R.id.ct_date6:
                setDateBkg(5, mealDate6);
                break;
            case R.id.ct_date7:
                setDateBkg(6, mealDate7);
                break;
            // Collapses the date panel: brings back the image and the expand control and removes
            // the extra padding on the count row.
            case R.id.ct_packup:
                mealDateDown.setVisibility(View.VISIBLE);
                mealDate3.setVisibility(View.GONE);
                datePart2Layout.setVisibility(View.GONE);
                imgLayout.setVisibility(View.VISIBLE);
                countLayout.setPadding(0, 0, 0, 0);

                break;
            // Expands the date panel: shows the third date view and the second row, hides the
            // image to make room, and pads the count row by 15 pixels top and bottom.
            case R.id.ct_packdown:
                mealDateDown.setVisibility(View.GONE);
                mealDate3.setVisibility(View.VISIBLE);
                datePart2Layout.setVisibility(View.VISIBLE);
                imgLayout.setVisibility(View.GONE);
                countLayout.setPadding(0, 15, 0, 15);
                break;
            case R.id.ct_dlg_cancel_btn:
                this.finish();
                break;
            case R.id.ct_dlg_order_btn:
                //创建订单接口传递所有的信息给fragment
                ArrayList<String> dates = formatSubmitDates(mealArray);
                if (dates.size() == 0) {
                    ToastUtil.getInstance().showToastBottom(this, R.string.chat_date_select);
                    return;
                }

                // The extra keys canteenitem, isPackage, count and dates are the ones
                // CTFragment.onActivityResult reads.
                Intent mIntent = new Intent();
                mIntent.putExtra("canteenitem", canteenItem);
                mIntent.putExtra("isPackage", isSelectPackage);
                mIntent.putExtra("count", mealcount);
                mIntent.putStringArrayListExtra("dates", dates);
                this.setResult(RESULT_OK, mIntent);
                this.finish();
                break;

            default:
                break;
        }
    }

    /**
     * 将SparseArray<Integer>类型的数去掉0,格式化为ArrayList.....
     */
    public ArrayList<String> formatSubmitDates(SparseArray<Integer> array) {
        ArrayList<String> ss = new ArrayList<>();
        // Walks storage positions 0 to size-1 but reads by key, which works because the keys were
        // inserted as 0 to 6. Each flag of 1 adds that slot's weekArray string, in slot order.
        // Example: flags 0,1,0,1,0,0,0 give the strings of slots 1 and 3.
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i) == 1) {
                ss.add(weekArray.get(i));
            }
        }
        return ss;
    }

    /**
     * Labels the given view as today, paints it selected and sets its slot flag to 1, so it is
     * submitted unless deselected. For index 1 to 4 the date views before it are disabled; index
     * 0, 5 and 6 disable nothing here.
     */
    public void setDateIsToday(FontTextView dateView, int index) {
        dateView.setText(R.string.chat_date_today);
        dateView.setTextColor(getResources().getColor(R.color.white));
        dateView.setBackgroundResource(R.drawable.oa_ct_date_selected);
        mealArray.setValueAt(index, 1);
        if (index == 1) {
            mealDate1.setEnabled(false);
        } else if (index == 2) {
            mealDate1.setEnabled(false);
            mealDate2.setEnabled(false);
        } else if (index == 3) {
            mealDate1.setEnabled(false);
            mealDate2.setEnabled(false);
            mealDate3.setEnabled(false);
        } else if (index == 4) {
            mealDate1.setEnabled(false);
            mealDate2.setEnabled(false);
            mealDate3.setEnabled(false);
            mealDate4.setEnabled(false);
        }


    }


    /**
     * Repaints all seven date views from their flags: a 1 gets white text on the selected
     * background, a 0 gets the normal colours. Text labels, including today, are left as they are.
     */
    public void refreshDateBkg() {
        for (int i = 0; i < dateViewArray.size(); i++) {
            if (mealArray.get(i) == 1) {
                dateViewArray.get(i).setTextColor(getResources().getColor(R.color.white));
                dateViewArray.get(i).setBackgroundResource(R.drawable.oa_ct_date_selected);
            } else {
                dateViewArray.get(i).setTextColor(getResources().getColor(R.color.oa_ct_button_text_selected_color));
                dateViewArray.get(i).setBackgroundResource(R.drawable.oa_ct_date_normal);
            }
        }
    }

    /**
     * Flips slot i between 0 and 1 and repaints only dateView to match, so the caller must pass
     * the view for that slot.
     */
    public void setDateBkg(int i, FontTextView dateView) {
        if (mealArray.get(i) == 0) {
            mealArray.setValueAt(i, 1);
            dateView.setTextColor(getResources().getColor(R.color.white));
            dateView.setBackgroundResource(R.drawable.oa_ct_date_selected);
        } else {
            mealArray.setValueAt(i, 0);
            dateView.setTextColor(getResources().getColor(R.color.oa_ct_button_text_selected_color));
            dateView.setBackgroundResource(R.drawable.oa_ct_date_normal);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
