/*
 * Shows the canteen screen: a header with the meal title and location, two tab labels, and a
 * ViewPager holding a menu page and an order page. Both pages are CTFragment instances, told apart
 * by a "type" argument. CTPresenter is built in onCreate after the views and pager exist, and it
 * pushes results back through updateData, updateLocation and the tip methods. updateData stores
 * the values in fields; updateTab then moves the tab arrow, recolours the labels and hands each
 * fragment a fresh Bundle built from those fields. Location choices, settings results and cancel
 * or submit requests from the fragments all go back to the presenter.
 */
package com.snail.jj.block.oa.snail.ui.Canteen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.snail.jj.R;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.oa.snail.bean.CanteenItem;
import com.snail.jj.block.oa.snail.bean.CanteenOrder;
import com.snail.jj.widget.CanteenLocationDialog;
import com.snail.jj.widget.CanteenLocationDialog.DlgClickListener;
import com.snail.jj.widget.fonts.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class CTMainActivity extends BaseFragmentActivity implements View.OnClickListener,ICTView,ICTRefreshData {

    private RelativeLayout actionView;
    private FontTextView mealTypeText;
    private FontTextView localText;
    private FontTextView orderText;
    private FontTextView mineText;
    private RelativeLayout mineTextLayout;
    private ImageView returnBtn;
    private ImageView redImg;
    private RelativeLayout tipLayout;

    /**
     * Page indices of the pager. They also index mTabViewIds, the adapter's fragments list and the
     * children of mTabContainer, so all of these must keep the same order.
     */
    private static final int MENU = 0;
    private static final int ORDER = 1;

    private LinearLayout mTabContainer;
    // 动画图片
    private ImageView mTabArrow;
    // 内容容器
    private ViewPager mTabContentPager;
    // 页卡切换监听
    private ViewPager.OnPageChangeListener mTabPageChangeListener;
    // 页卡适配器
    private TabFragmentPagerAdapter mTabPagerAdapter;
    // 当前选中索引
    private int mTabItemIndex = MENU;
    private List<Fragment> fragments;
    private List<Integer> mTabViewIds;
    private FragmentManager manager;
    private CTFragment menuFragment,orderFragment;
    //是否开饭
    private int isMealOpen = -1;
    //是否是午餐
    private int mMealType;
    //下单日期
    private int mCycle;
    //下单时间
    private String serverTime;
    /**
     * Both lists are replaced by each updateData call. The Bundle builders cast them to ArrayList,
     * so they must stay ArrayList instances.
     */
    private List<CanteenOrder> mOrderList;
    private List<CanteenItem> mMenuList;

    //MVP presenter
    private CTPresenter mPresenter;
    //地点弹窗
    private CanteenLocationDialog locationDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oa_ct_main);
        mOrderList = new ArrayList<>();
        mMenuList = new ArrayList<>();
        initViews();
        initTabView();
        // The presenter is created last. The adapter built in initTabView has already assigned
        // both fragments, so any updateData call from the presenter finds them non-null.
        mPresenter = new CTPresenter(this,this);
    }

    private void initViews() {
        actionView = (RelativeLayout) findViewById(R.id.oa_ct_head_rl);
        // On KitKat and later the status bar is made translucent, so the layout draws beneath it.
        // Padding the header by the status bar height keeps its contents below the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 设置状态栏透明
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = getStatusBarHeight(getBaseContext());
            actionView.setPadding(0, statusBarHeight, 0, 0);
        }
        mealTypeText = (FontTextView) findViewById(R.id.ct_title2);
        mealTypeText.getPaint().setFakeBoldText(true);
        localText = (FontTextView) findViewById(R.id.ct_local);
        orderText = (FontTextView) findViewById(R.id.ct_order);
        mineText = (FontTextView) findViewById(R.id.ct_mine);
        mineTextLayout = (RelativeLayout) findViewById(R.id.ct_mine_rl);
        returnBtn = (ImageView) findViewById(R.id.ct_action_return);
        redImg = (ImageView) findViewById(R.id.red_img);
        tipLayout = (RelativeLayout) findViewById(R.id.ct_order_tip_rl);
        localText.setOnClickListener(this);
        returnBtn.setOnClickListener(this);
        orderText.setOnClickListener(this);
        mineTextLayout.setOnClickListener(this);
    }

    /**
     * 初始化 tab view
     */
    private void initTabView() {
        // Maps tab index to label id: 0 is ct_order and 1 is ct_mine. updateTab looks the id up
        // here to decide which label gets the selected colour.
        mTabViewIds = new ArrayList<Integer>();
        Integer integer;
        integer = R.id.ct_order;
        mTabViewIds.add(integer);
        integer = R.id.ct_mine;
        mTabViewIds.add(integer);
        manager = getSupportFragmentManager();
        mTabContainer = (LinearLayout) findViewById(R.id.ct_tab_container);
        mTabArrow = (ImageView) findViewById(R.id.ct_tab_arrow1);
        mTabContentPager = (ViewPager) findViewById(R.id.tab_content_pager);
        // mTabContentPager must already be assigned, because the adapter constructor builds
        // fragment tags from the pager's id.
        mTabPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
        mTabContentPager.setAdapter(mTabPagerAdapter);
        mTabPageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                updateTab(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        };
        // Swiping to a page calls updateTab, the same path a tab tap takes, so the arrow, the
        // label colours and the fragment data follow the visible page.
        mTabContentPager.setOnPageChangeListener(mTabPageChangeListener);
    }

    /**
     * 更新tab头部
     */
    private void updateTab(int index) {
        int id = mTabViewIds.get(index);
        if (index > ORDER) {
            return;
        }
        // Order matters here: the arrow animates from the old mTabItemIndex, so the field is
        // overwritten only after startAnimationArrow has read it.
        startAnimationArrow(mTabItemIndex, index);
        updateFormTabStyle(id);
        mTabItemIndex = index;
        setFragment();
    }

    /**
     * 更新颜色
     * @param id
     */
    private void updateFormTabStyle(int id) {
        // 改变字体颜色
        int colorNormal = getResources().getColor(R.color.oa_ct_button_text_normal_color);
        int colorSelected = getResources().getColor(R.color.oa_ct_button_text_selected_color);
        // The red dot shows whenever the current order list has any entry. It is re-evaluated on
        // every tab update, including the ones triggered by updateData.
        if (mOrderList != null && mOrderList.size() > 0) {
            redImg.setVisibility(View.VISIBLE);
        }else {
            redImg.setVisibility(View.INVISIBLE);
        }
        // Both labels are compared, so the previously selected one is reset to the normal colour
        // while the one matching id gets the selected colour.
        if (id == orderText.getId()) {
            orderText.setTextColor(colorSelected);
        } else {
            orderText.setTextColor(colorNormal);
        }
        if (id == mineText.getId()) {
            mineText.setTextColor(colorSelected);
        } else {
            mineText.setTextColor(colorNormal);
        }
    }

    /**
     * 更新fragment数据
     */
    private void setFragment() {
        FragmentTransaction transaction = manager.beginTransaction();
        // Creates a fragment only if the adapter has not already supplied one. On every call it
        // then pushes a Bundle snapshot of the current fields through setData.
        if (menuFragment == null) {
            menuFragment = new CTFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", MENU);
            menuFragment.setArguments(bundle);
        }
        menuFragment.setData(setMenuFragmentData());
        if (orderFragment == null) {
            orderFragment = new CTFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", ORDER);
            orderFragment.setArguments(bundle);
        }
        orderFragment.setData(setOrderFragmentData());
        transaction.commitAllowingStateLoss();
    }

    private class TabFragmentPagerAdapter extends FragmentPagerAdapter {

        private FragmentManager fm;

        public TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
            fragments = new ArrayList<>();
            if (menuFragment == null) {
                // FragmentPagerAdapter tags its pages as android:switcher:<pager id>:<position>.
                // Looking that tag up reuses a fragment the FragmentManager restored after
                // recreation, instead of creating a duplicate.
                menuFragment = (CTFragment) fm.findFragmentByTag("android:switcher:" + mTabContentPager.getId() + ":" + MENU);
            }
            if (menuFragment == null) {
                menuFragment = new CTFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", MENU);
                menuFragment.setArguments(bundle);
            }
            // The fragments list holds the menu page at index 0 and the order page at index 1,
            // matching MENU and ORDER.
            fragments.add(menuFragment);
            if (orderFragment == null) {
                orderFragment = (CTFragment) fm.findFragmentByTag("android:switcher:" + mTabContentPager.getId() + ":" + ORDER);
            }
            if (orderFragment == null) {
                orderFragment = new CTFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", ORDER);
                orderFragment.setArguments(bundle);
            }
            fragments.add(orderFragment);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Off-screen pages are hidden rather than detached, so each fragment stays in the
            // FragmentManager. instantiateItem then only has to show it again.
            Fragment fragment = fragments.get(position);
            fm.beginTransaction().hide(fragment).commitAllowingStateLoss();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container,
                    position);
            fm.beginTransaction().show(fragment).commitAllowingStateLoss();
            return fragment;
        }
    }

    /**
     * 传递数据
     * @return
     */
    public Bundle setMenuFragmentData() {
        Bundle bundle = new Bundle();
        bundle.putInt("type",MENU);
        // isMealOpen stays -1 until the presenter's first updateData call.
        bundle.putInt("isMealOpen",isMealOpen);
        bundle.putInt("cycle",mCycle);
        bundle.putString("serverTime",serverTime);
        // This cast needs mMenuList to be an ArrayList; any other List implementation passed to
        // updateData would throw ClassCastException here.
        bundle.putParcelableArrayList("menuList", (ArrayList<? extends Parcelable>) mMenuList);
        return bundle;
    }

    /**
     * 传递数据
     * @return
     */
    public Bundle setOrderFragmentData() {
        Bundle bundle = new Bundle();
        bundle.putInt("type",ORDER);
        bundle.putInt("isMealOpen",isMealOpen);
        // Only the order page gets mealType, and only the menu page gets cycle and serverTime.
        bundle.putInt("mealType",mMealType);
        bundle.putParcelableArrayList("orderList", (ArrayList<? extends Parcelable>) mOrderList);
        return bundle;
    }

    /**
     * 切换动画
     * @param preIndex
     * @param currentIndex
     */
    private void startAnimationArrow(int preIndex, int currentIndex) {
        View preView = mTabContainer.getChildAt(preIndex);
        View currentView = mTabContainer.getChildAt(currentIndex);
        // Both offsets are the tab children's left edges inside the container, and
        // TranslateAnimation treats them as offsets from the arrow's laid-out position. For
        // example, with tabs at 0 and 540 px, moving to ORDER slides the arrow from 0 to 540 over
        // 300 ms.
        float fromXDelta = preView.getLeft();
        float toXDelta = currentView.getLeft();
        TranslateAnimation translateAnimation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
        translateAnimation.setDuration(300);
        // fillAfter keeps the arrow at its end offset. That is why the next animation starts from
        // the previous tab's left edge rather than from zero.
        translateAnimation.setFillAfter(true);
        mTabArrow.startAnimation(translateAnimation);
    }

    @Override
    public void updateData(String serverTime, Boolean isMealDay, int isMealOpen, int mealType, String location, int cycle, List<CanteenItem> menuList, List<CanteenOrder> orderList) {
        this.serverTime = serverTime;
        this.mMealType = mealType;
        // A mealType of 0 selects the lunch-order title and any other value the supper title; each
        // is formatted with the location.
        mealTypeText.setText(mMealType == 0 ? getString(R.string.OA_dinner_launch_order,location) : getString(R.string.OA_dinner_supper_orders,location));
        this.isMealOpen = isMealOpen;
        this.mCycle = cycle;
        this.mMenuList = menuList;
        this.mOrderList = orderList;
        // The refresh runs only once both fragments exist. updateTab rebuilds their Bundles for
        // the current tab, and then each fragment is told its data changed.
        if (menuFragment != null && orderFragment != null) {
            updateTab(mTabItemIndex);
            menuFragment.notifyDataSetChanged();
            orderFragment.notifyDataSetChanged();
        }
    }

    @Override
    public void updateLocation(String location) {
        // The picker opens only when location equals the OA_dinner_place_choice text, and location
        // must be non-null. Each of the first five buttons sends one fixed location string to the
        // presenter; the last listener does nothing.
        if (location.equals(getString(R.string.OA_dinner_place_choice))) {
            locationDialog = new CanteenLocationDialog(CTMainActivity.this, new DlgClickListener() {
                @Override
                public void onClickFunction() {
                    setLocationUpdateData(getResources().getString(R.string.canteen_171));
                }
            }, new DlgClickListener() {
                @Override
                public void onClickFunction() {
                    setLocationUpdateData(getResources().getString(R.string.canteen_328));
                }
            }, new DlgClickListener() {
                @Override
                public void onClickFunction() {
                    setLocationUpdateData(getResources().getString(R.string.canteen_140));
                }
            }, new DlgClickListener() {
                @Override
                public void onClickFunction() {
                    setLocationUpdateData(getResources().getString(R.string.canteen_shiao));
                }
            }, new DlgClickListener() {
                @Override
                public void onClickFunction() {
                    setLocationUpdateData(getResources().getString(R.string.canteen_aojie));
                }
            }, new DlgClickListener() {
                @Override
                public void onClickFunction() {

                }
            });
            locationDialog.show();
        }

    }

    @Override
    public void tipShow() {
        tipLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void tipMiss() {
        if (tipLayout != null) {
            tipLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ct_action_return:
                onBackPressed();
                break;
            // The ct_order label selects the MENU page. setCurrentItem fires onPageSelected only
            // when the page actually changes, so updateTab is also called directly to refresh a
            // page that is already showing.
            case R.id.ct_order:
                mTabContentPager.setCurrentItem(MENU);
                updateTab(MENU);
                break;
            case R.id.ct_local:
                mPresenter.goToCTSettingActivity();
                break;
            case R.id.ct_mine_rl:
                mTabContentPager.setCurrentItem(ORDER);
                updateTab(ORDER);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer to request code 700 that carries a non-empty location extra
        // updates the location.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 700) {
                String location = data.getStringExtra("location");
                if (location != null && !location.equals("")) {
                    setLocationUpdateData(location);
                }
            }
        }
    }

    /**
     * 设置地点
     * @param location
     */
    private void setLocationUpdateData(String location) {
        mPresenter.setLocationUpdateData(location);
    }

    /**
     * Fragment requests are passed straight to the presenter; this activity keeps no state for
     * them.
     */
    @Override
    public void cancelRefreshData(CanteenOrder order) {
        mPresenter.onCanteenCancel(order);
    }

    @Override
    public void submitRefreshData(CanteenItem item, boolean isMealOpen, ArrayList<String> packageNames, int packageSelectPrice) {
        mPresenter.onCanteenSubmit(item,isMealOpen,packageNames,packageSelectPrice);
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform status_bar_height dimension by name. getIdentifier returns 0 when
        // it is absent, so the result stays 0 and no padding is added.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
