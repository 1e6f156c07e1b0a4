/*
 * Lets the user view and choose the proxy server for three channels, numbered 1 to 3 (messaging,
 * upload and download), and edit a set of WebRTC options. onCreate builds the views and then
 * requests proxy info through JJService; when that request completes, a main-thread message
 * registers mPopCallback with the three pop manager singletons and starts them. Each sorted list
 * that arrives is arranged by tidyDatas, and from the third arrival on the current server of each
 * channel is looked up and its title posted through mHandler. Tapping a channel row opens
 * PopListDetailActivity, whose chosen server comes back in onActivityResult. The WebRTC lists are
 * kept as semicolon-joined strings in SharedPreferencesHelper, shown in Spinners and edited in a
 * popup.
 */
package com.snail.jj.block.pop;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.dalleto.webrtc.service.FloatingWindowService;
import com.dalleto.webrtc.service.sdk.helper.SharedPreferencesHelper;
import com.dalleto.webrtc.service.sdk.service.WebRTCConfigHelper;
import com.dalleto.webrtc.service.sdk.service.WebRTCServiceHelper;
import com.dalleto.webrtc.utils.helper.FloatingWindowServiceHelper;
import com.snail.http.api.server.JJService;
import com.snail.http.base.ResultStringSubscriber;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.base.AppUrl;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.net.pop.BasePopManager;
import com.snail.jj.net.pop.DownloadPopManager;
import com.snail.jj.net.pop.PopAddress;
import com.snail.jj.net.pop.ProxyInfoUtil;
import com.snail.jj.net.pop.ProxyServer;
import com.snail.jj.net.pop.UploadPopManager;
import com.snail.jj.net.pop.XmppPopManager;
import com.snail.jj.utils.CustomDialog;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.utils.SpUtils;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.xmpp.XmppTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainPopActivity extends BaseFragmentActivity {

    private static String TAG = "MainPopActivity";

    /**
     * Shows the title of the selected channel 1 server and is updated only through mHandler with
     * what 1, so the text is always set on the main thread.
     */
    private TextView mPop_text;

    private ArrayAdapter webrtc_id_address_adpter, webrtc_id_auth_key_adpter, webrtc_id_type_adpter,webrtc_id_room_number_adpter;
    /**
     * Arranged lists for channels 1, 2 and 3, filled by tidyDatas and passed whole to the detail
     * screen. They are empty until a report for that channel arrives, and the row click handlers
     * test for that.
     */
    private ArrayList<ProxyServer> xmppList;
    private ArrayList<ProxyServer> upLoadList;
    private ArrayList<ProxyServer> downLoadList;
    /**
     * Current server per channel, set either by setCurrentServer matching the AppUrl host and port
     * or by the result of the detail screen. It stays null until one of those happens, and open
     * then passes a null "select" extra.
     */
    private ProxyServer xmppSelectServer;
    private ProxyServer uploadSelectServer;
    private ProxyServer downloadSelectServer;
    private TextView mPop_upload;
    private TextView mPop_downLoad;

    private TextView tv_version_code;
    private Dialog mProgressDialog;
    private Spinner webrtc_id_address,webrtc_id_auth_key,webrtc_id_type,webrtc_id_room_number;
    private ImageView webrtc_id_address_add,webrtc_id_auth_key_add,webrtc_id_room_number_add;
    private LinearLayout webrtc_config;
    private Switch audio_switch;
    private TextView webrtc_version;
    private Button test_btn;
    private EditText inputUrl;
    private CheckBox model_noise_state,model_metting_state ;
    /**
     * Backing lists for the four Spinners. The initConfig methods clear and refill these same
     * objects and build a new adapter each time.
     */
    private List<String> webrtc_id_address_list = new ArrayList<>();
    private List<String> webrtc_auth_key_list = new ArrayList<>();
    private List<String> webrtc_type_list = new ArrayList<>();
    private List<String> webrtc_room_number_list = new ArrayList<>();

    /**
     * The three server lists are created here, so the click handlers and the callback can call
     * isEmpty before any report has arrived.
     */
    public MainPopActivity() {
        xmppList = new ArrayList<ProxyServer>();
        upLoadList = new ArrayList<ProxyServer>();
        downLoadList = new ArrayList<ProxyServer>();
    }

    /**
     * Counts reports from all three managers together and does not record which manager sent each
     * one. It is only ever incremented, so every report after the third also reruns the selection
     * step.
     */
    private int time = 0;

    /**
     * Shared by all three managers. Each report replaces one channel's list, and current servers
     * are looked up only once three reports have been counted. For example, three reports for
     * channels 1, 2 and 3 leave time at 3 and close the dialog on the last one.
     */
    private BasePopManager.PopCallback mPopCallback = new BasePopManager.PopCallback() {
        @Override
        public void onCompleteSortPop(List<ProxyServer> list) {
            Logger.i(TAG, "onCompleteSortPop, list = " + list.size());
            time++;
            sortingProxyServerByType(list);
            if (time >= 3) {
                if (xmppList != null && !xmppList.isEmpty()) {
                    setCurrentServer(xmppList);
                }
                if (upLoadList != null && !upLoadList.isEmpty()) {
                    setCurrentServer(upLoadList);
                }
                if (downLoadList != null && !downLoadList.isEmpty()) {
                    setCurrentServer(downLoadList);
                }
                dismissProgressDialog();
            }
        }
    };

    /**
     * Walks the list and, for each server whose host and port equal the AppUrl values for its
     * type, stores it as that channel's selection and posts its title. If several servers match,
     * the last one wins. If none match, the selection and the title are left as they were.
     */
    private void setCurrentServer(List<ProxyServer> list) {
        for (ProxyServer server : list) {
            String ip = server.ip;
            int port = server.port;
            int type = server.type;
            switch (type) {
                case 1:
                    // Channel 1 compares the port with the literal 9876, while channels 2 and 3
                    // compare with AppUrl port constants.
                    if (AppUrl.HOST_IM_REAL.equals(ip) && 9876 == port) {
                        xmppSelectServer = server;
                        setRelativeTitle(server, 1);
                    }
                    break;
                case 2:
                    if (AppUrl.HOST_FILE_UPLOAD_REAL.equals(ip) && AppUrl.PORT_FILE_UPLOAD_REAL == port) {
                        uploadSelectServer = server;
                        setRelativeTitle(server, 2);
                    }
                    break;
                case 3:
                    if (AppUrl.HOST_FILE_DOWNLOAD_REAL.equals(ip) && AppUrl.PORT_FILE_DOWNLOAD_REAL == port) {
                        downloadSelectServer = server;
                        setRelativeTitle(server, 3);
                    }
                    break;
            }
        }
    }

    /**
     * 按服务器类型整理列表
     * 前两项（仅当存在中继服务器时）：列表中的第一个服务器、中继服务器；
     * 其后：其余非中继服务器
     */
    private void sortingProxyServerByType(List<ProxyServer> list) {
        // Null and empty lists are ignored. The channel is taken from the first element's type
        // alone, and a type outside 1 to 3 discards the report.
        if (list != null && !list.isEmpty()) {
            int type = list.get(0).type;
            if (type == 1) {
                // The list is cleared before it is refilled, so a newer report for a channel
                // replaces the older one instead of adding to it.
                xmppList.clear();
                tidyDatas(xmppList, list);
            } else if (type == 2) {
                upLoadList.clear();
                tidyDatas(upLoadList, list);
            } else if (type == 3) {
                downLoadList.clear();
                tidyDatas(downLoadList, list);
            }
        }
    }

    /**
     * Index 0 always yields a copy with displayType 0, plus a displayType 1 copy when XmppTools
     * marks it as a proxy. Later proxy entries replace that displayType 1 copy, so the last one
     * wins. Other later entries are relabelled in place as displayType 2 and keep their order. For
     * example, with A not a proxy, B a proxy and C not a proxy, [A, B, C] gives [A/0, B/1, C/2],
     * while [A, C] gives only [C/2].
     */
    private void tidyDatas(ArrayList<ProxyServer> sortList, List<ProxyServer> list) {
        int size = list.size();
        List<ProxyServer> sortMore = new ArrayList<>();

        ProxyServer proxy = null;
        ProxyServer direct = null;
        for (int i = 0; i < size; i++) {
            ProxyServer server = list.get(i);
            if (i == 0) {
                if (XmppTools.getInstance().isProxy(server.ip, server.type)) {
                    proxy = new ProxyServer(server);
                    proxy.displayType = 0;
                    direct = new ProxyServer(server);
                    direct.displayType = 1;
                } else {
                    proxy = new ProxyServer(server);
                    proxy.displayType = 0;
                }
            } else {
                if (XmppTools.getInstance().isProxy(server.ip, server.type)) {
                    direct = new ProxyServer(server);
                    direct.displayType = 1;
                } else {
                    // The original object from the report is changed here, not a copy, unlike the
                    // two entries at the front.
                    server.displayType = 2;
                    sortMore.add(server);
                }
            }
        }

        // The front pair is added only when both exist, so the first server appears only if some
        // entry is a proxy.
        if (proxy != null && direct != null) {
            sortList.add(proxy);
            sortList.add(direct);
        }
        sortList.addAll(sortMore);
    }

    /**
     * Picks the text for one channel row and hands it to mHandler with what set to the channel
     * number 1 to 3, so the handler can update the right TextView from any thread. The text is the
     * R.string.direct label when there is no PopAddress or when the ip equals both direct hosts.
     * Otherwise it is the address name, or the same label when that name is empty.
     */
    private void setRelativeTitle(ProxyServer server, int what) {
        Message msg = new Message();
        PopAddress addressData = server.address;
        String address = server.ip;
        if (addressData == null || (AppUrl.getHostImDirect().equals(address) && AppUrl.getHostFileDirect().equals(address))) {
            String relativeTitle = MyApplication.getInstance().getString(R.string.direct);
            msg.obj = relativeTitle;
        } else {
            String relativeTitle = addressData == null || TextUtils.isEmpty(addressData.name) ? MyApplication.getInstance().getString(R.string.direct) : addressData.name;
            msg.obj = relativeTitle;
        }
        msg.what = what;
        mHandler.sendMessage(msg);
    }

    /**
     * Bound to the main looper, so the row texts and start() run on the UI thread even when the
     * callbacks and the subscriber post from elsewhere. Code 0 starts the managers and codes 1 to
     * 3 set the row text for that channel.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_START_PING:
                    // A screen destroyed before the request completed stays off the managers.
                    if (!isDestroyed()) {
                        start();
                    }
                    break;
                case 1:
                    // obj is always the String built in setRelativeTitle for this code.
                    mPop_text.setText(msg.obj.toString());
                    break;
                case 2:
                    mPop_upload.setText(msg.obj.toString());
                    break;
                case 3:
                    mPop_downLoad.setText(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * On the first call the dialog is null, so initProgressDialog creates it and, through its own
     * call back here, shows it. When control returns, isShowing is already true, which prevents a
     * second show.
     */
    private void showLoginProgressDialog() {
        if (mProgressDialog == null) {
            initProgressDialog();
        }

        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }


    /**
     * The reference is cleared only when the dialog was showing. A dialog that was created but is
     * hidden is kept and reused by showLoginProgressDialog.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }

    /**
     * Always builds a new loading dialog, replacing any earlier reference, and shows it at once.
     * It is called from the subscriber's onStart.
     */
    private void initProgressDialog() {
        mProgressDialog = DialogManager.getInstance().createLoadingDialog(this, R.string.dialog_poping);
        showLoginProgressDialog();
    }


    /**
     * The views must exist before getProxyInfo, because the dialog, the handler and the callback
     * all write to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_main_pop);
        initActionBar();
        initView();
        getProxyInfo();
    }



    /**
     * Each manager is given the callback before startSelf, so the callback is already registered
     * when that manager starts.
     */
    private void start() {
        BasePopManager xmppPopManager = XmppPopManager.getInstance();
        xmppPopManager.addPopCallback(mPopCallback);
        xmppPopManager.startSelf();

        BasePopManager uploadPopManager = UploadPopManager.getInstance();
        uploadPopManager.addPopCallback(mPopCallback);
        uploadPopManager.startSelf();

        BasePopManager downloadPopManager = DownloadPopManager.getInstance();
        downloadPopManager.addPopCallback(mPopCallback);
        downloadPopManager.startSelf();
    }

    /**
     * Undoes the registrations from start(). The managers are singletons, so without this they
     * would keep a callback that refers to this destroyed screen.
     */
    private void removeListener() {
        BasePopManager xmppPopManager = XmppPopManager.getInstance();
        xmppPopManager.removePopCallback(mPopCallback);

        BasePopManager uploadPopManager = UploadPopManager.getInstance();
        uploadPopManager.removePopCallback(mPopCallback);

        BasePopManager downloadPopManager = DownloadPopManager.getInstance();
        downloadPopManager.removePopCallback(mPopCallback);
    }

    private void initActionBar() {
        initActionbarView();
        setActionbarMenuVisibility(View.GONE);
        setActionbarTitle(getString(R.string.pop_set));
    }

    /**
     * The WebRTC views and the test button must be looked up before initWebRTCConfig and
     * initWhiteBoard, because both use them at once.
     */
    private void initView() {
        webrtc_id_address =findViewById(R.id.webrtc_id_address);
        webrtc_id_auth_key =findViewById(R.id.webrtc_id_auth_key);
        webrtc_id_type =findViewById(R.id.webrtc_id_type);
        webrtc_id_room_number =findViewById(R.id.webrtc_id_room_number);
        webrtc_id_address_add = findViewById(R.id.webrtc_id_address_add);
        webrtc_id_auth_key_add = findViewById(R.id.webrtc_id_auth_key_add);
        webrtc_id_room_number_add = findViewById(R.id.webrtc_id_room_number_add);
        webrtc_config = findViewById(R.id.webrtc_config);
        webrtc_version = findViewById(R.id.webrtc_version);
        test_btn = findViewById(R.id.test_btn);
        inputUrl = findViewById(R.id.input_content);
        initWebRTCConfig();
        initWhiteBoard();
        tv_version_code = findViewById(R.id.tv_version_code);
        audio_switch = findViewById(R.id.audio_switch);
        // The switch starts checked only when the stored voice type is "webRtc", and the WebRTC
        // panel is visible only while the switch is checked.
        audio_switch.setChecked(SpUserUtils.getInstance().getVoiceType().equals("webRtc"));
        webrtc_config.setVisibility(audio_switch.isChecked()? View.VISIBLE : View.GONE);
        audio_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each change writes the flag through putVoiceType and also stores "webRtc" or
                // "sdk" under key_voice_conference_code, then shows or hides the panel to match.
                SpUserUtils.getInstance().putVoiceType(isChecked);
                SpUserUtils.getInstance().put("key_voice_conference_code", isChecked ? "webRtc" : "sdk", true);
                webrtc_config.setVisibility(isChecked? View.VISIBLE : View.GONE);
            }
        });
        tv_version_code.setText("version code = 260");

        mPop_text = findViewById(R.id.tv_pop_text);
        mPop_upload = findViewById(R.id.tv_pop_upload);
        mPop_downLoad = findViewById(R.id.tv_pop_down);

        // Each row opens the detail screen with its channel number as the action. A row whose list
        // is still empty shows a toast instead.
        findViewById(R.id.lv_pop_manager_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (xmppList.isEmpty()) {
                    ToastUtil.getInstance().showToastBottom(MainPopActivity.this, R.string.pop_get_fail);
                } else {
                    open(1, xmppList, xmppSelectServer);
                }
            }
        });

        findViewById(R.id.lv_pop_manager_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (upLoadList.isEmpty()) {
                    ToastUtil.getInstance().showToastBottom(MainPopActivity.this, R.string.pop_get_fail);
                } else {
                    open(2, upLoadList, uploadSelectServer);
                }
            }
        });

        findViewById(R.id.lv_pop_manager_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downLoadList.isEmpty()) {
                    ToastUtil.getInstance().showToastBottom(MainPopActivity.this, R.string.pop_get_fail);
                } else {
                    open(3, downLoadList, downloadSelectServer);
                }
            }
        });
    }

    /**
     * SharedPreferencesHelper gets its context first, because every initConfig method reads from
     * it. The three add buttons pass codes 0, 1 and 3, which select the stored list in
     * initWebRTCConfigData and refreshData. No button here opens code 2.
     */
    private void initWebRTCConfig() {
        SharedPreferencesHelper.getInstance().initContext(this);
        String version = "1.6.3.0";
        webrtc_version.setText(version);
        initConfigServer();
        initConfigAuthKey();
        initConfigIndex();
        initConfigRoom();
        initConfigNoiseModel();
        initRecordModel();
        webrtc_id_address_add.setOnClickListener(v -> showDialog("新增服务器地址",0));
        webrtc_id_auth_key_add.setOnClickListener(v -> showDialog("新增AUTH KEY",1));
        webrtc_id_room_number_add.setOnClickListener(v -> showDialog("新增房间号",3));
    }

    /**
     * Restores the stored noise flag. Each toggle stores it, passes it to WebRTCConfigHelper and,
     * while the WebRTC service is bound, applies it to the running service as well.
     */
    private void initConfigNoiseModel() {
        model_noise_state = (CheckBox) findViewById(R.id.model_noise_state);
        boolean webrtc_model_noise_state = SharedPreferencesHelper.getInstance().getBooean("webrtc_model_noise_state");
        model_noise_state.setChecked(webrtc_model_noise_state);
        model_noise_state.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferencesHelper.getInstance().putBoolean("webrtc_model_noise_state", isChecked);
            WebRTCConfigHelper.getInstance().setWebrtc_model_noise(isChecked);
            if(WebRTCServiceHelper.getInstance().isBind()){
                WebRTCServiceHelper.getInstance().enableDenoise(isChecked);
            }
        });
    }
    /**
     * Restores the record flag, which defaults to false when it has never been stored, and each
     * toggle stores the new value and passes it to WebRTCConfigHelper.
     */
    private void initRecordModel() {
        model_metting_state = (CheckBox) findViewById(R.id.model_metting_state);
        boolean webrtc_model_record_state = SharedPreferencesHelper.getInstance().getBooean("webrtc_model_record_state",false);
        model_metting_state.setChecked(webrtc_model_record_state);
        model_metting_state.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferencesHelper.getInstance().putBoolean("webrtc_model_record_state", isChecked);
            WebRTCConfigHelper.getInstance().setWebrtc_model_record(isChecked);
            if(WebRTCServiceHelper.getInstance().isBind()){
                WebRTCServiceHelper.getInstance().enableDenoise(isChecked);
            }
        });
    }

    /**
     * Loads the address list and reseeds it when the stored string is empty or lacks the domain
     * entry. The four defaults are appended after the stored text, so existing entries are kept.
     * When the stored string is empty, the first split gives one empty entry, which the rebuild
     * then replaces with the four defaults.
     */
    private void initConfigServer() {
        String webrtc_address_list_str = SharedPreferencesHelper.getInstance().getString("webrtc_address_list","");
        webrtc_id_address_list.clear();
        // String.split drops trailing empty strings, so the trailing ';' written by refreshData
        // does not add an empty entry.
        webrtc_id_address_list.addAll(Arrays.asList(webrtc_address_list_str.split(";")));
        if(TextUtils.isEmpty(webrtc_address_list_str) ||!webrtc_id_address_list.contains("media.app.example:24002")){
            webrtc_address_list_str += "DEFAULT;";
            webrtc_address_list_str += "203.0.113.10:24002;";
            webrtc_address_list_str += "172.18.70.30:24002;";
            webrtc_address_list_str += "media.app.example:24002";
            SharedPreferencesHelper.getInstance().putString("webrtc_address_list", webrtc_address_list_str);
            webrtc_id_address_list.clear();
            webrtc_id_address_list.addAll(Arrays.asList(webrtc_address_list_str.split(";")));
        }

        webrtc_id_address_adpter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, webrtc_id_address_list);
        webrtc_id_address.setAdapter(webrtc_id_address_adpter);
        webrtc_id_address.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "webrtc_id_address---onItemSelected---" + position);
                // Whatever string sits at the selected position becomes the active address in
                // WebRTCConfigHelper.
                WebRTCConfigHelper.getInstance().setWebrtc_address(webrtc_id_address_list.get(position));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        // Shows the saved address in the Spinner. indexOf returns -1 when that value is not in the
        // list.
        webrtc_id_address.setSelection(webrtc_id_address_list.indexOf(WebRTCConfigHelper.getInstance().getWebrtc_address()));
    }

    /**
     * Defaults are written only when nothing is stored. The third default is whitespace rather
     * than an empty string, so split keeps it as a selectable entry.
     */
    private void initConfigAuthKey() {
        String webrtc_auth_key_list_str = SharedPreferencesHelper.getInstance().getString("webrtc_auth_key_list","");
        if(TextUtils.isEmpty(webrtc_auth_key_list_str)){
            webrtc_auth_key_list_str += "DEFAULT;";
            webrtc_auth_key_list_str += "YOUR_AUTH_KEY;";
            webrtc_auth_key_list_str += "    ;";
            SharedPreferencesHelper.getInstance().putString("webrtc_auth_key_list", webrtc_auth_key_list_str);
        }

        webrtc_auth_key_list.clear();
        webrtc_auth_key_list.addAll(Arrays.asList(webrtc_auth_key_list_str.split(";")));

        webrtc_id_auth_key_adpter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,webrtc_auth_key_list);
        webrtc_id_auth_key.setAdapter(webrtc_id_auth_key_adpter);
        webrtc_id_auth_key.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "webrtc_id_auth_key---onItemSelected---" + position);
                WebRTCConfigHelper.getInstance().setWebrtc_auth_key(webrtc_auth_key_list.get(position));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        // Same pattern as the address list: the saved key's position, or -1 when it is absent.
        webrtc_id_auth_key.setSelection(webrtc_auth_key_list.indexOf(WebRTCConfigHelper.getInstance().getWebrtc_auth_key()));
    }

    /**
     * Type list with DEFAULT, INDEX and MCU as seeds. Its selection is stored through
     * setWebrtc_type.
     */
    private void initConfigIndex() {
        String webrtc_type_list_str = SharedPreferencesHelper.getInstance().getString("webrtc_type_list","");
        if(TextUtils.isEmpty(webrtc_type_list_str)){
            webrtc_type_list_str += "DEFAULT;";
            webrtc_type_list_str += "INDEX;";
            webrtc_type_list_str += "MCU;";
            SharedPreferencesHelper.getInstance().putString("webrtc_type_list", webrtc_type_list_str);
        }
        webrtc_type_list.clear();
        webrtc_type_list.addAll(Arrays.asList(webrtc_type_list_str.split(";")));

        webrtc_id_type_adpter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,webrtc_type_list);
        webrtc_id_type.setAdapter(webrtc_id_type_adpter);
        webrtc_id_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "webrtc_id_type---onItemSelected---" + position);
                WebRTCConfigHelper.getInstance().setWebrtc_type(webrtc_type_list.get(position));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        webrtc_id_type.setSelection(webrtc_type_list.indexOf(WebRTCConfigHelper.getInstance().getWebrtc_type()));
    }

    /**
     * Room list seeded with AUTO and one fixed number when empty. Its selection is stored through
     * setWebrtc_room_number.
     */
    private void initConfigRoom() {
        String webrtc_index_list_str = SharedPreferencesHelper.getInstance().getString("webrtc_room_number_list","");
        if(TextUtils.isEmpty(webrtc_index_list_str)){
            webrtc_index_list_str += "AUTO;";
            webrtc_index_list_str += "10086;";
            SharedPreferencesHelper.getInstance().putString("webrtc_room_number_list", webrtc_index_list_str);
        }
        webrtc_room_number_list.clear();
        webrtc_room_number_list.addAll(Arrays.asList(webrtc_index_list_str.split(";")));

        webrtc_id_room_number_adpter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,webrtc_room_number_list);
        webrtc_id_room_number.setAdapter(webrtc_id_room_number_adpter);
        webrtc_id_room_number.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "webrtc_id_room_number---onItemSelected---" + position);
                WebRTCConfigHelper.getInstance().setWebrtc_room_number(webrtc_room_number_list.get(position));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        webrtc_id_room_number.setSelection(webrtc_room_number_list.indexOf(WebRTCConfigHelper.getInstance().getWebrtc_room_number()));
    }


    /**
     * Opens a centred popup over the screen to edit one stored list. It works on a fresh mutable
     * copy loaded from preferences, so Add changes only that copy. Confirm writes the copy back
     * and reloads the matching Spinner, while Cancel and Close drop the edits.
     */
    private void showDialog(String title,int type){
        final PopupWindow pwindow = CustomDialog.getInstance().initPopWindow(this,R.layout.dialog_webrtc_config_edit,true);
        View viewl = pwindow.getContentView();
        TextView config_title = (TextView) viewl.findViewById(R.id.config_title);
        ImageView config_close = (ImageView) viewl.findViewById(R.id.config_close);
        Button config_add = (Button) viewl.findViewById(R.id.config_add);
        EditText config_add_content = (EditText) viewl.findViewById(R.id.config_add_content);
        ListView content = (ListView) viewl.findViewById(R.id.content);
        Button config_sure = (Button) viewl.findViewById(R.id.config_sure);
        Button config_cancel = (Button) viewl.findViewById(R.id.config_cancel);
        config_title.setText(title);
        List<String> datas = initWebRTCConfigData(type);
        ConfigSidesSlipAdapter adapter = new ConfigSidesSlipAdapter(this, datas);
        content.setAdapter(adapter);

        config_add.setOnClickListener(v ->{
            String str = config_add_content.getText().toString();
            if(checkString(str,type)){
                datas.add(str);
                adapter.notifyDataSetChanged();
            }else{
                Toast.makeText(this,"添加数据不合法",Toast.LENGTH_SHORT).show();
            }
        });
        // Only this button persists anything, so the stored list changes only on confirm.
        config_sure.setOnClickListener(v ->{
            refreshData(datas,type);
            pwindow.dismiss();
        });
        config_cancel.setOnClickListener(v ->{
            pwindow.dismiss();
        });

        config_close.setOnClickListener(v ->{
            pwindow.dismiss();
        });

        viewl.measure(0,0);
        pwindow.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    private boolean checkString(String str, int type) {
        return true;
    }


    /**
     * Joins the entries with a ';' after each one, so [a, b] becomes "a;b;", and stores the result
     * under the key chosen by the code. An empty list builds an empty string and leaves the stored
     * value as it was. Code 0, and any code not listed, goes to the address list. The matching
     * Spinner is then rebuilt from storage.
     */
    private void refreshData(List<String> datas,int type) {
        StringBuilder data = new StringBuilder();
        for(int i=0 ; i<datas.size();i++){
            data.append(datas.get(i)+";");
        }
        switch (type){
            default:
                if(!TextUtils.isEmpty(data.toString())){
                    SharedPreferencesHelper.getInstance().putString("webrtc_address_list", data.toString());
                }
                // initConfigServer appends its defaults again if the saved list lacks the domain
                // entry.
                initConfigServer();
                break;
            case 1:
                if(!TextUtils.isEmpty(data.toString())){
                    SharedPreferencesHelper.getInstance().putString("webrtc_auth_key_list", data.toString());
                }
                initConfigAuthKey();
                break;
            case 2:
                if(!TextUtils.isEmpty(data.toString())){
                    SharedPreferencesHelper.getInstance().putString("webrtc_type_list", data.toString());
                }
                initConfigIndex();
                break;
            case 3:
                if(!TextUtils.isEmpty(data.toString())){
                    SharedPreferencesHelper.getInstance().putString("webrtc_room_number_list", data.toString());
                }
                initConfigRoom();
                break;
        }
    }

    //0:server
    //1:auth_key
    //2:index
    //3:room_number
    private List<String> initWebRTCConfigData(int type) {
        String data = "";
        switch (type){
            default:
                data = SharedPreferencesHelper.getInstance().getString("webrtc_address_list","");
                if(TextUtils.isEmpty(data)){
                    data += "DEFAULT;";
                    data += "203.0.113.10:24002;";
                    data += "172.18.70.30:24002;";
                    SharedPreferencesHelper.getInstance().putString("webrtc_address_list", data);
                }
                break;
            case 1:
                data = SharedPreferencesHelper.getInstance().getString("webrtc_auth_key_list","");
                if(TextUtils.isEmpty(data)){
                    data += "DEFAULT;";
                    data += "YOUR_AUTH_KEY;";
                    data += "    ;";
                    SharedPreferencesHelper.getInstance().putString("webrtc_auth_key_list", data);
                }
                break;
            case 2:
                data = SharedPreferencesHelper.getInstance().getString("webrtc_type_list","");
                if (TextUtils.isEmpty(data)) {
                    data += "DEFAULT;";
                    data += "INDEX;";
                    data += "MCU;";
                    SharedPreferencesHelper.getInstance().putString("webrtc_type_list", data);
                }
                break;
            case 3:
                data = SharedPreferencesHelper.getInstance().getString("webrtc_room_number_list","");
                if(TextUtils.isEmpty(data)){
                    data += "AUTO;";
                    data += "10086;";
                    SharedPreferencesHelper.getInstance().putString("webrtc_room_number_list", data);
                }
                break;
        }

        String[] datas = data.split(";");
        // The result is wrapped in an ArrayList because Arrays.asList is fixed-size, and the
        // popup's Add button appends to this list.
        return new ArrayList<>(Arrays.asList(datas));
    }


    /**
     * Restores the last test URL, using a built-in default when none is stored. The button saves
     * the current text and opens it in the floating window as type 0 data.
     */
    private void initWhiteBoard() {
        String url = SharedPreferencesHelper.getInstance().getString("input_test_url","https://app.yunxin.163.com/webdemo/whiteboard/#/");
        inputUrl.setText(url);
        test_btn.setOnClickListener(v ->{
            SharedPreferencesHelper.getInstance().putString("input_test_url",inputUrl.getText().toString());
            FloatingWindowService.AdpterData adpterData = new FloatingWindowService.AdpterData();
            adpterData.setType(0);
            adpterData.setUrl(inputUrl.getText().toString());
            FloatingWindowServiceHelper.getInstance().loadFlaotingWindow(this,adpterData);
        });
    }


    /**
     * The action extra carries the channel number 1 to 3. Request code 500 is the value
     * onActivityResult checks.
     */
    private void open(int action, ArrayList<ProxyServer> list, ProxyServer select) {
        Intent intent = new Intent(this, PopListDetailActivity.class);
        intent.putExtra("action", action);
        intent.putParcelableArrayListExtra("list", list);
        intent.putExtra("select", select);
        ActivityTrans.startActivityForResultRightIn(this, intent, 500);
    }

    /**
     * Only an OK result for request 500 that carries a ProxyServer is used. The server's own type
     * decides which row title is posted and which selection is replaced. A type outside 1 to 3
     * posts a message that the handler ignores and changes no selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 500) {
            ProxyServer server = data.getParcelableExtra("ProxyServer");
            if (server != null) {
                int type = server.type;
                setRelativeTitle(server, type);
                switch (type) {
                    case 1:
                        xmppSelectServer = server;
                        break;
                    case 2:
                        uploadSelectServer = server;
                        break;
                    case 3:
                        downloadSelectServer = server;
                        break;
                }
            }
        }
    }

    /**
     * onStart shows the loading dialog. onSuccess stores the fetch time and the raw JSON in
     * SpUtils and empties ProxyInfoUtil.addressList. onCompleted schedules start() through the
     * handler.
     */
    private void getProxyInfo() {
        ResultStringSubscriber subscriber = new ResultStringSubscriber(this) {
            @Override
            public void onStart() {
                initProgressDialog();
            }

            // Posts WHAT_START_PING so start() runs on the main thread after the request
            // completes, unless the screen is destroyed by then.
            @Override
            public void onCompleted() {
                mHandler.sendEmptyMessage(WHAT_START_PING);
            }

            @Override
            public void onSuccess(String json) {
                SpUtils.getInstance().setProxyTime(System.currentTimeMillis());
                SpUtils.getInstance().setProxyJson(json);
                ProxyInfoUtil.addressList.clear();
            }
        };
        JJService.getProxyInfo(subscriber);
    }

    /**
     * Closes any showing dialog and unregisters from the managers. A request that completes later
     * is still held back by the isDestroyed check in the handler.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
        removeListener();
    }

    /**
     * Code 0 is kept apart from codes 1 to 3, which the handler uses as channel numbers for the
     * row texts.
     */
    private static final int WHAT_START_PING = 0;

}
