/*
 * Lists every form kind grouped under its form type for the enterprise chosen in FormManager, and
 * offers a text filter that swaps the grouped list for a flat list of matching kinds. Each refresh
 * runs GetFormTypeTask, which fetches types and kinds in the background, attaches each kind to its
 * type, and flattens them into alternating header and body FormItems for the pinned-section
 * adapter. The task also replaces mFormKinds, which the text watcher searches. Tapping a search
 * result opens FormApplyActivity with the chosen kind.
 */
package com.snail.jj.block.oa.snail.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.snail.http.api.server.OAService;
import com.snail.jj.R;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.oa.snail.adapter.FormApplyListViewAdapter;
import com.snail.jj.block.oa.snail.adapter.FormKindSearchAdapter;
import com.snail.jj.block.oa.snail.bean.FormItem;
import com.snail.jj.block.oa.snail.bean.FormKind;
import com.snail.jj.block.oa.snail.bean.FormType;
import com.snail.jj.block.oa.snail.ui.form.FormManager;
import com.snail.jj.block.oa.snail.widget.PinnedSectionXListView;
import com.snail.jj.block.personal.SwitchLanguageUtil;
import com.snail.jj.utils.NetUtil;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.utils.StringUtil;
import com.snail.jj.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormListActivity extends BaseFragmentActivity implements PinnedSectionXListView.IXListViewListener,
        View.OnClickListener {

    private ImageButton mDeleteBtn;
    private EditText mEditText;
    private InputMethodManager imm;

    private PinnedSectionXListView mListView;
    private ListView mSearchListView;


    private FormApplyListViewAdapter mAdapter;
    private FormKindSearchAdapter mSearchAdapter;

    /**
     * mEntities backs the grouped adapter and is replaced only by a non-empty fetch. mFormKinds is
     * the full kind list that each fetch replaces. mSearchEntities backs the search adapter and is
     * rebuilt on every non-blank text change.
     */
    private List<FormItem> mEntities = new ArrayList<>();
    private List<FormKind> mFormKinds = new ArrayList<>();
    private List<FormKind> mSearchEntities = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_list);
        initActionBar();
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        initViews();
    }

    private void initActionBar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarMenuText("");
        setActionbarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setActionbarTitle(getString(R.string.all_form));
    }

    private void initViews() {
        mEditText = findViewById(R.id.form_apply_edit);
        mSearchListView = findViewById(R.id.form_apply_search_list);
        mSearchAdapter = new FormKindSearchAdapter(this, mSearchEntities);
        mSearchListView.setAdapter(mSearchAdapter);
        // Touching either list hides the keyboard. Returning false lets the list still handle
        // scrolling and clicks.
        mSearchListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                return false;
            }
        });
        mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The kind is read from the row view's tag under R.id.form_name, not from the
                // click position, so the search adapter has to set that tag.
                FormKind formKind = (FormKind) view.getTag(R.id.form_name);
                Intent intent = new Intent(FormListActivity.this, FormApplyActivity.class);
                intent.putExtra("formKind", formKind);
                startActivity(intent);
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blank text brings back the grouped list. Otherwise matching is a case-sensitive
                // substring test: "Leave" matches "Annual Leave" but not "leave form". Until the
                // first fetch finishes, mFormKinds is empty and nothing matches.
                if (StringUtil.isBlank(s)) {
                    mDeleteBtn.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mSearchListView.setVisibility(View.GONE);
                } else {
                    mDeleteBtn.setVisibility(View.VISIBLE);
                    mSearchEntities.clear();
                    // 匹配
                    if (mFormKinds != null) {
                        for (FormKind k : mFormKinds) {
                            if (k.getFormName().contains(s)) {
                                mSearchEntities.add(k);
                            }
                        }
                    }
                    mListView.setVisibility(View.GONE);
                    mSearchListView.setVisibility(View.VISIBLE);
                    mSearchAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The watcher above uses mDeleteBtn and mListView, which are assigned here. It fires only
        // on later text edits, after these assignments.
        mDeleteBtn = findViewById(R.id.form_apply_delete);
        mDeleteBtn.setOnClickListener(this);
        mListView = findViewById(R.id.form_apply_list);
        mListView.setShadowVisible(false);
        mListView.setXListViewListener(this);
        mAdapter = new FormApplyListViewAdapter(this, mEntities);
        mListView.setAdapter(mAdapter);
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                return false;
            }
        });
        mListView.setOnRefreshListener(new PinnedSectionXListView.OnRefreshListener() {
            @Override
            public void onRefreshListener() {
                // Each refresh starts a new, independent task, and onRefresh does the same.
                new GetFormTypeTask().execute();
            }
        });
        mListView.startRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.form_apply_delete:
                mEditText.setText("");
                break;
        }
    }

    @Override
    public void onRefresh() {
        new GetFormTypeTask().execute();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * An inner class, so it can write mFormKinds and update the activity's adapter and list view.
     */
    class GetFormTypeTask extends AsyncTask<Void, Void, List<FormItem>> {

        private List<FormType> formTypes = new ArrayList<>();
        private List<FormKind> formKinds = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<FormItem> doInBackground(Void... voids) {
            String token = SpUserUtils.getInstance().getToken();
            // Types are keyed by type id. Example: types A(1) and B(2), with kinds x(1), y(2) and
            // z(5), give rows header A, body [x], header B, body [y]; z belongs to no row. If two
            // types share an id, the later one replaces the earlier in the map, so only the later
            // one gets the kinds.
            Map<Object, FormType> map = new HashMap<>();
            List<FormItem> entities = new ArrayList<>();
            try {
                String entId = FormManager.getInstance().getEntId();
                String host = FormManager.getInstance().getHostByEntId(entId);
                String language = SwitchLanguageUtil.getInstance().getLocaleLanguage();
                formTypes = OAService.getFormTypes(host, token, language);
                formKinds = OAService.getFormsByType(host, token, language);
                // Published before grouping, so the search filter also sees kinds that have no
                // matching type.
                mFormKinds = formKinds;
                for (FormType f : formTypes) {
                    map.put(f.getTypeId(), f);
                }
                for (FormKind k : formKinds) {
                    FormType t = map.get(k.getFormTypeId());
                    if (t != null) {
                        t.getFormKinds().add(k);
                    }
                }
                for (FormType f : formTypes) {
                    // Each type yields two items: item type 0 holds the type as a header, and item
                    // type 1 holds its list of kinds.
                    entities.add(new FormItem(0, false, f, null));
                    entities.add(new FormItem(1, false, null, f.getFormKinds()));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return entities;
        }

        @Override
        protected void onPostExecute(List<FormItem> entities) {
            super.onPostExecute(entities);
            // An empty result leaves the previously shown rows in place instead of clearing them.
            if (entities != null && entities.size() > 0) {
                mEntities.clear();
                mEntities.addAll(entities);
                mAdapter.notifyDataSetChanged();
            }

            // The refresh and load-more indicators stop on every result. The network check only
            // decides whether to show an error toast afterwards.
            mListView.stopLoadMore();
            mListView.setRefreshTime(getString(R.string.moment));
            mListView.stopRefresh();
            if (!NetUtil.isNetworkAvailable(FormListActivity.this)) {
                ToastUtil.getInstance().showToastBottom(FormListActivity.this, R.string.network_error);
            }
        }
    }
}
