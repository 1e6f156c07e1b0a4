/*
 * Lets the user pick a form to apply for in one enterprise, either by browsing categories or by
 * searching form names, and opens FormRequestActivity for the chosen form. onCreate builds the
 * views, then initCompany takes the first cached enterprise and getApplyableFormList fetches its
 * categories. The success callback rebuilds the flattened allForms list and refills the category
 * and grid adapters. searchForms filters allForms by name and runs from three places: typing
 * through the text watcher, the search icon, and a tap on a history tag. The screen holds three
 * panels (category selection, search history, search results), and each handler switches between
 * them by setting their visibility.
 */
package com.snail.jj.block.oa.snail.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.snail.http.api.server.OAJJService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.actionbar.ActionbarMenuType;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.block.oa.snail.adapter.FormCategoryAdapter;
import com.snail.jj.block.oa.snail.adapter.FormGridAdapter;
import com.snail.jj.block.oa.snail.adapter.SearchHistoryAdapter;
import com.snail.jj.db.cache.EntCache;
import com.snail.jj.db.form.FormSearchDbManager;
import com.snail.jj.db.organi.test.EntsBean;
import com.snail.jj.net.product.bean.FormListBean;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;

public class ApplySelectFormActivity extends BaseFragmentActivity implements View.OnClickListener {

    private final int GET_APPLYABLE_FORM = 100;
    private final int NO_CATEGORY = 101;

    private View no_category_hint;
    private View no_form_hint;
    private View contentPanel;
    private View company_bar;
    private TextView company;

    private EditText search_input;
    private ImageView icon_search;

    private TextView cancle;

    private View divider;

    private LinearLayout search_history_panel;
    private TagFlowLayout search_history_flow;
    private SearchHistoryAdapter searchHistoryAdapter;

    private FormSearchDbManager historyManager;

    private ListView category;
    private GridView formGridView;

    private GridView search_result_gridView;

    private LinearLayout select_panel;

    private FormCategoryAdapter categoryAdapter;

    private EntsBean currentEnter;

    private FormGridAdapter formAdapter;

    private FormGridAdapter searchResultAdapter;

    /**
     * True while the text watcher re-runs the search, so keywords typed live are not stored in
     * the search history.
     */
    private boolean searchFromTyping;

    /**
     * Forms from every category whose type id is not 0, flattened by getAllForms. Searches run
     * against this list, and the synthetic "all" category shows this same list object.
     */
    private ArrayList<FormListBean.DataEntity.DataListEntity> allForms = new ArrayList<>();

