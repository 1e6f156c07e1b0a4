/*
 * Hosts a department picker: it reads a multi-select flag, an id array and an enterprise id from
 * the launching intent, puts a SelectOrganDeptFragment in the content area and keeps a bottom
 * strip of chosen departments with an OK button. The fragment reports checkbox changes through
 * add/remove(DeptsBean). These update mSelectDepts, hand it to the strip adapter again and refresh
 * the button. Tapping a strip item removes it and tells every registered IDeleteDeptListener, so
 * the fragment redraws. OK returns the list as the activity result, and the employee-oriented
 * ISelectContact methods do nothing or return null/false.
 */
package com.snail.jj.block.contacts.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.contacts.ui.activity.SelectContactActivity;
import com.snail.jj.block.contacts.ui.base.ActivityBase;
import com.snail.jj.block.contacts.ui.base.BaseListAdapter;
import com.snail.jj.block.contacts.ui.base.IDeleteDeptListener;
import com.snail.jj.block.contacts.ui.base.ISelectContact;
import com.snail.jj.db.organi.test.DeptsBean;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于选择部门
 */
public class SelectDeptActivity extends ActivityBase implements ISelectContact {
    private LinearLayout mLinearLayout_SelectContainer;
    private HorizontalListView mHorizontalListView_SelectContact;
    private Button mButton_Ok;

    private HorizontalListAdapter mHorizontalListAdapter;

    /**
     * Created in the constructor so it exists before any fragment callback arrives. It keeps
     * insertion order, and in single mode add() leaves at most one entry.
     */
    private ArrayList<DeptsBean> mSelectDepts;//选中的部门
    /**
     * Read from the intent. It decides whether add() appends or replaces, and which "type" the
     * result carries.
     */
    private boolean isMutil;//是否多选
    private String[] ids;//已选的id
    private String entId;

