/*
 * Lets the user hand a form on to one chosen colleague, who may belong to the user's own company
 * or to a partner company. onCreate reads the form's identifiers from the intent and requests the
 * form's list of partner companies. Tapping the person row opens a contact picker for a single
 * person, and that picker is given the partner company ids. The picker's result is turned into the
 * JSON array stored in transferInfo. Submitting sends that array with check type "3". A coloured
 * hint bar then shows the outcome: on success it closes the screen after 2 s with result code 600,
 * and on failure it hides after 2 s.
 */
package com.snail.jj.block.oa.snail.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.snail.http.api.server.OAJJService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.contacts.ui.activity.SelectContactActivity;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.event.BusProvider;
import com.snail.jj.event.NeedRefreshDataEvt;
import com.snail.jj.net.product.bean.AddTransferBean;
import com.snail.jj.net.product.bean.CooperateCompanyBean;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormTransferActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Extra keys written by the static getIntent and read back by initIntent; the two must stay in
     * step.
     */
    private static final String KEY_ENTER_SOURCE = "key_enter_source";
    private static final String KEY_ID = "key_id";
    private static final String KEY_FORM_NO = "key_form_no";

    private static final String KEY_FORM_ID = "key_form_id";

    /**
     * ID, formNo and formId are -1 when the launching intent lacks the extra, and they are passed
     * to the server unchanged.
     */
    private int ID;
    private int formNo;
    private int formId;
    private String enterSource;
    private RelativeLayout click_choose_person;
    private TextView chosenEmpText;
    private EditText comment_edit_text;
    private TextView cancle;
    private TextView add_judge;
    // 流转传递字段
    private String checkType = "3"; // 流转时为3
    /**
     * Stays empty until a person is picked; onClick relies on the empty length to refuse
     * submitting without a recipient.
     */
    private String transferInfo = "";

    private View hint_bar;
    private ImageView hint_icon;
    private TextView hint_text;
    /**
     * What-codes for the handler; NEXT_FORM is also the result code the caller receives when the
     * transfer succeeds.
     */
    private final int HIDE_HINT_BAR_FINISH = 400;
    private final int HIDE_HINT_BAR_STAY = 500;
    private final int NEXT_FORM = 600;
    /**
     * Built with the no-arg constructor while the activity is constructed, so it runs on the main
     * looper and may touch views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HIDE_HINT_BAR_FINISH) {
                hint_bar.setVisibility(View.GONE);
                // 流转成功，返回结果并关闭
                setResult(NEXT_FORM);
                finish();
            } else if (msg.what == HIDE_HINT_BAR_STAY) {
                hint_bar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Static factory, not an override of Activity.getIntent(); the argument order is formId,
     * enterSource, ID, formNo, so swapping the ints compiles but sends the wrong ids.
     */
    public static Intent getIntent(Context context, int formId, String enterSource, int ID, int formNo) {
        Intent intent = new Intent(context, FormTransferActivity.class);
        intent.putExtra(KEY_FORM_ID, formId);
        intent.putExtra(KEY_ENTER_SOURCE, enterSource);
        intent.putExtra(KEY_ID, ID);
        intent.putExtra(KEY_FORM_NO, formNo);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_transfer);
        // initIntent must run first because getCooperateEnterprise sends formId and enterSource in
        // its request.
        initIntent();
        initView();
        initActionBar();
        getCooperateEnterprise();
    }

    private void initIntent() {
        Intent intent = getIntent();
        formId = intent.getIntExtra(KEY_FORM_ID, -1);
        enterSource = intent.getStringExtra(KEY_ENTER_SOURCE);
        ID = intent.getIntExtra(KEY_ID, -1);
        formNo = intent.getIntExtra(KEY_FORM_NO, -1);
    }

    private void initActionBar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarMenuText("");
        setActionbarBackText(getString(R.string.cancle));
        setActionbarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setActionbarTitle(getString(R.string.form_turn));
    }

    private void initView() {
        click_choose_person = (RelativeLayout) findViewById(R.id.click_choose_person);
        click_choose_person.setOnClickListener(this);
        chosenEmpText = (TextView) findViewById(R.id.chosenEmpText);
        comment_edit_text = (EditText) findViewById(R.id.comment_edit_text);
        cancle = (TextView) findViewById(R.id.cancle);
        cancle.setOnClickListener(this);
        add_judge = (TextView) findViewById(R.id.add_judge);
        add_judge.setOnClickListener(this);
        hint_bar = findViewById(R.id.hint_bar);
        hint_icon = (ImageView) findViewById(R.id.hint_icon);
        hint_text = (TextView) findViewById(R.id.hint_text);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_judge:
                // The comment text may be empty; only a chosen recipient is required.
                String content = comment_edit_text.getText().toString();
                if (transferInfo.length() == 0) {
                    ToastUtil.getInstance().showToastBottom(this, R.string.toast_form_turn_emp);
                } else {
                    transfer(transferInfo, content, false);
                }
                break;
            case R.id.cancle:
                finish();
                break;
            case R.id.click_choose_person:
                // The partner id list may still be empty if getCooperateEnterprise has not
                // returned yet. Request code 2 must match the case in onActivityResult.
                Intent intent = new Intent(this, SelectContactActivity.class);
                ArrayList<String> list = new ArrayList<>();
                if (bean != null && bean.getData() != null) {
                    for (CooperateCompanyBean.DataEntity dataEntity : bean.getData()) {
                        list.add(dataEntity.getSEnteridPartner());
                    }
                }
                intent.putStringArrayListExtra("key_fom_cooperate_company", list);
                intent.putExtra("msg_action_key", Constants.MSG_SELECT_OA_JS);
                // Single selection, which is why onActivityResult reads only element 0 of the
                // returned list.
                intent.putExtra("key_form_is_multi", false);
                intent.putExtra("key_form_is_cooperate", false);
                intent.putExtra("key_form_ent_id", enterSource);
                ActivityTrans.startActivityForResultRightIn(this, intent, 2);
                break;
        }
    }

    /**
     * 合作企业列表
     */
    private CooperateCompanyBean bean;

    /**
     * Asynchronous: bean stays null until onSuccess runs, so the picker and isCooperateEnterEmp
     * both see "no partners" until then.
     */
    private void getCooperateEnterprise() {
        OAJJService
                .getFormCooperationEnterprise(formId, enterSource, new ResultSubscriber<CooperateCompanyBean>(this) {
                    @Override
                    public void onSuccess(CooperateCompanyBean bean) {
                        FormTransferActivity.this.bean = bean;
                    }
                });
    }

    private void transfer(String transferInfo, String content, boolean isFinish) {
        // isFinish is always false from the only caller, so this screen only sends the transfer
        // action.
        OAJJService.addTransferJudge(ID, formNo, formId, checkType, isFinish, content, enterSource, transferInfo,
                new ResultSubscriber<AddTransferBean>(this) {
                    @Override
                    public void onSuccess(AddTransferBean bean) {
                        // A null body or a false flag counts as failure; the screen stays open so
                        // the user can try again.
                        if (bean == null || !bean.getFlag()) {
                            showFailHint();
                            handler.sendEmptyMessageDelayed(HIDE_HINT_BAR_STAY, 2 * 1000);
                        } else {
                            BusProvider.getInstance().post(new NeedRefreshDataEvt());
                            showSuccessHint();
                            // 2 * 1000 = 2000 ms of visible success bar before the handler sets
                            // the result and finishes.
                            handler.sendEmptyMessageDelayed(HIDE_HINT_BAR_FINISH, 2 * 1000);
                        }
                    }
                });
    }

    private void showSuccessHint() {
        hint_bar.setVisibility(View.VISIBLE);
        hint_icon.setImageResource(R.drawable.icon_forward_success);
        hint_bar.setBackgroundColor(getResources().getColor(R.color.form_green));
        hint_text.setText(getString(R.string.form_turn_succed));
    }

    private void showFailHint() {
        hint_bar.setVisibility(View.VISIBLE);
        hint_icon.setImageResource(R.drawable.icon_forward_fail);
        hint_bar.setBackgroundColor(getResources().getColor(R.color.form_red));
        hint_text.setText(getString(R.string.form_turn_fail));
    }

    // 是否是合作企业员工
    private boolean isCooperateEnterEmp(String enterId) {
        if (bean == null) {
            return false;
        }
        if (!bean.getFlag()) {
            return false;
        }
        boolean isOtherEnterprise = false;
        List<CooperateCompanyBean.DataEntity> data = bean.getData();
        for (int i = 0; i < data.size(); i++) {
            String id = data.get(i).getSEnteridPartner();
            if (enterId.equals(id)) {
                isOtherEnterprise = true;
            }
        }
        return isOtherEnterprise;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers are ignored, so any previous transferInfo and chosen name are kept.
        // type defaults to 0 when the extra is absent.
        if (Activity.RESULT_OK == resultCode) {
            int type = data.getIntExtra("type", 0);
            switch (requestCode) {
                case 2:// 转批
                    JSONArray array = new JSONArray();
                    ArrayList<EmpFriBean> list = (ArrayList<EmpFriBean>) data
                            .getSerializableExtra("select_form_emp_param_key");
                    try {
                        if (type == 0) {
                            JSONObject object = new JSONObject();
                            // Example: a person from the user's own company gives
                            // [{"transferUserId":"u1","cIsbasiccompany":"1"}]. A partner employee
                            // adds "sCompanyid" with their company id and uses "0" instead.
                            EmpFriBean bean = list.get(0);

                            boolean isOtherEnter = isCooperateEnterEmp(bean.getSEntId());

                            object.put("transferUserId", bean.getSUserid());
                            if (isOtherEnter) {
                                object.put("cIsbasiccompany", "0");
                                object.put("sCompanyid", bean.getSEntId());
                            } else {
                                object.put("cIsbasiccompany", "1");
                            }
                            array.put(object);
                            // A fresh array is built on each result, so a new pick replaces the
                            // earlier recipient rather than adding to it.
                            transferInfo = array.toString();
                            chosenEmpText.setText(bean.getShowName());
                        } else if (type == 1) {
                            for (EmpFriBean bean : list) {
                                JSONObject object = new JSONObject();
                                object.put("id", bean.getSEmpId());
                                object.put("name", bean.getOthersName());
                                object.put("entId", bean.getSEntId());
                                array.put(object);
                            }
                        }
                    } catch (JSONException e) {
                        // On a JSON error transferInfo keeps its previous value, so submit still
                        // uses the last good recipient.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

}
