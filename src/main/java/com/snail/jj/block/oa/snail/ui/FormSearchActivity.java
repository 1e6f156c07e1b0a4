/*
 * Runs a keyword search over approval forms and shows the results in a paged list, with a panel of
 * past searches shown while the box is empty. The launching intent supplies three values. The
 * source picks one of two adapters and one of two sets of three server requests. The form type (0,
 * 1 or 2) picks the list to search and the screen a tapped row opens. Submitting from the keyboard
 * or tapping a history tag stores the keyword in arg, resets reqPage to 1 and hasMore to true, and
 * calls sendDataRequest. Each success callback drops stale replies, fills the adapter, advances
 * reqPage and updates hasMore, which the list's load-more hook checks before asking for the next
 * page.
 */
package com.snail.jj.block.oa.snail.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.snail.http.api.server.OAJJService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.BaseFragmentActivity;
import com.snail.jj.block.oa.snail.FormFragment;
import com.snail.jj.block.oa.snail.adapter.FormInformationAdapter;
import com.snail.jj.block.oa.snail.adapter.NewFormAdapter;
import com.snail.jj.block.oa.snail.adapter.SearchHistoryAdapter;
import com.snail.jj.db.form.FormSearchDbManager;
import com.snail.jj.event.ReadedFormIndexEvt;
import com.snail.jj.net.product.bean.AlreadyApproveFormBean;
import com.snail.jj.net.product.bean.CompanyAlreadyApproveFormBean;
import com.snail.jj.net.product.bean.CompanyMyApplyFormBean;
import com.snail.jj.net.product.bean.CompanyWaitApproveFormBean;
import com.snail.jj.net.product.bean.MyApplyFormBean;
import com.snail.jj.net.product.bean.WaitApproveFormBean;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.widget.LoadMoreListView;
import com.squareup.otto.Subscribe;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 表单搜索界面，区分公司综合OA和非公司OA的搜索
 */
public class FormSearchActivity extends BaseFragmentActivity {

    public static final int ALL_FORM = 1000;//公司OA所有搜索
    public static final int FORM_FRAGMENT = 2000;//FormFragmet的所有搜索
    private static final String KEY_SOURCE = "source";//页面类型

    private EditText search_input;
    private TextView cancel, search_result;
    private ImageView icon_search;

    private LinearLayout search_history_panel, search_result_panel;

    private FormSearchDbManager historyManager;
    private TagFlowLayout search_history;
    private SearchHistoryAdapter searchHistoryAdapter;

    private LoadMoreListView list_view;
    //因为请求的是不同数据，此处分为2 个adapter
    private NewFormAdapter nonCompanyAdapter;//非公司综合OA
    private FormInformationAdapter formAdapter;//公司综合OA

    /**
     * arg holds the keyword of the search in progress. Load-more reuses it, and every callback
     * compares its own keyword with it to drop replies that belong to an earlier search.
     */
    private String arg, enterId;
    /**
     * reqPage is the next page to ask for, starting at 1. Only a matching success callback
     * advances it, so a failed or dropped reply leaves the same page to be requested again.
     */
    private int reqPage = 1, formType, source;
    /**
     * hasMore gates load-more. It becomes false once reqPage passes the server's total page count,
     * and only a new search sets it back to true.
     */
    private boolean hasMore = true;

