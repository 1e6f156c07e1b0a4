/*
 * Base activity for screens that host an AdvancedWebView, which subclasses must assign. Every
 * activity result goes first to the web chrome client's file chooser and then to two picker
 * handlers: request 2 carries picked employees and request 5 carries picked departments. Each
 * handler builds a JSON array and hands it to page script by loading a javascript: URL on the web
 * view.
 */
package com.snail.jj.widget.webview;

import android.content.Intent;

import androidx.annotation.Nullable;

import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.db.organi.test.DeptsBean;
import com.snail.jj.db.organi.test.EmpFriBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseWebViewActivity extends BaseFragmentActivity {
    protected AdvancedWebView advancedWebView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (advancedWebView != null) {
            // The chrome client ignores any request code other than its own chooser code, so every
            // result can be offered to all three handlers.
            advancedWebView.getCustomWebChromeClient().onActivityResultFileChooser(requestCode, resultCode, data);
        }
        empSelect(requestCode, resultCode, data);
        depSelect(requestCode, resultCode, data);
    }

    //接收返回的选人数据
    private void empSelect(int requestCode, int resultCode, @Nullable Intent data) {
        if (RESULT_OK == resultCode && 2 == requestCode) {
            // Type 0 is a single pick and uses only the first list entry; type 1 sends every
            // entry. Any other type sends an empty array.
            int type = data.getIntExtra("type", 0);
            JSONArray array = new JSONArray();
            ArrayList<EmpFriBean> datas = (ArrayList<EmpFriBean>) data.getSerializableExtra("select_form_emp_param_key");
            try {
                if (type == 0) {
                    JSONObject json = new JSONObject();
                    json.put("empId", datas.get(0).getSEmpId());
                    json.put("empName", datas.get(0).getOthersName());
                    json.put("entId", datas.get(0).getSEntId());
                    array.put(json);
                } else if (type == 1) {
                    for (EmpFriBean item : datas) {
                        JSONObject json = new JSONObject();
                        json.put("empId", item.getSEmpId());
                        json.put("empName", item.getOthersName());
                        json.put("entId", item.getSEntId());
                        array.put(json);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // JSONObject.quote turns the array text into a quoted JavaScript string, so setUser
            // receives JSON text rather than an object. After a JSONException, the partly built
            // array is still sent.
            advancedWebView.loadUrl("javascript: userPicker.setUser("
                    + JSONObject.quote(array.toString()) + ")");
        }

    }

    //接收返回的选择部门
    private void depSelect(int requestCode, int resultCode, @Nullable Intent data) {
        if (RESULT_OK == resultCode && 5 == requestCode) {
            //接收返回的部门
            ArrayList<DeptsBean> depts = (ArrayList<DeptsBean>) data.getSerializableExtra("select_form_emp_param_key");
            int type = data.getIntExtra("type", 0);
            // Any exception here is swallowed and no script runs. Types other than 0 and 1 also
            // send nothing.
            try {
                //单选
                if (type == 0) {
                    JSONArray array = new JSONArray();
                    JSONObject item = new JSONObject();
                    item.put("id", depts.get(0).getSDeptId());
                    item.put("name", depts.get(0).getSDeptName());
                    array.put(item);
                    advancedWebView.loadUrl("javascript: deptPicker.setResult("
                            + JSONObject.quote(array.toString()) + ")");

                    //多选
                } else if (type == 1) {
                    //获得部门，并格式化成JSONArray，通过H5桥接器处理
                    JSONArray array = new JSONArray();
                    for (DeptsBean item : depts) {
                        JSONObject json = new JSONObject();
                        json.put("id", item.getSDeptId());
                        json.put("name", item.getSDeptName());
                        array.put(json);

                    }
                    advancedWebView.loadUrl("javascript: deptPicker.setResult("
                            + JSONObject.quote(array.toString()) + ")");
                }
            } catch (Exception e) {
            }
        }
    }

}
