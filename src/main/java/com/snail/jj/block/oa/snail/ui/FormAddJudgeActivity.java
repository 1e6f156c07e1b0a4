/*
 * Adds one or more people to a form's approval as an extra step before or after the current user,
 * with an optional comment. onCreate reads the form identifiers from the launching Intent, binds
 * the views, and asynchronously loads the form's cooperating enterprises into bean. The person
 * picker returns the chosen contacts to onActivityResult, which turns them into the JSON string
 * transferInfo and uses bean to mark members of partner companies; if bean has not arrived yet,
 * everyone is marked as basic company. Submitting sends transferInfo with the other identifiers; a
 * colored hint bar then shows the outcome, and the handler closes or keeps the screen two seconds
 * later.
 */
package com.snail.jj.block.oa.snail.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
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
import com.snail.jj.net.product.bean.AddTransferBean;
import com.snail.jj.net.product.bean.CooperateCompanyBean;
import com.snail.jj.utils.Constants;
import com.snail.jj.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *description: 表单转移
 */

public class FormAddJudgeActivity extends BaseFragmentActivity implements View.OnClickListener {
    private RelativeLayout click_choose_person;
    private RadioButton before_me,after_me;
    private EditText comment_edit_text;
    private TextView cancle,add_judge;
    private int formId;
    private int formNo;
    private String enterSource;
    private int ID;
    private boolean isBefore;
    /**
     * Sent unchanged as the check type on every submission.
     */
    private String checkType = "2";
    /**
     * JSON array text built from the picker result; it stays empty until a person is chosen, and
     * while empty submission is refused.
     */
    private String transferInfo = "";
    private TextView chosenEmpText;
    private CooperateCompanyBean bean;//协同企业

    /**
     * Display text of the chosen people, each name followed by a semicolon.
     */
    private StringBuffer chosenEmp = new StringBuffer();

    //title bar
    private View hint_bar;
    private ImageView hint_icon;
    private TextView hint_text;
    /**
     * Handler message codes; 600 also becomes the activity result after a before-me addition, and
     * 700 is the result set after an after-me addition.
     */
    private final int HIDE_HINT_BAR_FINISH = 400;
    private final int HIDE_HINT_BAR_STAY = 500;
    private final int HIDE_HINT_BAR_FINISH_NEXT = 600;
    private final int RELOAD = 700;//意见新增成功，刷新表单详情页面

    //intent key
    private static final String KEY_FORM_ID = "key_form_id";
    private static final String KEY_ENTER_SOURCE = "key_enter_source";
    private static final String KEY_ID = "key_id";
    private static final String KEY_FORM_NO = "key_form_no";

