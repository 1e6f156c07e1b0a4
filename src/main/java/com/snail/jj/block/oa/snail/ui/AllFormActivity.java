/*
 * Shows one company's forms of a single kind in a paged list that loads more as the user scrolls:
 * pending approval, my applications or already approved, chosen by the form type in the launching
 * intent. onCreate calls initView, which reads the extras, wires the list and its click handler
 * for that kind, and creates the adapter; sendDataRequest then fetches the first page. Each
 * successful response hands its page to the shared adapter, advances reqPage and clears hasMore
 * once past the last page, which the load-more listener checks before asking again. A bus
 * subscription lets another screen mark a pending form as read by its index.
 */
package com.snail.jj.block.oa.snail.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.snail.http.api.server.OAJJService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.oa.snail.FormFragment;
import com.snail.jj.block.oa.snail.adapter.FormInformationAdapter;
import com.snail.jj.event.BusProvider;
import com.snail.jj.event.ReadedFormIndexEvt;
import com.snail.jj.net.product.bean.CompanyAlreadyApproveFormBean;
import com.snail.jj.net.product.bean.CompanyMyApplyFormBean;
import com.snail.jj.net.product.bean.CompanyWaitApproveFormBean;
import com.snail.jj.utils.ToastUtil;
import com.snail.jj.widget.LoadMoreListView;
import com.squareup.otto.Subscribe;

import java.util.List;

public class AllFormActivity extends Activity {

    private TextView back;
    private TextView company;
    private RelativeLayout search_bar;
    private TextView search_hint;
    private LoadMoreListView list_view;

    private TextView typeTextView;

    /**
     * Selects which of the three list kinds this screen shows: 0 pending approval, 1 my
     * applications, 2 already approved; any other value leaves the list with no data, no click
     * handler and no title text.
     */
    private int formType;
    private String enterId;
    private FormInformationAdapter formAdapter;

    /**
     * Next page to request, starting at 1; it is incremented only after a page is added, so a
     * response with a false flag leaves it unchanged and the next scroll asks for the same page
     * again.
     */
    private int reqPage = 1;

    /**
     * Becomes false once reqPage passes the server's total page count; nothing in this screen sets
     * it back to true.
     */
    private boolean hasMore = true;

    private static final String KEY_ENTER_NAME = "enter_name";

    /**
     * Builds the launch intent; the keys written here must match the ones initView reads, and
     * formType should be 0, 1 or 2.
     */
    public static Intent getIntent(Context context, int formType, String enterId, String enterName) {
        Intent intent = new Intent(context, AllFormActivity.class);
        intent.putExtra("key_form_type", formType);
        intent.putExtra("key_ent_id", enterId);
        intent.putExtra(KEY_ENTER_NAME, enterName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because window features can't be
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_all_form);
        // Registered here and unregistered in onDestroy, so setFormReaded receives
        // ReadedFormIndexEvt only while this activity is alive.
        BusProvider.getInstance().register(this);

        initView();
        // initView must run first, since it reads formType and enterId and creates formAdapter,
        // which the request and its callback use.
        sendDataRequest();

    }

    /**
     * Dispatches on formType to the matching fetch, always passing the current reqPage; it is
     * called once from onCreate and again from the load-more listener.
     */
    private void sendDataRequest() {
        if (formType == 0) {
            getCompanyAllWaitApprove(reqPage, enterId);

        } else if (formType == 1) {
            getCompanyAllMyApplication(reqPage, enterId);

        } else if (formType == 2) {
            getCompanyAllAlreadyApprove(reqPage, enterId);
        }
    }