    /**
     * Set on the search icon while the input holds text. Clearing the text fires the watcher,
     * which swaps the icon back to the search action.
     */
    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            search_input.setText("");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_select_form);
        initActionBar();
        initView();
        initCompany();
    }

    /**
     * Finds the views, creates the history store and wires every listener. The history panel and
     * the result grid start hidden.
     */
    private void initView() {
        no_category_hint = findViewById(R.id.no_category_hint);
        no_form_hint = findViewById(R.id.no_form_hint);
        contentPanel = findViewById(R.id.contentPanel);

        historyManager = new FormSearchDbManager();

        company_bar = findViewById(R.id.company_bar);
        company_bar.setOnClickListener(this);
        company = (TextView) findViewById(R.id.company);

        search_input = (EditText) findViewById(R.id.search_input);
        search_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // If the text is cleared while results show, the screen goes back to the history
                // panel with a fresh read of the stored keywords. Any other change re-runs the
                // search through onClick. An empty text with results hidden also reaches onClick,
                // which returns at once.
                if (s.length() == 0 && search_result_gridView.getVisibility() == View.VISIBLE) {
                    search_result_gridView.setVisibility(View.GONE);
                    search_history_panel.setVisibility(View.VISIBLE);

                    searchHistoryAdapter.setDatas(historyManager.getSearchHistoryList());
                    search_history_flow.setAdapter(searchHistoryAdapter.adapter);
                } else {
                    // The flag keeps a keyword typed live out of the history. It is reset right
                    // after the call because onClick runs synchronously.
                    searchFromTyping = true;
                    onClick(icon_search);
                    searchFromTyping = false;
                }
                // The icon doubles as a clear button: it shows the search action when the input is
                // empty and the delete icon with deleteListener otherwise.
                if (TextUtils.isEmpty(s.toString())) {
                    icon_search.setImageResource(R.drawable.add_friend_search);
                    icon_search.setOnClickListener(ApplySelectFormActivity.this);
                } else {
                    icon_search.setImageResource(R.drawable.p0_icon_delete);
                    icon_search.setOnClickListener(deleteListener);
                }
            }
        });
        // icon_search is assigned after the watcher is registered. The watcher only reads it when
        // the text changes, which cannot happen before initView returns.
        icon_search = (ImageView) findViewById(R.id.icon_search);
        icon_search.setOnClickListener(this);

        cancle = (TextView) findViewById(R.id.cancle);
        cancle.setOnClickListener(this);

        divider = findViewById(R.id.divider);

        select_panel = (LinearLayout) findViewById(R.id.select_panel);

        category = (ListView) findViewById(R.id.category);
        categoryAdapter = new FormCategoryAdapter(this);
        category.setAdapter(categoryAdapter);
        category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped row as current and refills the main grid with that category's
                // forms.
                FormCategoryAdapter adapter = (FormCategoryAdapter) parent.getAdapter();
                adapter.setCurrent_position(position);
                adapter.notifyDataSetChanged();

                FormListBean.DataEntity entity = (FormListBean.DataEntity) categoryAdapter.getItem(position);
                formAdapter.setForms(entity.getDataList());
                formAdapter.notifyDataSetChanged();
            }
        });

        formGridView = (GridView) findViewById(R.id.formGridView);
        formAdapter = new FormGridAdapter(this);
        formGridView.setAdapter(formAdapter);
        formGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unlike the search grid, a tap here records no history and uses startActivity
                // rather than ActivityTrans.
                FormListBean.DataEntity.DataListEntity dataListEntity = (FormListBean.DataEntity.DataListEntity) parent.getAdapter().getItem(position);

                Intent intent = FormRequestActivity.getIntent(ApplySelectFormActivity.this, dataListEntity.getN_enterId(), dataListEntity.getN_id(), ApplySelectFormActivity.class.getSimpleName(), dataListEntity.getS_formName());
                startActivity(intent);
            }
        });

        search_history_panel = (LinearLayout) findViewById(R.id.search_history_panel);
        search_history_panel.setVisibility(View.GONE);
        search_history_flow = (TagFlowLayout) findViewById(R.id.search_history_flow);
        searchHistoryAdapter = new SearchHistoryAdapter(this, historyManager.getSearchHistoryList());
        search_history_flow.setAdapter(searchHistoryAdapter.adapter);
        search_history_flow.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Setting the text fires the watcher, which already runs a search without saving
                // history. The lines after this fill the result adapter again with the same
                // keyword and force the result grid into view.
                String keyword = (String) searchHistoryAdapter.getItem(position);
                search_input.setText(keyword);

                ArrayList<FormListBean.DataEntity.DataListEntity> searchResult = searchForms(keyword);
                searchResultAdapter.setSearch_arg(keyword);
                searchResultAdapter.setForms(searchResult);
                searchResultAdapter.notifyDataSetChanged();

                search_result_gridView.setVisibility(View.VISIBLE);
                search_history_panel.setVisibility(View.GONE);
                select_panel.setVisibility(View.GONE);
                return true;
            }
        });

        search_result_gridView = (GridView) findViewById(R.id.search_result_gridView);
        searchResultAdapter = new FormGridAdapter(this);
        // Only the result adapter highlights matches, using the keyword passed through
        // setSearch_arg.
        searchResultAdapter.setEnableHighLight(true);
        search_result_gridView.setAdapter(searchResultAdapter);
        search_result_gridView.setVisibility(View.GONE);
        search_result_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FormListBean.DataEntity.DataListEntity entity = (FormListBean.DataEntity.DataListEntity) parent.getAdapter().getItem(position);
                // A typed keyword is saved here, when a result is opened, because live searches
                // skip the history.
                historyManager.addSearchHistory(search_input.getText().toString());
                Intent intent = FormRequestActivity.getIntent(ApplySelectFormActivity.this, entity.getN_enterId(), entity.getN_id(), ApplySelectFormActivity.class.getSimpleName(), entity.getS_formName());
                ActivityTrans.startActivityRightIn(ApplySelectFormActivity.this,intent);
            }
        });
    }

    /**
     * Uses the first cached enterprise. If the cache list is empty, no request is made and the
     * hint and content panels keep their layout state.
     */
    private void initCompany() {
        ArrayList<EntsBean> list = EntCache.getInstance().getEntsList();
        if (list.size()>0) {
            currentEnter = list.get(0);
            // A null first entry starts no request, but the content panel is still shown below.
            if (currentEnter != null) {
                company.setText(currentEnter.getSEntName());
                getApplyableFormList(currentEnter.getSEntId());
            }
            no_form_hint.setVisibility(View.GONE);
            contentPanel.setVisibility(View.VISIBLE);
        }
    }

    private void initActionBar() {
        initActionbarView();
        setActionbarMenuType(ActionbarMenuType.TEXT);
        setActionbarMenuText("");
        setActionbarBackText(MyApplication.getInstance().getString(R.string.cancle));
        setActionbarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setActionbarTitle(getString(R.string.select_form_apply));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.company_bar:
                // The switch applies only when an enterprise is already current and the chosen id
                // differs. It resets the category selection to 0, empties both grids and reloads
                // the forms for the new id.
                DialogManager.getInstance().createCompanyChooseDialog(this, new DialogManager.OnDialogListCallBack() {
                    @Override
                    public void onEnsureList(int position, Object obj) {
                        EntsBean entsBean = (EntsBean) obj;
                        if (currentEnter != null && !currentEnter.getSEntId().equals(entsBean.getSEntId())) {
                            currentEnter = entsBean;
                            categoryAdapter.setCurrent_position(0);
                            searchResultAdapter.clearForms();
                            formAdapter.clearForms();
                            company.setText(currentEnter.getSEntName());
                            getApplyableFormList(currentEnter.getSEntId());
                        }
                    }
                }, EntCache.getInstance().getEntsList()).show();
                break;
            case R.id.cancle:
                // Leaving search hides cancel and the divider and pins the icon back to the
                // parent's right edge.
                cancle.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.rightMargin = getResources().getDimensionPixelSize(R.dimen.dimen_14dp);
                icon_search.setLayoutParams(params);

                // Clearing the text fires the watcher while the results are still visible, so the
                // history panel is shown briefly. The next two lines then hide both and bring back
                // the category panel.
                search_input.setText("");
                search_result_gridView.setVisibility(View.GONE);
                search_history_panel.setVisibility(View.GONE);
                select_panel.setVisibility(View.VISIBLE);
                break;
            case R.id.icon_search:
                if (search_input.getText().length()==0) {
                    return;
                }

                search_history_panel.setVisibility(View.GONE);
                select_panel.setVisibility(View.GONE);

                search_result_gridView.setVisibility(View.VISIBLE);

                // Cancel and the divider appear, and the icon moves to the left of the divider so
                // it does not overlap them.
                cancle.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params2.addRule(RelativeLayout.LEFT_OF, R.id.divider);
                params2.addRule(RelativeLayout.CENTER_VERTICAL);
                params2.rightMargin = getResources().getDimensionPixelSize(R.dimen.dimen_14dp);
                icon_search.setLayoutParams(params2);

                CharSequence sequence = search_input.getText();
                searchResultAdapter.setSearch_arg(sequence.toString());

                ArrayList<FormListBean.DataEntity.DataListEntity> result = searchForms(sequence.toString());
                searchResultAdapter.setForms(result);
                searchResultAdapter.notifyDataSetChanged();

                // Always true here because of the early return above; only non-empty keywords are
                // stored. Keywords typed live are stored when a search result is opened.
                if (sequence.length() != 0 && !searchFromTyping) {
                    historyManager.addSearchHistory(sequence.toString());
                }
                break;
        }
    }

    /**
     * Requests the categories that the given enterprise id may apply with. Results arrive in the
     * subscriber callback.
     */
    public void getApplyableFormList(String oldId) {
        OAJJService.getApplyAbleFormList(oldId, new ResultSubscriber<FormListBean>(this) {
            @Override
            public void onSuccess(FormListBean response) {
                // A false flag or empty data shows the no-category hint and hides the selection
                // panel.
                if (response != null && response.getFlag() && response.getData().size() != 0) {
                    getAllForms(response);
                    // This local variable shadows the field. The field's list becomes the data
                    // list of a synthetic category with type id -1, so later refills by
                    // getAllForms show up there.
                    FormListBean.DataEntity allForms = new FormListBean.DataEntity();
                    allForms.setCount(ApplySelectFormActivity.this.allForms.size());
                    allForms.setDataList(ApplySelectFormActivity.this.allForms);
                    allForms.setTypeId(-1);
                    allForms.setTypeName(getString(R.string.all));
                    categoryAdapter.setCategories(response.getData(), allForms);
                    categoryAdapter.notifyDataSetChanged();

                    // After each reload the grid shows the category at position 0, which matches
                    // the reset done on a company switch.
                    if (categoryAdapter.getCount()>0) {
                        FormListBean.DataEntity entity = (FormListBean.DataEntity) categoryAdapter.getItem(0);
                        formAdapter.setForms(entity.getDataList());
                        formAdapter.notifyDataSetChanged();
                    }
                    no_category_hint.setVisibility(View.GONE);
                    select_panel.setVisibility(View.VISIBLE);
                } else {
                    no_category_hint.setVisibility(View.VISIBLE);
                    select_panel.setVisibility(View.GONE);
                }
            }

        });
    }

    /**
     * Rebuilds allForms from every category whose type id is not 0. For example, categories typed
     * 0, 3 and 5 holding 2, 4 and 1 forms give 5 forms.
     */
    private void getAllForms(FormListBean response) {
        allForms.clear();
        for (FormListBean.DataEntity entity : response.getData()) {
            if (entity.getTypeId() != 0) {
                allForms.addAll(entity.getDataList());
            }
        }
    }

    /**
     * Case-sensitive substring match on the form name, kept in allForms order. An empty param
     * matches every form. For example, "leave" matches "Annual leave" but not "Leave".
     */
    private ArrayList searchForms(String param) {
        ArrayList<FormListBean.DataEntity.DataListEntity> result = new ArrayList<>();
        for (FormListBean.DataEntity.DataListEntity entity : allForms) {
            if (entity.getS_formName().contains(param)) {
                result.add(entity);
            }
        }
        return result;
    }
}
