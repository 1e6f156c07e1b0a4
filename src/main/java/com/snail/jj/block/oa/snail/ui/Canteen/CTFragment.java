/*
 * Hosts one canteen list page that shows either menu items or orders, chosen by the type argument
 * (0 menu, 1 order). The host feeds data through setData, which may come before or after
 * attachment. onAttach builds the adapter from whatever lists and settings are held then, and
 * later setData calls pass new lists straight to the existing adapter. When a result arrives with
 * request code 500, the chosen item, option, dates and count go to the host activity if it
 * implements ICTRefreshData.
 */
package com.snail.jj.block.oa.snail.ui.Canteen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.oa.snail.bean.CanteenItem;
import com.snail.jj.block.oa.snail.bean.CanteenOrder;
import com.snail.jj.widget.fonts.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class CTFragment extends Fragment {
    private static final int MENU = 0;
    private static final int ORDER = 1;
    private Activity mActivity;

    /**
     * Read from isMealOpen: 0 shows the closed panel, 1 shows the menu list, and -1 (the default)
     * hides both.
     */
    private int isOpen = -1;
    private int cycle = 0;
    private String serverTime;
    private List<CanteenItem> menuList = new ArrayList<>();
    private List<CanteenOrder> orderList = new ArrayList<>();
    private int mealType = 0;

    private RelativeLayout mainLayout;
    private ListView listView;
    private LinearLayout closeLayout;
    private FontTextView closeTxt;
    private ImageView closeImg;

    private int type = 0;
    private CTMenuListAdapter menuListAdapter;
    private CTOrderListAdapter orderListAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
        // getArguments() must hold the type. The adapter is created with the current list
        // reference, which setData later replaces through the adapter's own setData.
        type = getArguments().getInt("type", 0);
        if (type == MENU) {
            menuListAdapter = new CTMenuListAdapter(mActivity, this, (ArrayList<CanteenItem>) menuList, cycle, serverTime);
        } else if (type == ORDER) {
            orderListAdapter = new CTOrderListAdapter(mActivity, this, (ArrayList<CanteenOrder>) orderList, mealType);
        }
    }

    public void setData(Bundle data) {
        type = data.getInt("type", 0);
        isOpen = data.getInt("isMealOpen", -1);
        if (type == MENU) {
            cycle = data.getInt("cycle", 0);
            serverTime = data.getString("serverTime");
            // Replaces the list reference, so an adapter created earlier only sees the new list
            // through the call below; if no adapter exists yet, onAttach picks up these values.
            menuList = data.getParcelableArrayList("menuList");
            if (menuListAdapter != null) {
                menuListAdapter.setData((ArrayList<CanteenItem>) menuList, cycle, serverTime);
            }
        } else if (type == ORDER) {
            mealType = data.getInt("mealType");
            orderList = data.getParcelableArrayList("orderList");
            if (orderListAdapter != null) {
                orderListAdapter.setData((ArrayList<CanteenOrder>) orderList, mealType);
            }
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout parameters are not resolved against a
        // container. The content state is applied before the adapter is attached.
        mainLayout = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.oa_ct_frgment_list, null);
        listView = (ListView) mainLayout.findViewById(R.id.ct_main_lv);
        closeLayout = (LinearLayout) mainLayout.findViewById(R.id.ct_close_ll);
        closeTxt = (FontTextView) mainLayout.findViewById(R.id.ct_close_tv);
        closeImg = (ImageView) mainLayout.findViewById(R.id.ct_close_img);


        if (type == MENU) {
            canteenMenuContentShow();
            listView.setAdapter(menuListAdapter);
        } else if (type == ORDER) {
            canteenOrderContentShow();
            listView.setAdapter(orderListAdapter);
        }
        return mainLayout;
    }

    public void canteenMenuContentShow() {
        closeTxt.setText(MyApplication.getInstance().getResources().getString(R.string.order_close));
        closeImg.setImageResource(R.drawable.oa_ct_close);
        if (isOpen == 0) {
            listView.setVisibility(View.GONE);
            closeLayout.setVisibility(View.VISIBLE);

        } else if (isOpen == 1) {
            listView.setVisibility(View.VISIBLE);
            closeLayout.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            closeLayout.setVisibility(View.GONE);
        }
    }

    public void canteenOrderContentShow() {
        closeTxt.setText(getString(R.string.no_ordering));
        closeImg.setImageResource(R.drawable.oa_ct_no_order);
        // A null or empty order list shows the no-order panel instead of the list.
        if (orderList != null && orderList.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            closeLayout.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            closeLayout.setVisibility(View.VISIBLE);

        }

    }


    public void notifyDataSetChanged() {
        // closeTxt is only set in onCreateView, so calls made before the view exists return
        // without touching views or adapters.
        if (closeTxt == null) {
            return;
        }
        if (type == MENU && menuListAdapter != null) {
            canteenMenuContentShow();
            menuListAdapter.notifyDataSetChanged();
        } else if (type == ORDER && orderListAdapter != null) {
            canteenOrderContentShow();
            orderListAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Extras match the keys set by the order button of CTChooseDialogActivity; count
                // defaults to 1 if it is absent.
                case 500:
                    CanteenItem menu = (CanteenItem) data.getParcelableExtra("canteenitem");
                    Boolean isPackage = data.getBooleanExtra("isPackage", false);//是否选择的是套餐
                    ArrayList<String> dates = data.getStringArrayListExtra("dates");
                    int mealcount = data.getIntExtra("count", 1);
                    // mActivity is null after onDetach, so a result arriving then fails the
                    // instanceof check and is dropped.
                    if (mActivity instanceof ICTRefreshData) {
                        ((ICTRefreshData) mActivity).submitRefreshData(menu, isPackage, dates, mealcount);
                    }
                    break;

                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
