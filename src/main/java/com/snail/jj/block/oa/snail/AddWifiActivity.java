/*
 * Lets the user pick one or more nearby Wi-Fi access points and sends them back as JSON. Setup
 * switches Wi-Fi on if needed, asks for a scan and records the BSSID of the current connection. A
 * broadcast receiver fills the list when scan results arrive. Taps toggle list positions in
 * mSelectedWifi, a list the adapter shares, and ClickEvent turns those positions into WifiInfoBean
 * objects posted on RxBus under "selectedWifi" before closing the screen.
 */
package com.snail.jj.block.oa.snail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.snail.jj.R;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.oa.snail.adapter.WifiAdapter;
import com.snail.jj.bus.RxBus;
import com.snail.jj.net.product.bean.WifiInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：新增WIFI
 */

public class AddWifiActivity extends BaseFragmentActivity {
    private ListView mLvWifi;
    private TextView mEmptyTv;
    private Button mConfirmBtn;

    /**
     * Holds adapter positions, not scan results. The same list instance is given to WifiAdapter,
     * so changes here show after notifyDataSetChanged. Positions only mean something for the
     * current result set, which is why the receiver clears them on every new scan.
     */
    private List<Integer> mSelectedWifi = new ArrayList<>();


    private WifiManager mWifiManager;
    private WifiAdapter mWifiAdapter;

    /**
     * Compared with each chosen result's BSSID to flag the network the device is connected to.
     * Stays null when getConnectionInfo returns null.
     */
    private String connectionInfoBSSID;//连接的WiFiBSSID


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addwifi);
        initActionbar();
        initView();
        initEvent();
        initData();
        // Runs after initData has requested a scan. The receiver calls initProgressDialog(false)
        // when results arrive.
        initProgressDialogByTip(true, R.string.add_wifi_scan);
    }

    private void initActionbar() {
        initActionbarView();
        setActionbarMenuVisibility(View.GONE);
        setActionbarBackText("");
        setActionbarTitle(getString(R.string.com_wifi_add));
    }


    private void initView() {
        mLvWifi = findViewById(R.id.lv_wifi);
        mEmptyTv = findViewById(R.id.tv_empty);
        mConfirmBtn = findViewById(R.id.btn_confirm);
        mWifiAdapter = new WifiAdapter(this, mSelectedWifi);
        mLvWifi.setAdapter(mWifiAdapter);
    }

    private void initData() {
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched on before startScan is requested.
        OpenWifi();
        mWifiManager.startScan();
        final WifiInfo connectionInfo = mWifiManager.getConnectionInfo();
        if (null != connectionInfo) {
            connectionInfoBSSID = connectionInfo.getBSSID();
        }
    }

    //打开WiFi
    private void OpenWifi() {
        if (!mWifiManager.isWifiEnabled()) {
            //如果当前WiFi不可用
            mWifiManager.setWifiEnabled(true);
        }
    }

    private void initEvent() {

        //监听WiFi扫描结果
        final IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // The receiver is registered here, before initData calls startScan, so the first scan's
        // broadcast can be received. It is unregistered in onDestroy.
        registerReceiver(wifiScanReceiver, filter);
        mLvWifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a selected position again removes it. remove(Integer.valueOf(position))
                // removes the element equal to the position, while remove(int) would remove by
                // index. With the list [5], tapping position 5 must remove the value 5, not the
                // element at index 5.
                if (mSelectedWifi.contains(position)) {
                    mSelectedWifi.remove(Integer.valueOf(position));
                } else {
                    mSelectedWifi.add(position);
                }
                mWifiAdapter.notifyDataSetChanged();
                // Confirm stays enabled only while at least one item is selected.
                mConfirmBtn.setEnabled(!mSelectedWifi.isEmpty());
            }
        });
    }

    //确认所选WiFi
    public void ClickEvent(View view) {
        // Does nothing when nothing is selected. Positions are resolved through the adapter in tap
        // order, so tapping 3 and then 1 gives the array [item 3, item 1]. TextUtils.equals
        // accepts nulls, so a null connectionInfoBSSID simply gives isConnecting false.
        final int size = mSelectedWifi.size();
        if (size > 0) {
            final ScanResult[] infoBeans = new ScanResult[size];
            final WifiInfoBean[] wifiInfoBeans = new WifiInfoBean[size];
            for (int i = 0; i < size; i++) {
                infoBeans[i] = mWifiAdapter.getItem(mSelectedWifi.get(i).intValue());
                wifiInfoBeans[i] = new WifiInfoBean();
                wifiInfoBeans[i].mac = infoBeans[i].BSSID;
                wifiInfoBeans[i].name = infoBeans[i].SSID;
                wifiInfoBeans[i].isConnecting = TextUtils.equals(infoBeans[i].BSSID, connectionInfoBSSID);
            }
            // The whole WifiInfoBean array is serialized with Gson and posted under the
            // "selectedWifi" tag, and then the activity closes.
            RxBus.getInstance().send(new Gson().toJson(wifiInfoBeans), "selectedWifi");
            finish();
        }
    }

    /**
     * wifi广播接收
     */
    private BroadcastReceiver wifiScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                initProgressDialog(false);
                // A new result list invalidates the old positions, so the selection is dropped and
                // Confirm is disabled to match.
                mSelectedWifi.clear();
                mConfirmBtn.setEnabled(false);
                final List<ScanResult> mlist = mWifiManager.getScanResults();
                mWifiAdapter.setData(mlist);
                // The empty-state text shows only when the scan returned no entries.
                mEmptyTv.setVisibility(mWifiAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initEvent.
        unregisterReceiver(wifiScanReceiver);
    }

}