    /**
     * Created with the activity on the main thread, so the delayed messages posted from add can
     * touch views.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            if (msg.what == HIDE_HINT_BAR_FINISH) {
                hint_bar.setVisibility(View.GONE);
                // Any result code was already set in add before this message was posted.
                finish();
            }else if(msg.what == HIDE_HINT_BAR_FINISH_NEXT){
                hint_bar.setVisibility(View.GONE);
                setResult(HIDE_HINT_BAR_FINISH_NEXT);
                finish();
            } else if (msg.what == HIDE_HINT_BAR_STAY) {
                hint_bar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 跳转添加审批意见页面
     * @param context context
     * @param formId formId
     * @param enterSource enterSource
     * @param id id
     * @param formNo formNo
     * @return intent
     */
    public static Intent getIntent(Context context, int formId, String enterSource,int id,int formNo){
        Intent intent = new Intent(context, FormAddJudgeActivity.class);
        intent.putExtra(KEY_FORM_ID, formId);
        intent.putExtra(KEY_ENTER_SOURCE, enterSource);
        intent.putExtra(KEY_ID, id);
        intent.putExtra(KEY_FORM_NO,formNo);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_add_judge);
        initIntent();
        initView();
        initActionBar();
        getCooperateEnterprise();
    }

    private void initIntent() {
        Intent intent = getIntent();
        // Absent extras read as -1 for the integers and null for enterSource.
        formId = intent.getIntExtra(KEY_FORM_ID, -1);
        enterSource = intent.getStringExtra(KEY_ENTER_SOURCE);
        ID = intent.getIntExtra(KEY_ID, -1);
        formNo = intent.getIntExtra(KEY_FORM_NO,-1);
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
        setActionbarTitle(getString(R.string.form_add));
    }

    private void initView() {
        click_choose_person = (RelativeLayout) findViewById(R.id.click_choose_person);
        click_choose_person.setOnClickListener(this);
        chosenEmpText = (TextView) findViewById(R.id.chosenEmpText);
        before_me = (RadioButton) findViewById(R.id.before_me);
        after_me = (RadioButton) findViewById(R.id.after_me);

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
        int id = v.getId();
        if (id == R.id.cancle) {
            finish();
        } else if (id == R.id.add_judge) {
            // If neither radio button is checked, isBefore keeps its previous value, which starts
            // as false.
            if(before_me.isChecked()){
                isBefore = true;
            }else if(after_me.isChecked()){
                isBefore = false;
            }
            String comment = comment_edit_text.getText().toString();
            // transferInfo is only set by a type-1 picker result, so an empty value means no one
            // has been chosen.
            if(transferInfo.length() == 0){
                ToastUtil.getInstance().showToastBottom(this, R.string.toast_form_add_emp);
            }else {
                add(transferInfo,comment,isBefore);
            }
        } else if (id == R.id.click_choose_person) {
            Intent intent = new Intent(this,SelectContactActivity.class);
            ArrayList<String> list = new ArrayList<String>();
            // Partner enterprise ids are passed to the picker; the list is empty when the
            // cooperation request has not returned or returned no data.
            if (bean != null && bean.getData() != null && !bean.getData().isEmpty()) {
                for (CooperateCompanyBean.DataEntity entity : bean.getData()) {
                    list.add(entity.getSEnteridPartner());
                }
            }
            intent.putStringArrayListExtra("key_fom_cooperate_company", list);
            intent.putExtra("msg_action_key", Constants.MSG_SELECT_OA_JS);
            intent.putExtra("key_form_is_multi",true);
            intent.putExtra("key_form_is_cooperate",false);
            intent.putExtra("key_form_ent_id",enterSource);
            // Request code 2 is the one onActivityResult handles.
            ActivityTrans.startActivityForResultRightIn(this, intent, 2);
        }
    }


    private void getCooperateEnterprise() {
        // Only success is handled here; the result is stored in bean for later picker launches and
        // for isCooperateEnterEmp.
        OAJJService.getFormCooperationEnterprise(formId, enterSource, new ResultSubscriber<CooperateCompanyBean>(this) {
            @Override
            public void onSuccess(CooperateCompanyBean obj) {
                bean = obj;
            }
        });
    }


    /**
     * 新增转交意见
     * @param transferInfo 转交人信息
     * @param comment 审批意见内容
     * @param isBefore 前加签后加签  true 加签
     */
    private void add(String transferInfo,String comment,boolean isBefore){
        OAJJService.addTransferJudge(ID, formNo,formId, checkType,isBefore,comment,enterSource,transferInfo, new ResultSubscriber<AddTransferBean>(this) {
            @Override
            public void onSuccess(AddTransferBean bean) {
                // A null bean or a false flag counts as failure, and the screen stays open after
                // the hint hides.
                if (bean != null && bean.getFlag()) {
                    showSuccessHint();
                    // isBefore here is the parameter captured by the callback, so it is the value
                    // from submit time.
                    if(isBefore){
                        handler.sendEmptyMessageDelayed(HIDE_HINT_BAR_FINISH_NEXT,2000);
                    }else{
                        // Set now so the close two seconds later reports RELOAD, telling the
                        // caller to refresh the form detail.
                        setResult(RELOAD);
                        handler.sendEmptyMessageDelayed(HIDE_HINT_BAR_FINISH,2000);
                    }
                } else {
                    showFailHint();
                    handler.sendEmptyMessageDelayed(HIDE_HINT_BAR_STAY,2000);
                }
            }
        });
    }




    /**
     * The success and fail hints differ only in icon, background color and text.
     */
    private void showSuccessHint() {
        hint_bar.setVisibility(View.VISIBLE);
        hint_icon.setImageResource(R.drawable.icon_forward_success);
        hint_bar.setBackgroundColor(getResources().getColor(R.color.form_green));
        hint_text.setText(getString(R.string.form_add_succed));
    }

    private void showFailHint() {
        hint_bar.setVisibility(View.VISIBLE);
        hint_icon.setImageResource(R.drawable.icon_forward_fail);
        hint_bar.setBackgroundColor(getResources().getColor(R.color.form_red));
        hint_text.setText(getString(R.string.form_add_fail));
    }

    /**
     * True when entid equals the partner id of any loaded entry; false while bean is missing or
     * its flag is false, so those people count as basic-company members.
     */
    private boolean isCooperateEnterEmp(String entid) {
        if (bean == null) {
            return false;
        }
        if (!bean.getFlag()) {
            return false;
        }
        boolean isEmp = false;
        List<CooperateCompanyBean.DataEntity> empList = bean.getData();
        for (int i = 0; empList != null && i < empList.size(); i++) {
            if (entid.equals(empList.get(i).getSEnteridPartner())) {
                isEmp = true;
            }
        }
        return isEmp;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK != resultCode) {
            return;
        }
        // type defaults to 0 when the picker sets no such extra.
        int type = data.getIntExtra("type",0);
        if(requestCode == 2){
            JSONArray array = new JSONArray();
            ArrayList<EmpFriBean> list = (ArrayList<EmpFriBean>) data.getSerializableExtra("select_form_emp_param_key");
            try {
                // Type 0 reads only the first selected contact into an id, name and entId object.
                if(type ==0) {
                    JSONObject json = new JSONObject();
                    json.put("id", list.get(0).getSEmpId());
                    json.put("name", list.get(0).getOthersName());
                    json.put("entId", list.get(0).getSEntId());
                    array.put(json);
                }else if(type == 1)  {
                    // 重新选择时只显示本次选中的人员
                    chosenEmp.setLength(0);
                    for (EmpFriBean empFriBean : list) {
                        boolean isCooperate = isCooperateEnterEmp(empFriBean.getSEntId());
                        JSONObject json = new JSONObject();
                        json.put("transferUserId", empFriBean.getSUserid());
                        // For picks A from the own company and B from partner enterprise E, the
                        // array becomes
                        // [{transferUserId:a,cIsbasiccompany:1},{transferUserId:b,cIsbasiccompany:0,sCompanyid:E}]
                        // and the text becomes A;B;.
                        if (isCooperate) {
                            json.put("cIsbasiccompany", "0");
                            json.put("sCompanyid", empFriBean.getSEntId());
                        } else {
                            json.put("cIsbasiccompany", "1");
                        }
                        array.put(json);
                        chosenEmp.append(empFriBean.getShowName());
                        chosenEmp.append(";");
                    }
                    // Assigned only after the whole list converts, so a JSONException leaves the
                    // previous transferInfo in place.
                    transferInfo = array.toString();
                    chosenEmpText.setText(chosenEmp.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