    /**
     * This static helper takes arguments, so it overloads rather than replaces
     * Activity.getIntent(). The extra keys must match the ones initView reads back.
     */
    public static Intent getIntent(Context context, int source, int formType, String enterId) {
        Intent intent = new Intent(context, FormSearchActivity.class);
        intent.putExtra("key_form_type", formType);
        intent.putExtra("key_ent_id", enterId);
        intent.putExtra(KEY_SOURCE, source);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_search);
        initView();
    }

    /**
     * 分为显示搜索历史面板和搜索结果面板，ListView搜索结果列表区分公司和非公司OA
     */
    private void initView() {

        // These calls are the no-argument Activity.getIntent(). A missing extra reads as 0, so the
        // form type falls back to the pending list and the source matches neither ALL_FORM nor
        // FORM_FRAGMENT, leaving both adapters null.
        enterId = getIntent().getStringExtra("key_ent_id");
        formType = getIntent().getIntExtra("key_form_type", 0);
        source = getIntent().getIntExtra(KEY_SOURCE, 0);

        cancel = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        icon_search = (ImageView) findViewById(R.id.icon_search);

        search_input = (EditText) findViewById(R.id.search_input);
        search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action starts a search. Typing alone only matters
                // when the box becomes empty.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    arg = search_input.getText().toString().trim();
                    // A blank or all-space entry trims to length 0. It sends nothing, saves no
                    // history and leaves the panels as they are.
                    if (arg.length() != 0) {
                        if (source == ALL_FORM) {
                            formAdapter.setSearch_arg(arg);
                        } else if (source == FORM_FRAGMENT) {
                            nonCompanyAdapter.setSearch_arg(arg);
                        }
                        // Resetting the page and hasMore before the request means the first reply
                        // is matched against page 1 and the list starts over for the new keyword.
                        reqPage = 1;
                        hasMore = true;
                        sendDataRequest(arg);
                    }
                    // Unlike the tag path, this path saves the keyword to history and shows the
                    // result panel at once, before any reply arrives.
                    if (arg.length() != 0) {
                        historyManager.addSearchHistory(arg);//添加搜搜记录
                        search_history_panel.setVisibility(View.GONE);
                        search_result_panel.setVisibility(View.VISIBLE);
                    }
                    search_input.requestFocus();//将焦点转移
                }
                // Returning false leaves the editor action unconsumed, so the default handling for
                // the action still runs.
                return false;
            }
        });
        search_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box swaps back to the history panel and reloads the saved searches,
                // so a keyword added by the last submit appears among the tags.
                if (s.length() == 0) {
                    //搜索框内容为空时，显示搜索历史面板
                    searchHistoryAdapter.setDatas(historyManager.getSearchHistoryList());
                    // After setDatas the adapter is attached again, so the tag layout is built
                    // from the refreshed list.
                    search_history.setAdapter(searchHistoryAdapter.adapter);
                    search_history_panel.setVisibility(View.VISIBLE);
                    search_result_panel.setVisibility(View.GONE);
                }
            }
        });

        search_history_panel = (LinearLayout) findViewById(R.id.search_history_panel);

        // The history manager is created after the listeners above that use it. This order works
        // because those listeners only run after initView has returned.
        historyManager = new FormSearchDbManager();
        search_history = (TagFlowLayout) findViewById(R.id.search_history);
        searchHistoryAdapter = new SearchHistoryAdapter(this, historyManager.getSearchHistoryList());
        search_history.setAdapter(searchHistoryAdapter.adapter);
        search_history.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View v, int position, FlowLayout parent) {
                // A tapped tag repeats the same reset as a keyboard search. It does not add
                // history again and does not switch panels; the success callback shows the result
                // panel.
                arg = (String) searchHistoryAdapter.getItem(position);
                reqPage = 1;
                hasMore = true;

                if (source == ALL_FORM) {
                    formAdapter.setSearch_arg(arg);
                } else if (source == FORM_FRAGMENT) {
                    nonCompanyAdapter.setSearch_arg(arg);
                }

                // setText fires the TextWatcher, but the text is the non-empty keyword, so the
                // history panel is not reopened. setSelection then puts the cursor after the last
                // character.
                search_input.setText(arg);
                search_input.setSelection(arg.length());
                sendDataRequest(arg);
                return true;
            }
        });

        search_result_panel = (LinearLayout) findViewById(R.id.search_result_panel);
        // The result panel stays hidden until a search is submitted or a reply succeeds.
        search_result_panel.setVisibility(View.GONE);

        search_result = (TextView) findViewById(R.id.search_result);
        search_result.setText("");

        list_view = (LoadMoreListView) findViewById(R.id.list_view);
        list_view.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMoreItems() {
                // The same keyword is sent with the current reqPage. Once hasMore is false,
                // scrolling to the end sends nothing.
                if (hasMore) {
                    sendDataRequest(arg);
                }
            }
        });

        //此处因为跳转的界面不同，所以Adapter要区分
        if (source == ALL_FORM) {
            //公司综合OA
            formAdapter = new FormInformationAdapter(this, formType);
            // Highlighting is turned on here, and each new search passes its keyword to the
            // adapter through setSearch_arg.
            formAdapter.setEnableHighLight(true);
            list_view.setAdapter(formAdapter);

            if (formType == 0) {
                //待处理
                list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // For pending forms the whole loaded list and the tapped position are
                        // passed on, not just one entry. The company path passes 100 as the last
                        // argument and the non-company path passes 101.
                        List<CompanyWaitApproveFormBean.DataEntity> datas = formAdapter.getWaitData();
                        Intent intent = FormJudgeActivity.getIntentCompany(FormSearchActivity.this, position, datas, 100);
                        ActivityTrans.startActivityRightIn(FormSearchActivity.this, intent);
                    }
                });
            } else if (formType == 1) {
                //已申请
                list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The already-applied and processed branches cast the adapter item to the
                        // bean type that matches the form type chosen at launch.
                        CompanyMyApplyFormBean.DataEntity entity = (CompanyMyApplyFormBean.DataEntity) parent.getAdapter().getItem(position);
                        Intent intent = FormRequestActivity.getIntent(FormSearchActivity.this, entity.getN_enterId(), entity.getN_formId(), FormFragment.class.getSimpleName(), entity.getS_formName(), entity.getApplyId(), entity.getC_formStatus());
                        ActivityTrans.startActivityRightIn(FormSearchActivity.this, intent);
                    }
                });
            } else if (formType == 2) {
                //已处理
                list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        CompanyAlreadyApproveFormBean.DataEntity entity = (CompanyAlreadyApproveFormBean.DataEntity) parent.getAdapter().getItem(position);
                        Intent intent = ApprovedFormActivity.getIntent(FormSearchActivity.this, entity.getN_enterId(), entity.getN_formId(), entity.getS_formName(), entity.getApplyId());
                        ActivityTrans.startActivityRightIn(FormSearchActivity.this, intent);
                    }
                });
            }
        } else if (source == FORM_FRAGMENT) {
            //非公司综合OA
            List<WaitApproveFormBean.DataEntity.FormEntity> datas = new ArrayList<>();
            // The non-company adapter starts with an empty list. The three non-company requests
            // then fill it through the setter for their own list type.
            nonCompanyAdapter = new NewFormAdapter(this, datas, formType, true);
            nonCompanyAdapter.setEnableHighLight(true);
            list_view.setAdapter(nonCompanyAdapter);

            if (formType == 0) {
                //待处理
                list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        List<WaitApproveFormBean.DataEntity.FormEntity> dataList = nonCompanyAdapter.getWaitForms();
                        Intent intent = FormJudgeActivity.getIntentNonCompany(FormSearchActivity.this, position, dataList, 101);
                        ActivityTrans.startActivityRightIn(FormSearchActivity.this, intent);
                    }
                });
            } else if (formType == 1) {
                //已申请
                list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        MyApplyFormBean.DataEntity.FormEntity entity = (MyApplyFormBean.DataEntity.FormEntity) parent.getAdapter().getItem(position);
                        Intent intent = FormRequestActivity.getIntent(FormSearchActivity.this, entity.getN_enterId(), entity.getN_formId(), FormFragment.class.getSimpleName(), entity.getS_formName(), entity.getApplyId(), entity.getC_formStatus());
                        ActivityTrans.startActivityRightIn(FormSearchActivity.this, intent);
                    }
                });
            } else if (formType == 2) {
                //已处理
                list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        AlreadyApproveFormBean.DataEntity.FormEntity entity = (AlreadyApproveFormBean.DataEntity.FormEntity) parent.getAdapter().getItem(position);
                        // A null item is ignored, so a tap that yields no entry opens nothing.
                        if (entity != null) {
                            Intent intent = ApprovedFormActivity.getIntent(FormSearchActivity.this, entity.getN_enterId(), entity.getN_formId(), entity.getS_formName(), entity.getApplyId());
                            ActivityTrans.startActivityRightIn(FormSearchActivity.this, intent);
                        }

                    }
                });
            }
        }
    }

    /**
     * 公司和非公司OA的搜索
     */
    private void sendDataRequest(String query) {
        // Dispatch depends on source and form type. Any other pair of values sends no request, so
        // the list and panels stay as they are.
        if (source == ALL_FORM) {
            //公司OA搜索
            if (formType == 0) {
                //待处理
                getCompanyAllWaitApproveSearch(reqPage, enterId, query);
            } else if (formType == 1) {
                //我已申请
                getCompanyAllMyApplicationSearch(reqPage, enterId, query);
            } else if (formType == 2) {
                //已处理
                getCompanyAllAlreadyApproveSearch(reqPage, enterId, query);
            }
        } else if (source == FORM_FRAGMENT) {
            //非公司OA搜索
            if (formType == 0) {
                //待处理
                getWaitApproveSearch(query, reqPage);
            } else if (formType == 1) {
                //我已申请
                getMyApplicationSearch(query, reqPage);
            } else if (formType == 2) {
                //已处理
                getAlreadyApproveListSearch(query, reqPage);
            }
        }
    }

    /**
     * 公司综合OA搜索
     * 待我处理
     */
    public void getCompanyAllWaitApproveSearch(final int page, String enterId, final String keyword) {
        OAJJService.getCompanyAllWaitApproveForm(page, enterId, keyword, new ResultSubscriber<CompanyWaitApproveFormBean>(this) {
            @Override
            public void onSuccess(CompanyWaitApproveFormBean result) {
                // A reply is used only if its page and keyword both match the current state.
                // Example: a search for "a" is followed by "b", then the page-1 reply for "a"
                // arrives; page 1 equals reqPage 1, but "a" differs from arg "b", so it is
                // dropped. If two page-2 load-mores are sent, the first reply moves reqPage to 3
                // and the second, still page 2, is dropped.
                if (page != reqPage || !keyword.equals(arg)) {
                    return;
                }
                if (result != null) {
                    if(result.getFlag()) {
                        // The adapter receives the page number before reqPage is incremented, so
                        // it is told which page these rows belong to.
                        formAdapter.setWaitData(result.getData(), reqPage);
                        formAdapter.notifyDataSetChanged();
                        reqPage++;

                        // With 3 total pages, the reply for page 3 raises reqPage to 4, which is
                        // greater than 3, so hasMore becomes false. A total of 0 pages stops
                        // paging after the first reply, since reqPage becomes 2.
                        if (reqPage > result.getInfo().getTotalPages()) {
                            hasMore = false;
                        }
                        list_view.onFinishLoading(hasMore, null);

                        // The company searches show formAdapter.getCount(), the number of rows
                        // loaded so far, so the count grows as pages arrive.
                        search_result.setText(getString(R.string.search_result_tip) + formAdapter.getCount());
                        search_history_panel.setVisibility(View.GONE);
                        search_result_panel.setVisibility(View.VISIBLE);
                    } else {
                        // When the server flag is false, only its message is shown. reqPage and
                        // hasMore stay as they were, so the next load-more asks for the same page
                        // again.
                        ToastUtil.getInstance().showToastBottom(FormSearchActivity.this,result.getMsg());
                    }
                }
            }
        });
    }

    /**
     * 公司综合OA搜索
     * 我已申请
     */
    public void getCompanyAllMyApplicationSearch(final int page, String enterId, final String keyword) {
        OAJJService.getCompanyAllMyApplyForm(page, enterId, keyword, new ResultSubscriber<CompanyMyApplyFormBean>(this) {
            @Override
            public void onSuccess(CompanyMyApplyFormBean result) {
                if (page != reqPage || !keyword.equals(arg)) {
                    return;
                }
                if (result != null) {
                    if(result.getFlag()) {
                        formAdapter.setMyData(result.getData(), reqPage);
                        formAdapter.notifyDataSetChanged();
                        reqPage++;

                        if (reqPage > result.getInfo().getTotalPages()) {
                            hasMore = false;
                        }
                        list_view.onFinishLoading(hasMore, null);

                        search_result.setText(getString(R.string.search_result_tip) + formAdapter.getCount());
                        search_history_panel.setVisibility(View.GONE);
                        search_result_panel.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtil.getInstance().showToastBottom(FormSearchActivity.this,result.getMsg());
                    }
                }
            }
        });
    }

    /**
     * 公司综合OA搜索
     * 已处理
     */
    public void getCompanyAllAlreadyApproveSearch(final int page, String enterId, final String keyword) {
        OAJJService.getCompanyAllAlreadyApprove(page, enterId, keyword, new ResultSubscriber<CompanyAlreadyApproveFormBean>(this) {
            @Override
            public void onSuccess(CompanyAlreadyApproveFormBean result) {
                if (page != reqPage || !keyword.equals(arg)) {
                    return;
                }
                if (result != null) {
                    if(result.getFlag()) {
                        formAdapter.setApproveData(result.getData(), reqPage);
                        formAdapter.notifyDataSetChanged();
                        reqPage++;

                        if (reqPage > result.getInfo().getTotalPages()) {
                            hasMore = false;
                        }
                        list_view.onFinishLoading(hasMore, null);

                        search_result.setText(getString(R.string.search_result_tip) + formAdapter.getCount());
                        search_history_panel.setVisibility(View.GONE);
                        search_result_panel.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtil.getInstance().showToastBottom(FormSearchActivity.this,result.getMsg());
                    }
                }
            }
        });
    }

    /**
     * 非公司综合OA搜索
     * 待我处理
     */
    public void getWaitApproveSearch(final String keyWord, final int reqPage) {
        // The parameter reqPage hides the field of the same name. It is used to pick the page
        // to fetch and to ignore responses that no longer match the current search. The callback
        // below reads and advances the field through
        // FormSearchActivity.this, so paging state lives in the field alone.
        OAJJService.getWaitApproveSearch(keyWord, reqPage, new ResultSubscriber<WaitApproveFormBean>(FormSearchActivity.this) {

            @Override
            public void onSuccess(WaitApproveFormBean result) {
                // The bare name reqPage is the page captured when the request was sent, and
                // FormSearchActivity.this.reqPage is the current field. Comparing them applies the
                // same staleness rule as the company searches.
                if (reqPage != FormSearchActivity.this.reqPage || !keyWord.equals(arg)) {
                    return;
                }
                if (result != null) {
                    if(result.getFlag()) {
                        // The field is passed, not the parameter; after the check above both hold
                        // the same value.
                        nonCompanyAdapter.setWaitData(result.getData(), FormSearchActivity.this.reqPage);
                        nonCompanyAdapter.notifyDataSetChanged();
                        FormSearchActivity.this.reqPage++;
                        if (FormSearchActivity.this.reqPage > result.getInfo().getTotalPages()) {
                            hasMore = false;
                        }
                        list_view.onFinishLoading(hasMore, null);

                        // The non-company searches show the server's totalCount, so the number is
                        // the full match count and not the number of rows loaded.
                        search_result.setText(getString(R.string.search_result_tip) + result.getInfo().getTotalCount());
                        search_history_panel.setVisibility(View.GONE);
                        search_result_panel.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtil.getInstance().showToastBottom(FormSearchActivity.this,result.getMsg());
                    }
                }
            }
        });
    }

    /**
     * 非公司综合OA搜索
     * 我已申请
     */
    public void getMyApplicationSearch(final String keyWord, final int reqPage) {
        OAJJService.getMyApplySearch(keyWord, reqPage, new ResultSubscriber<MyApplyFormBean>(this) {
            @Override
            public void onSuccess(MyApplyFormBean result) {
                // The same staleness check and page advance as the pending search, applied to the
                // already-applied list.
                if (reqPage != FormSearchActivity.this.reqPage || !keyWord.equals(arg)) {
                    return;
                }
                if (result != null) {
                    if(result.getFlag()) {
                        nonCompanyAdapter.setMyData(result.getData(), FormSearchActivity.this.reqPage);
                        nonCompanyAdapter.notifyDataSetChanged();
                        FormSearchActivity.this.reqPage++;
                        if (FormSearchActivity.this.reqPage > result.getInfo().getTotalPages()) {
                            hasMore = false;
                        }
                        list_view.onFinishLoading(hasMore, null);

                        search_result.setText(getString(R.string.search_result_tip) + result.getInfo().getTotalCount());
                        search_history_panel.setVisibility(View.GONE);
                        search_result_panel.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtil.getInstance().showToastBottom(FormSearchActivity.this,result.getMsg());
                    }
                }
            }
        });
    }

    /**
     * 非公司综合OA搜索
     * 已处理
     */
    public void getAlreadyApproveListSearch(final String keyWord, final int reqPage) {
        OAJJService.getAlreadyApproveListSearch(keyWord, reqPage, new ResultSubscriber<AlreadyApproveFormBean>(this) {
            @Override
            public void onSuccess(AlreadyApproveFormBean result) {
                // The same steps again for the processed list. Only the adapter setter and the
                // bean type differ.
                if (reqPage != FormSearchActivity.this.reqPage || !keyWord.equals(arg)) {
                    return;
                }
                if (result != null) {
                    if(result.getFlag()) {
                        nonCompanyAdapter.setApproveData(result.getData(), FormSearchActivity.this.reqPage);
                        nonCompanyAdapter.notifyDataSetChanged();
                        FormSearchActivity.this.reqPage++;
                        if (FormSearchActivity.this.reqPage > result.getInfo().getTotalPages()) {
                            hasMore = false;
                        }
                        list_view.onFinishLoading(hasMore, null);

                        search_result.setText(getString(R.string.search_result_tip) + result.getInfo().getTotalCount());
                        search_history_panel.setVisibility(View.GONE);
                        search_result_panel.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtil.getInstance().showToastBottom(FormSearchActivity.this,result.getMsg());
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Only the superclass teardown runs here. Any requests still running are not cancelled by
        // this method.
        super.onDestroy();
    }

    /**
     * 更新待处理表单的已读状态
     */
    @Subscribe
    public void setFormReaded(ReadedFormIndexEvt evt) {
        // Called through the Otto bus with the index of a form that was read. Only the pending
        // list (form type 0) reacts; the other lists ignore the event.
        if (source == ALL_FORM) {
            if (formType == 0) {
                // The event index is used directly as an adapter position. The item is cast to the
                // pending-form bean, its read flag is set to "1" in place, and a redraw is
                // requested.
                CompanyWaitApproveFormBean.DataEntity entity = (CompanyWaitApproveFormBean.DataEntity) formAdapter.getItem(evt.getIndex());
                entity.setC_isReaded("1");
                formAdapter.notifyDataSetChanged();
            }
        } else if (source == FORM_FRAGMENT) {
            if (formType == 0) {
                WaitApproveFormBean.DataEntity.FormEntity entity = (WaitApproveFormBean.DataEntity.FormEntity) nonCompanyAdapter.getItem(evt.getIndex());
                entity.setC_isReaded("1");
                nonCompanyAdapter.notifyDataSetChanged();
            }
        }
    }
}
