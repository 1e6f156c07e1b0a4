/*
 * Drives the canteen screen: it loads menu and order data for the chosen place from OAService,
 * parses the JSON reply into CanteenItem and CanteenOrder lists, and passes them to ICTView. It
 * also sends cancel and order requests and reloads the data after them. Each request shows the
 * shared loading dialog in onStart and dismisses it in onCompleted. The place is read from and
 * saved to SharePreferenceUtil, and a Handler hides the success tip three seconds after an order
 * succeeds.
 */
package com.snail.jj.block.oa.snail.ui.Canteen;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.snail.http.api.server.OAService;
import com.snail.http.base.ResultStringSubscriber;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.block.login.util.ErrorUtil;
import com.snail.jj.block.oa.snail.bean.CanteenItem;
import com.snail.jj.block.oa.snail.bean.CanteenOrder;
import com.snail.jj.utils.SharePreferenceUtil;
import com.snail.jj.utils.StringUtil;
import com.snail.jj.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CTPresenter {

    private Context mContext;
    private ICTView mICTView;
    /**
     * The constructor overwrites this with the saved place or with the OA_dinner_place_choice
     * text.
     */
    private String mLocation = MyApplication.getInstance().getString(R.string.OA_dinner_place);

    private int mIsOpen;
    private int mCycle;
    private String serverTime;
    private int mMealType;
    private List<CanteenOrder> mOrders = new ArrayList<>();
    private List<CanteenItem> mItems = new ArrayList<>();

    private Dialog mProgressDialog;
    private SharePreferenceUtil mSharePreferenceUtil;

    /**
     * Becomes false once setLocationUpdateData runs, and is passed as-is to ICTView.updateData on
     * every reload.
     */
    private Boolean init = true;//是否在初始化时已取到保存的地点信息

    /* ----------------页面布局 ----------------*/
    private RelativeLayout mCanteenBack;
    private ImageView mCanteenClosed;
    private ScrollView mCanteenContent;
    private ImageView mCanteenNoOrder;
    private LinearLayout mItemList;
    private LinearLayout mOrderList;
    private TextView mItemTitle;
    private TextView mOrderedCount;
    /* ------------handler-----------*/
    protected final int TIP_MISS = 7;//消息：提示框消失

    /**
     * Data is fetched at once only when a non-blank place was saved; otherwise the view shows the
     * choose-a-place text, and nothing loads until setLocationUpdateData supplies a place.
     */
    public CTPresenter(Context context,ICTView mCTView){
        mContext = context;
        mICTView = mCTView;
        mSharePreferenceUtil = new SharePreferenceUtil(mContext);
        mLocation = mSharePreferenceUtil.getCanteenLocation();
        if (!StringUtil.isBlank(mLocation)) {
            init = true;
            mICTView.updateLocation(mLocation);
            getData();
        } else {
            init = false;
            mLocation = MyApplication.getInstance().getString(R.string.OA_dinner_place_choice);
            mICTView.updateLocation(mLocation);
        }
    }

    /**
     * 更新位置和Data数据
     */
    public void setLocationUpdateData(String mLocation){
        // The place is saved before the fetch so that the next presenter starts from it, and init
        // is cleared so the view can tell this reload followed a choice of place.
        init =false;
        this.mLocation = mLocation;
        mSharePreferenceUtil.setCanteenLocation(mLocation);
        getData();
    }

    /**
     * 跳转到设置页面
     */
    public void goToCTSettingActivity(){
        Intent intent = new Intent(mContext, CTSettingActivity.class);
        intent.putExtra("location", mLocation);
        // The current place goes along as the "location" extra, with request code 700.
        ActivityTrans.startActivityForResultRightIn(mContext, intent, 700);
    }

    /**
     * Loads the menu and orders for mLocation; cancel and submit call this again to refresh. A
     * null parse result shows only a connection-error toast and leaves the fields from the
     * previous load in place.
     */
    public void getData() {
        OAService.getCanteenData(mLocation, new ResultStringSubscriber(mContext) {
            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog();
            }

            @Override
            public void onSuccess(String data) {
                Map<String, Object> map = operateData(data);
                if (map != null) {
                    // The casts match the Boolean and Integer values that operateData stores under
                    // these keys; isOpen is turned into 1 or 0.
                    mIsOpen = (Boolean) map.get("isOpen") ? 1 : 0;
                    mMealType = (int) map.get("mealType");
                    mCycle = (int) map.get("cycle");
                    serverTime = (String) map.get("serverTime");
                    mItems = (List<CanteenItem>) map.get("menuList");
                    mOrders = (List<CanteenOrder>) map.get("orderList");
                    List<CanteenOrder> orders = new ArrayList<>();
                    // With meal type 1, only orders whose meal type is 1 reach the view, so orders
                    // of types 0, 1 and 1 give two rows; any other meal type passes the whole
                    // list, and mOrders keeps the unfiltered list.
                    if (mMealType == 1) {
                        for (CanteenOrder order : mOrders) {
                            if (order.getMealType() == 1) {
                                orders.add(order);
                            }
                        }
                        mICTView.updateData(serverTime,init,mIsOpen,mMealType,mLocation,mCycle,mItems,orders);
                    } else {
                        mICTView.updateData(serverTime, init, mIsOpen, mMealType, mLocation, mCycle, mItems, mOrders);
                    }
                } else {
                    ToastUtil.getInstance().showToastBottom(mContext, ErrorUtil.ERROR_CONNECT_SERVER);
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                super.onError(e);
                ToastUtil.getInstance().showToastBottom(mContext, ErrorUtil.ERROR_CONNECT_SERVER);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                dismissProgressDialog();
            }
        });
    }

    /**
     * 解析服务器所返回的Order与Menu相关信息数据
     */
    private Map<String, Object> operateData(String data) {
        // Any JSONException, such as a missing key or a wrong type for getInt or getBoolean, is
        // logged and makes the whole reply null, so one bad entry drops both lists.
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(data);
            int code = object.getInt("Code");
            // Only Code 0 is parsed; any other code returns null without reading Data.
            if (0 == code) {
                JSONObject dataObject = object.getJSONObject("Data");
                Integer cycle = dataObject.getInt("Cycle");
                String serverTime = dataObject.getString("ServerTime");
                Integer mealType = dataObject.getInt("MealType");
                Boolean isOpen = dataObject.getBoolean("IsOpen");
                List<CanteenOrder> mOrders = new ArrayList<>();
                JSONArray orderList = dataObject.getJSONArray("OrderList");
                for (int i = 0; i < orderList.length(); i++) {
                    JSONObject obj = orderList.getJSONObject(i);
                    CanteenOrder order = new CanteenOrder();
                    order.setId(obj.getString("Id"));
                    order.setName(obj.getString("Name"));
                    order.setMenuId(obj.getString("MenuId"));
                    order.setType(obj.getInt("Type"));
                    order.setMealType(obj.getInt("MealType"));
                    order.setPackage(obj.getBoolean("IsPackage"));
                    order.setPrice(obj.getInt("Price"));
                    order.setImg(obj.getString("Img"));
                    order.setOrderDate(obj.getString("OrderDate"));
                    order.setLocation(obj.getString("Location"));
                    mOrders.add(order);
                }
                List<CanteenItem> mItems = new ArrayList<>();
                JSONArray menuList = dataObject.getJSONArray("MenuList");
                for (int i = 0; i < menuList.length(); i++) {
                    JSONObject obj = menuList.getJSONObject(i);
                    CanteenItem item = new CanteenItem();
                    item.setId(obj.getString("Id"));
                    item.setName(obj.getString("Name"));
                    item.setType(obj.getInt("Type"));
                    item.setPrice(obj.getInt("Price"));
                    item.setPackage(obj.getBoolean("IsPackage"));
                    // PackagePrice is read only for package items, so it may be missing on the
                    // others.
                    if (obj.getBoolean("IsPackage")) {
                        item.setPackagePrice(obj.getInt("PackagePrice"));
                    }
                    item.setStock(obj.getString("Stock"));
                    item.setImg(obj.getString("Img"));
                    item.setDescription(obj.getString("Description"));
                    item.setOrderCount(obj.getInt("OrderCount"));
                    item.setAllCount(obj.getInt("AllCount"));
                    mItems.add(item);
                }
                // These keys and value types must stay in step with the casts in getData's
                // onSuccess.
                map.put("cycle", cycle);
                map.put("mealType", mealType);
                map.put("isOpen", isOpen);
                map.put("serverTime", serverTime);
                map.put("orderList", mOrders);
                map.put("menuList", mItems);
                return map;
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 取消预定餐品
     */
    public void onCanteenCancel(final CanteenOrder order) {
        // Code 0 shows the cancelled toast and reloads; any other code shows the server's Message
        // text, and a JSONException is only logged, with no toast.
        OAService.cancelCanteen(order.getId(), new ResultStringSubscriber(mContext) {
            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog();
            }

            @Override
            public void onSuccess(String data) {
                if (data != null) {
                    try {
                        JSONObject object = new JSONObject(data);
                        int code = object.getInt("Code");
                        if (code == 0) {
                            ToastUtil.getInstance().showToastBottom(mContext, R.string.OA_dinner_cancel);
                            getData();
                        } else {
                            String msg = object.getString("Message");
                            ToastUtil.getInstance().showToastBottom(mContext, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.getInstance().showToastBottom(mContext, ErrorUtil.ERROR_CONNECT_SERVER);
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                super.onError(e);
                ToastUtil.getInstance().showToastBottom(mContext, ErrorUtil.ERROR_CONNECT_SERVER);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                dismissProgressDialog();
            }
        });
    }

    /**
     * 预定餐品
     */
    public void onCanteenSubmit(final CanteenItem item, boolean packing, ArrayList<String> dates, int num) {
        // The meal type sent is the one kept from the last successful load, and the place is the
        // current mLocation; an empty reply shows nothing.
        OAService.submitCanteen(item.getId(), packing, mMealType, mLocation, dates, num, new ResultStringSubscriber(mContext) {
            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog();
            }

            @Override
            public void onSuccess(String data) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject object = new JSONObject(data);
                        int code = object.getInt("Code");
                        if (code == 0) {
                            // The tip is shown, the data is reloaded, and a TIP_MISS message is
                            // posted to mHandler for three seconds later, where handleMessage
                            // hides the tip.
                            mICTView.tipShow();
                            getData();
                            Message message = new Message();
                            message.what = TIP_MISS;
                            mHandler.sendMessageDelayed(message, 3000);
                        } else {
                            String msg = object.getString("Message");
                            ToastUtil.getInstance().showToastBottom(mContext, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                super.onError(e);
                ToastUtil.getInstance().showToastBottom(mContext, ErrorUtil.ERROR_CONNECT_SERVER);
                // A failed order still triggers a reload, so the view shows the server's state
                // after the attempt.
                getData();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                dismissProgressDialog();
            }
        });
    }

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that builds the
     * presenter, so that thread needs a Looper; only TIP_MISS is handled.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TIP_MISS) {
                mICTView.tipMiss();
            }
        }
    };

    /**
     * 显示对话框
     */
    public void showProgressDialog() {
        // The first call creates the dialog through initProgressDialog, which calls back here and
        // shows it; the isShowing check then stops a second show.
        if (mProgressDialog == null) {
            initProgressDialog();
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * 取消显示对话框
     */
    public void dismissProgressDialog() {
        // The reference is dropped after dismissal, so the next show builds a new dialog; a dialog
        // the user already cancelled is not showing, so it is kept and reused.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }


    /**
     * 初始化对话框
     */
    private void initProgressDialog() {
        mProgressDialog = DialogManager.getInstance().createLoadingDialog(mContext, R.string.dialog_dataing);
        // Cancelable lets the back key close the dialog, but nothing here stops the running
        // request.
        mProgressDialog.setCancelable(true);
        showProgressDialog();
    }
}