    private void initView() {
        enterId = getIntent().getStringExtra("key_ent_id");
        formType = getIntent().getIntExtra("key_form_type", 0);
        String enterName = getIntent().getStringExtra(KEY_ENTER_NAME);

        back = (TextView) findViewById (R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                finish();
            }
        });
        typeTextView = (TextView) findViewById(R.id.type);

        company = (TextView) findViewById(R.id.company);
        company.setText(enterName);

        search_bar = (RelativeLayout) findViewById(R.id.search_bar);
        search_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the search screen for the same form type and company, passing 1000 through
                // as given.
                Intent intent = FormSearchActivity.getIntent(AllFormActivity.this, 1000, formType, enterId);
                startActivity(intent);
            }
        });

        search_hint = (TextView) findViewById(R.id.search_hint);

        list_view = (LoadMoreListView) findViewById(R.id.list_view);
        list_view.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMoreItems() {
                // Once the last page has loaded, further scrolling sends no request.
                if (hasMore) {
                    sendDataRequest();
                }
            }
        });

        if (formType == 0) {
            list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Pending forms pass the whole current list and the clicked position to
                    // FormJudgeActivity, unlike the other two types, which pass only the clicked
                    // item's fields.
                    List<CompanyWaitApproveFormBean.DataEntity> data = formAdapter.getWaitData();
                    Intent intent = FormJudgeActivity.getIntentCompany(AllFormActivity.this, position, data, 100);
                    ActivityTrans.startActivityRightIn(AllFormActivity.this, intent);
                }
            });

        } else if (formType == 1) {
            list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The cast relies on the adapter built with formType 1 returning
                    // CompanyMyApplyFormBean entries from getItem.
                    CompanyMyApplyFormBean.DataEntity data = (CompanyMyApplyFormBean.DataEntity) parent.getAdapter().getItem(position);
                    Intent intent = FormRequestActivity.getIntent(AllFormActivity.this, data.getN_enterId(), data
                            .getN_formId(), FormFragment.class.getSimpleName(), data.getS_formName(),
                            data.getApplyId(), data.getC_formStatus());
                    ActivityTrans.startActivityRightIn(AllFormActivity.this, intent);
                }
            });

        } else if (formType == 2) {
            list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The cast relies on the adapter built with formType 2 returning
                    // CompanyAlreadyApproveFormBean entries from getItem.
                    CompanyAlreadyApproveFormBean.DataEntity data = (CompanyAlreadyApproveFormBean.DataEntity)
                            parent.getAdapter().getItem(position);
                    Intent intent = ApprovedFormActivity.getIntent(AllFormActivity.this, data.getN_enterId(), data
                            .getN_formId(), data.getS_formName(),data.getApplyId());
                    ActivityTrans.startActivityRightIn(AllFormActivity.this, intent);
                }
            });
        }

        // The fetch callbacks and setFormReaded all write through this one adapter, so it must
        // exist before sendDataRequest runs.
        formAdapter = new FormInformationAdapter(this, formType);
        list_view.setAdapter(formAdapter);

        initSearchHint(formType);
    }

    /**
     * Sets the title and the search hint to the same string for the type; an unknown type leaves
     * both as the layout set them.
     */
    private void initSearchHint(int formType) {
        switch (formType) {
            case 0:
                typeTextView.setText(R.string.form_pending);
                search_hint.setText(R.string.form_pending);
                break;
            case 1:
                typeTextView.setText(R.string.form_mine);
                search_hint.setText(R.string.form_mine);
                break;
            case 2:
                typeTextView.setText(R.string.form_approved);
                search_hint.setText(R.string.form_approved);
                break;
        }
    }

    /**
     * The parameters go to the request, while the callback reads and advances the field
     * this.reqPage; sendDataRequest passes that field, so both refer to the same page.
     */
    public void getCompanyAllWaitApprove(int reqPage, String enterId) {
        OAJJService.getCompanyAllWaitApproveForm(reqPage, enterId, null, new ResultSubscriber<CompanyWaitApproveFormBean>(this) {
            @Override
            public void onSuccess (CompanyWaitApproveFormBean model) {
                // A null model or a false flag leaves reqPage and hasMore untouched; only a false
                // flag shows the server message as a toast.
                if (null != model) {
                    if (model.getFlag()) {
                        // The adapter receives the page number of this data, read before the
                        // increment below.
                        formAdapter.setWaitData(model.getData(), AllFormActivity.this.reqPage);
                        formAdapter.notifyDataSetChanged();
                        ++AllFormActivity.this.reqPage;
                        // Example: with totalPages 3, loading page 3 makes reqPage 4, and since 4
                        // > 3 hasMore turns false; with totalPages 0 the first page already ends
                        // paging.
                        if (AllFormActivity.this.reqPage > model.getInfo().getTotalPages()) {
                            hasMore = false;
                        }
                        // Tells the list the load finished and whether more can be loaded, using
                        // hasMore as just updated.
                        list_view.onFinishLoading(hasMore, null);

                    } else {
                        ToastUtil.getInstance().showToastBottom(AllFormActivity.this, model.getMsg());
                    }
                }
            }
        });
    }

    /**
     * Same paging flow as getCompanyAllWaitApprove, but stores the page through setMyData for the
     * my-applications list.
     */
    public void getCompanyAllMyApplication(int reqPage, String enterId) {
        OAJJService.getCompanyAllMyApplyForm(reqPage, enterId, null, new ResultSubscriber<CompanyMyApplyFormBean>(this) {
            @Override
            public void onSuccess (CompanyMyApplyFormBean model) {
                if (null != model) {
                    if (model.getFlag()) {
                        formAdapter.setMyData(model.getData(), AllFormActivity.this.reqPage);
                        formAdapter.notifyDataSetChanged();
                        ++AllFormActivity.this.reqPage;
                        if (AllFormActivity.this.reqPage > model.getInfo().getTotalPages()) {
                            hasMore = false;
                        }
                        list_view.onFinishLoading(hasMore, null);

                    } else {
                        ToastUtil.getInstance().showToastBottom(AllFormActivity.this, model.getMsg());
                    }
                }
            }
        });
    }

    /**
     * Same paging flow as getCompanyAllWaitApprove, but stores the page through setApproveData for
     * the already-approved list.
     */
    public void getCompanyAllAlreadyApprove(int reqPage, String enterId) {
        OAJJService.getCompanyAllAlreadyApprove(reqPage, enterId, null, new ResultSubscriber<CompanyAlreadyApproveFormBean>(this) {
            @Override
            public void onSuccess (CompanyAlreadyApproveFormBean model) {
                if (null != model) {
                    if (model.getFlag()) {
                        formAdapter.setApproveData(model.getData(), AllFormActivity.this.reqPage);
                        formAdapter.notifyDataSetChanged();
                        ++AllFormActivity.this.reqPage;
                        if (AllFormActivity.this.reqPage > model.getInfo().getTotalPages()) {
                            hasMore = false;
                        }
                        list_view.onFinishLoading(hasMore, null);

                    } else {
                        ToastUtil.getInstance().showToastBottom(AllFormActivity.this, model.getMsg());
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops the bus from delivering events to this
        // activity once it is being destroyed.
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void setFormReaded(ReadedFormIndexEvt evt) {
        // Only pending forms carry a read marker here; for other types the event is ignored.
        // evt.getIndex() is used as a position in the adapter, so it must fall within the items
        // loaded so far.
        if (formType == 0) {
            CompanyWaitApproveFormBean.DataEntity data = (CompanyWaitApproveFormBean.DataEntity) formAdapter.getItem(evt.getIndex());
            // The entry is marked read with the string "1", and the refresh below redraws the row.
            data.setC_isReaded("1");
            formAdapter.notifyDataSetChanged();
        }
    }

}