    public SelectDeptActivity() {
        mSelectDepts = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initIntent must run before the fragment is built because it supplies entId and isMutil.
        // initViews must run before updateOkBtnState, which dereferences mButton_Ok.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contact);
        initActionBar();
        initIntent();
        initViews();
        updateOkBtnState();
        // Only on a fresh start; after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.select_contact_content, SelectOrganDeptFragment.newInstance(entId, "", isMutil));
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void initActionBar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarMenuText("");
        setActionbarBackVisibility(View.VISIBLE);
        setActionbarTitle(getString(R.string.actionbar_title_contacts));
        setActionbarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without setResult, so the caller gets the default RESULT_CANCELED.
                ActivityTrans.finishActivityRightOut(SelectDeptActivity.this);
            }
        });
    }

    private void initIntent() {
        // A missing extra means single selection.
        isMutil = this.getIntent().getBooleanExtra("key_form_is_multi", false);
        ids = this.getIntent().getStringArrayExtra("key_form_ids");
        entId = this.getIntent().getStringExtra("key_form_ent_id");
    }

    private void initViews() {
        mLinearLayout_SelectContainer = (LinearLayout) findViewById(R.id.select_contact_bottom);
        mLinearLayout_SelectContainer.setVisibility(View.VISIBLE);

        mHorizontalListView_SelectContact = (HorizontalListView) findViewById(R.id.select_contact_bottom_list);
        mHorizontalListAdapter = new HorizontalListAdapter(this);
        mHorizontalListAdapter.setList(mSelectDepts);
        mHorizontalListView_SelectContact.setAdapter(mHorizontalListAdapter);

        mButton_Ok = (Button) findViewById(R.id.select_contact_bottom_ok);
        mButton_Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emps_param = new Intent();
                // 1 for multi-select, 0 for single; the caller reads this beside the list.
                int type = isMutil ? 1 : 0;
                emps_param.putExtra("type", type);
                // The ArrayList goes in as a Serializable extra, so every DeptsBean in it has to
                // serialize when the result is delivered.
                emps_param.putExtra("select_form_emp_param_key", mSelectDepts);
                setResult(RESULT_OK, emps_param);
                finish();

            }
        });

        mHorizontalListView_SelectContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Listeners are told before the removal while position still points at the bean;
                // the fragment's remove() matches by dept id and redraws.
                removeSelectContactCallback(mSelectDepts.get(position));
                // TODO: 此处是否应该切换到主线程操作
                mSelectDepts.remove(position);
                mHorizontalListAdapter.setList(mSelectDepts);
                updateOkBtnState();
            }
        });
    }

    @Override
    public void add(EmpFriBean empFriBean) {

    }

    /**
     * 添加部门
     *
     * @param deptId
     */
    @Override
    public void add(DeptsBean deptId) {
        if (isMutil) {
            mSelectDepts.add(deptId);
        } else {
            // Clears the flag on the previous choice so the fragment's list shows it unchecked on
            // its next redraw, then replaces it; e.g. picking B while A is held leaves only B.
            for (DeptsBean dept : mSelectDepts) {
                dept.setAllSelect(false);
            }
            mSelectDepts.clear();
            mSelectDepts.add(deptId);
        }
        mHorizontalListAdapter.setList(mSelectDepts);
        updateOkBtnState();
    }


    @Override
    public void addEmps(List<EmpFriBean> employees) {

    }

    @Override
    public void remove(EmpFriBean empFriBean) {

    }

    @Override
    public void remove(DeptsBean deptId) {
        // Matches by getSDeptId, so an equal id on another instance still counts. The break right
        // after the removal keeps the for-each from touching the changed list again.
        for (DeptsBean dept : mSelectDepts) {
            if (dept.getSDeptId().equals(deptId.getSDeptId())) {
                mSelectDepts.remove(dept);
                break;
            }
        }
        mHorizontalListAdapter.setList(mSelectDepts);
        updateOkBtnState();
    }

    @Override
    public void removeEmps(List<EmpFriBean> employees) {

    }

    /**
     * The fragment's initDatas reads this and the next three getters, so with this host it always
     * gets null lists and a null owner.
     */
    @Override
    public ArrayList<String> getParamUserId() {
        return null;
    }

    @Override
    public ArrayList<EmpFriBean> getSelectEmps() {
        return null;
    }

    @Override
    public ArrayList<EmpFriBean> getAllSelectEmps() {
        return null;
    }

    @Override
    public boolean isCreateGroupChat() {
        return false;
    }

    @Override
    public EmpFriBean getGroupOwner() {
        return null;
    }

    static class ViewHolder {
        TextView textView_name;
    }

    /**
     * Renders each selected department as its name in the bottom horizontal strip.
     */
    private class HorizontalListAdapter extends BaseListAdapter<DeptsBean> {

        public HorizontalListAdapter(Context context) {
            super(context);
        }

        @Override
        public View newView(Context context, DeptsBean bean, ViewGroup viewGroup) {
            View root = View.inflate(context, R.layout.select_contact_bottom_item, null);
            ViewHolder holder = new ViewHolder();
            holder.textView_name = (TextView) root.findViewById(R.id.select_contact_item_name);
            root.setTag(holder);

            return root;
        }

        @Override
        public void bindView(View view, Context context, DeptsBean bean, int i) {
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.textView_name.setText(bean.getSDeptName());
        }
    }

    /**
     * Filled by the fragment in onAttach and emptied in onDetach; read only in
     * removeSelectContactCallback.
     */
    private ArrayList<IDeleteDeptListener> mIDeleteDeptListener = new ArrayList<>();

    /**
     * 注册部门删除监听
     */
    public void registerDeleteDeptListener(IDeleteDeptListener callback) {
        synchronized (SelectContactActivity.class) {
            mIDeleteDeptListener.add(callback);
        }
    }

    /**
     * 取消部门删除监听
     */
    public void unreisterDeleteDeptListener(IDeleteDeptListener callback) {
        synchronized (SelectContactActivity.class) {
            mIDeleteDeptListener.remove(callback);
        }
    }


    /*
     * 删除已选部门的回调
	 */
    private void removeSelectContactCallback(DeptsBean empFriBean) {
        synchronized (SelectDeptActivity.class) {
            // Runs each callback on the calling thread, which here is the strip's click handler.
            for (IDeleteDeptListener callback : mIDeleteDeptListener) {
                callback.remove(empFriBean);
            }
        }
    }

    /**
     * The label carries the count when anything is chosen, e.g. 2 departments formats
     * select_contact_size_ok with 2; otherwise the plain label.
     */
    private void updateOkBtnState() {
        // 确定按钮
        String okButtonText;
        if (mSelectDepts.size() > 0) {
            okButtonText = getString(R.string.select_contact_size_ok, mSelectDepts.size());
        } else {
            okButtonText = getString(R.string.select_contact_ok);
        }

        // TODO: 应判断Activity生命周期是否还活跃
        mButton_Ok.setText(okButtonText);
        // With nothing selected OK is disabled, so an empty result is never returned through it.
        mButton_Ok.setEnabled(mSelectDepts.size() > 0 ? true : false);
    }


}
