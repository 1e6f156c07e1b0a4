/*
 * Sends a scanned training sign-in code to the OA service and shows the result: the session, a
 * greeting, the server message, and the signed and unsigned employee lists. initView starts a
 * loading animation and sets up the expandable list, then initData reads the "QRCode" extra and
 * sends the request. The subscriber parses the reply with operateData, sorts both employee lists
 * with getPinYinAndSort and posts a message to handler. The message's what value picks the view: 1
 * fills the adapter and shows the list, 0 shows the sign-in error text, and 2 shows the network
 * error text.
 */
package com.snail.jj.block.oa.snail.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.snail.http.api.server.OAService;
import com.snail.http.base.ResultStringSubscriber;
import com.snail.jj.R;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.oa.snail.adapter.MyExpandableAdapter;
import com.snail.jj.block.oa.snail.bean.OAEmployee;
import com.snail.jj.block.oa.snail.bean.SignInfo;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.DateUtil;
import com.snail.jj.utils.StringUtil;
import com.snail.jj.block.contacts.pinyinsearch.util.PinyinUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultOfScanActivity extends BaseFragmentActivity {

    private ExpandableListView expandListView;
    private MyExpandableAdapter mAdapter;
    private	View mLoadingView;
    private AnimationDrawable mLoadingAnim;
    private FrameLayout loading;
    private TextView tvError;

    private String QRCode;
    private List<String> stringList;
    private List<OAEmployee> signList;//签到
    private List<OAEmployee> noSignList;//未签到

    /**
     * Created on the thread that constructs the activity, so its messages are handled there; what
     * 1 carries a SignInfo in obj, while 0 and 2 carry nothing.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                //请求成功应答
                SignInfo mSignInfo = (SignInfo) msg.obj;
                int state = mSignInfo.getState();
                stringList = new ArrayList<String>();
                // The five strings come in this order: session name with head count, greeting with
                // the user's name, server message, then the signed and unsigned titles with their
                // list sizes; the adapter gets them together with the state and both lists.
                stringList.add(mSignInfo.getName() + "(" + mSignInfo.getNumPeople() + getString(R.string.personal) + ")");
                stringList.add(getString(R.string.congratulation) + mSignInfo.getUserName());
                stringList.add(mSignInfo.getMessage());
                signList = mSignInfo.getYesSignIn();
                noSignList = mSignInfo.getNoSignIn();
                stringList.add(getString(R.string.signed)+"("+signList.size()+getString(R.string.personal)+")");
                stringList.add(getString(R.string.nosigned)+"("+noSignList.size()+getString(R.string.personal)+")");
                mAdapter.update(state, stringList, signList, noSignList);
                // Only the first three groups are opened here.
                for(int i = 0;i<3;i++)
                {
                    expandListView.expandGroup(i);
                }
                show();
            }else if(msg.what == 0){
                //请求失败应答 - codeInfo错误
                loading.setVisibility(View.GONE);
                tvError.setText(getResources().getString(R.string.train_sign_error));
                tvError.setVisibility(View.VISIBLE);
                expandListView.setVisibility(View.GONE);
            }else if(msg.what == 2){
                //请求失败应答 - 网络错误
                loading.setVisibility(View.GONE);
                tvError.setText(getResources().getString(R.string.train_sign_error_net));
                tvError.setVisibility(View.VISIBLE);
                expandListView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Stops the loading animation and replaces the loading and error views with the list.
     */
    private void show(){
        mLoadingAnim.stop();
        loading.setVisibility(View.GONE);
        tvError.setVisibility(View.GONE);
        expandListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_scan);

        initActionBar();
        initView();
        initData();
    }

    private void initActionBar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarMenuText("");
        setActionbarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        setActionbarTitle(getString(R.string.result_scan));
    }

    private void initData() {
        QRCode = getIntent().getStringExtra("QRCode");
        OAService.trainSignIn(QRCode, new ResultStringSubscriber(this) {
            @Override
            public void onSuccess(String result) {
                // A null SignInfo, from a nonzero Code or any parse exception, is reported as
                // message 0; transport errors arrive in onError and become message 2.
                SignInfo mSignInfo = operateData(result);
                if (mSignInfo != null) {
                    //无错误
                    mSignInfo.setYesSignIn(getPinYinAndSort(mSignInfo.getYesSignIn()));
                    mSignInfo.setNoSignIn(getPinYinAndSort(mSignInfo.getNoSignIn()));

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = mSignInfo;

                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onError(com.tamic.novate.Throwable e) {
                super.onError(e);
                handler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * Orders employees for display and returns numberList with the selfList entries merged in;
     * each entry also gets its pinyin set. Names that StringUtil.isAlpha accepts go to selfList
     * and the rest to numberList. numberList is sorted with the default-locale Collator and
     * selfList by plain String order. Each selfList entry is then inserted into numberList at the
     * section position of its pinyin's first letter.
     */
    private List<OAEmployee> getPinYinAndSort(List<OAEmployee> getList){
        List<OAEmployee> selfList = new ArrayList<OAEmployee>();
        List<OAEmployee> numberList = new ArrayList<OAEmployee>();//英文和中文放两个数组里面

        for (OAEmployee entityTemp : getList) {
            String empName = entityTemp.getEmpName();
            String pinyinTemp = PinyinUtil.getPinYin(empName);
            entityTemp.setPinyin(pinyinTemp);
            if (StringUtil.isAlpha(empName)) {
                selfList.add(entityTemp);
            } else {
                numberList.add(entityTemp);
            }
        }
        final Collator collator = Collator.getInstance();
        Collections.sort(numberList, new Comparator<OAEmployee>() {
            @Override
            public int compare(OAEmployee lhs, OAEmployee rhs) {
                return collator.compare(lhs.getEmpName(), rhs.getEmpName());
            }
        });
        Collections.sort(selfList, new Comparator<OAEmployee>() {
            @Override
            public int compare(final OAEmployee object1, final OAEmployee object2) {
                return object1.getEmpName().compareTo(object2.getEmpName());
            }
        });

        // Maps a letter to the index in numberList where the run after that letter's run starts:
        // first pinyin letters b, b, c, d give a→0, b→2, c→3, and the last letter seen (d) stays
        // unmapped. With an empty numberList nothing is mapped.
        Map<Character, Integer> sectionsMap = new HashMap<Character, Integer>();
        char keyCurrent = 'a';
        int valueTemp;
        for (int i = 0; i < numberList.size(); i++) {
            OAEmployee entityTemp = numberList.get(i);
            String pinYinTemp = entityTemp.getPinyin();
            if (pinYinTemp.length() < 1) continue;
            char keyTemp = pinYinTemp.charAt(0);
            // Entries with empty pinyin are skipped and never end a run.
            if (keyTemp == keyCurrent) continue;
            valueTemp = i;
            sectionsMap.put(keyCurrent, valueTemp);
            keyCurrent = keyTemp;
        }
        // Gives each unmapped letter a..z the value of the nearest mapped letter before it, so in
        // the example d through z get 3. If 'a' is unmapped, it and the unmapped letters before
        // the first mapped one get null.
        keyCurrent = 'a';
        for (int i = 'a'; i <= 'z'; i++) {
            char keyTemp = (char) i;
            if (sectionsMap.containsKey(keyTemp)) {
                keyCurrent = keyTemp;
            } else {
                sectionsMap.put(keyTemp, sectionsMap.get(keyCurrent));
            }
        }

        // number of entries already inserted, shifts the following section positions
        int inserted = 0;
        for (int i = 0; i < selfList.size(); i++) {
            OAEmployee enTemp = selfList.get(i);
            String pinYinTemp = enTemp.getPinyin();
            // selfList entries with empty pinyin are not inserted, so they are absent from the
            // returned list.
            if (pinYinTemp.length() < 1) continue;
            char keyTemp = pinYinTemp.charAt(0);
            Integer section = sectionsMap.get(keyTemp);
            // A null section falls back to the end of the list as it was before any insertion, and
            // adding inserted turns original positions into current ones. In the example a
            // selfList entry starting with b goes to index 2, and a following one starting with c
            // goes to 3 + 1 = 4.
            int position = section != null ? section : numberList.size() - inserted;
            numberList.add(position + inserted, selfList.get(i));
            inserted++;
        }

        return numberList;
    }


    /**
     * Builds a SignInfo only when the top-level Code is 0, and returns null otherwise or on any
     * exception such as a missing key. The message is read from the top level, the user name from
     * the local account, and the rest from Data.
     */
    private SignInfo operateData(String json){
        if(json == null) return null;
        try {
            JSONObject j = new JSONObject(json);
            int code = j.getInt("Code");
            if (code == 0) {
                JSONObject dataJson = j.getJSONObject("Data");
                SignInfo mSignInfo = new SignInfo();
                //msg
                mSignInfo.setMessage(j.getString("Message"));

                mSignInfo.setUserName(AccountUtils.getAccountEmpName()); //用户名

                //训练签到基本信息
                mSignInfo.setState(dataJson.getInt("state"));
                mSignInfo.setName(dataJson.getString("name"));
                mSignInfo.setNumPeople(dataJson.getString("numPeople"));

                //已签到人员信息
                JSONArray yesSignArray = dataJson.getJSONArray("yesSignIn");
                if(yesSignArray != null){
                    List<OAEmployee> yesSignIn = new ArrayList<OAEmployee>();
                    for (int i = 0; i < yesSignArray.length(); i++) {
                         JSONObject yesSign = (JSONObject) yesSignArray.get(i);
                        OAEmployee employee = new OAEmployee();
                        employee.setEmpId(yesSign.getString("empId"));
                        employee.setEmpNo(yesSign.getString("empNo"));
                        employee.setEmpName(yesSign.getString("name"));
                        // Signed employees' times go through DateUtil.timeFormat, while unsigned
                        // employees keep the raw time string.
                        employee.setTrainSignTime(DateUtil.timeFormat(yesSign.getString("time")));
                        yesSignIn.add(employee);
                    }
                    mSignInfo.setYesSignIn(yesSignIn);
                }
                //未签到人员信息
                JSONArray noSignArray = dataJson.getJSONArray("noSignIn");
                if (noSignArray != null){
                    List<OAEmployee> noSignIn = new ArrayList<OAEmployee>();
                    for (int i = 0; i < noSignArray.length(); i++) {
                         JSONObject noSign = (JSONObject) noSignArray.get(i);
                        OAEmployee employee = new OAEmployee();
                        employee.setEmpId(noSign.getString("empId"));
                        employee.setEmpNo(noSign.getString("empNo"));
                        employee.setEmpName(noSign.getString("name"));
                        employee.setTrainSignTime(noSign.getString("time"));
                        noSignIn.add(employee);
                    }
                    mSignInfo.setNoSignIn(noSignIn);
                }
                return mSignInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    private void initView() {
        tvError = (TextView) findViewById(R.id.notify_error);
        expandListView = (ExpandableListView) findViewById(R.id.result_code_scan);
        loading = (FrameLayout) findViewById(R.id.loading);

        mLoadingView = findViewById(R.id.loading_anim);
        mLoadingAnim = (AnimationDrawable) mLoadingView.getBackground();
        mLoadingAnim.start();

        mAdapter = new MyExpandableAdapter(this);
        expandListView.setAdapter(mAdapter);

        // Returning true consumes group taps, so the user cannot collapse or expand groups.
        expandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });
    }
}
