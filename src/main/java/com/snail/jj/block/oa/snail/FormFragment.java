/*
 * Shows one of three form lists in a pull-to-refresh list, picked by the integer "type" argument:
 * 0 calls getWaitApprove, 1 calls getMyApplication and 2 calls getAlreadyApproveList. A pull, a
 * matching DataRefreshEvt or the first load all go through sendDataRequest. Its service callback
 * fills the shared NewFormAdapter, toggles the no-data hint and ends the refresh. Tapping a row
 * opens a detail screen chosen by type. The fragment stays on the event bus from onCreate to
 * onDestroy, so bus events can patch rows in place.
 */
package com.snail.jj.block.oa.snail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.snail.http.api.server.OAJJService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.oa.snail.adapter.NewFormAdapter;
import com.snail.jj.block.oa.snail.ui.ApprovedFormActivity;
import com.snail.jj.block.oa.snail.ui.FormJudgeActivity;
import com.snail.jj.block.oa.snail.ui.FormRequestActivity;
import com.snail.jj.block.oa.snail.ui.FormSearchActivity;
import com.snail.jj.event.BusProvider;
import com.snail.jj.event.DataRefreshEvt;
import com.snail.jj.event.DraftFormEvt;
import com.snail.jj.event.FormUnreadCountEvt;
import com.snail.jj.event.ReadedFormIndexEvt;
import com.snail.jj.net.product.bean.AlreadyApproveFormBean;
import com.snail.jj.net.product.bean.MyApplyFormBean;
import com.snail.jj.net.product.bean.WaitApproveFormBean;
import com.snail.jj.utils.ToastUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class FormFragment extends Fragment {
    /**
     * Selects which list this instance shows: 0, 1 or 2, read from the arguments in onAttach; any
     * other value loads nothing and sets no row click handler.
     */
    private int type;
    //viewpager中是否可点击
    private boolean clickable = true;
    /**
     * Set at the end of onCreateView, so setUserVisibleHint only starts a refresh once
     * pullRefreshListView exists.
     */
    private boolean isCreated = false;
    /**
     * True until the first load has been started, by onActivityCreated for type 0 or by
     * setUserVisibleHint otherwise; clearing it in either place keeps the other from loading a
     * second time.
     */
    private boolean isFirst = true;

    private PullToRefreshListView pullRefreshListView;
    private NewFormAdapter mAdapter;
    /**
     * Passed to the adapter in onAttach; this class does not touch it again.
     */
    private List mEntities = new ArrayList();
    /**
     * Held from onAttach to onDetach and used by onCreateView to inflate the layout.
     */
    private Activity mActivity;
    private ListView mListView;
    private View no_data_hint;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // getArguments() must be non-null before attach; without a "type" key the fragment acts as
        // the type 0 list.
        type = this.getArguments().getInt("type", 0);

        // The adapter is built here, before onCreateView sets it on the list, and gets the same
        // type value.
        mAdapter = new NewFormAdapter(mActivity, mEntities, type, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Picks the service call for this type; each callback refills mAdapter and ends the
     * pull-to-refresh indicator in onCompleted.
     */
    private void sendDataRequest() {
        if (type == 0) {
            getWaitApprove();
        } else if (type == 1) {

            getMyApplication();
        } else if (type == 2) {
            getAlreadyApproveList();
        }
    }

    private void pullToRefresh() {
        if (pullRefreshListView != null) {
            // Puts the list into its refreshing state; this is the first-load path for types other
            // than 0.
            pullRefreshListView.setRefreshing();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The view must exist and the first load happens only once; for example, swiping to a type
        // 1 tab after creation starts a refresh and clears isFirst, so swiping back later does
        // nothing here.
        if (isVisibleToUser && isCreated && isFirst) {
            pullToRefresh();
            isFirst = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(mActivity).inflate(
                R.layout.fragment_form, null);
        pullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list_view);

        // The adapter and click listeners go on the inner ListView from getRefreshableView, not on
        // the pull-to-refresh wrapper.
        mListView = pullRefreshListView.getRefreshableView();

        mListView.setAdapter(mAdapter);

        pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Every pull reloads the full list for this type.
                sendDataRequest();
            }
        });

        // Each type opens a different screen; a type outside 0 to 2 leaves rows unclickable.
        if (type == 0) {
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // clickable is cleared while the screen is being started and set back right
                    // after, all within this click call.
                    if (clickable) {
                        clickable = false;
                        List<WaitApproveFormBean.DataEntity.FormEntity> forms = mAdapter.getWaitForms();
                        // Passes the whole wait list with i - 1 as the chosen index; list
                        // positions sit one above adapter indexes, so tapping position 1 selects
                        // forms.get(0).
                        Intent intent = FormJudgeActivity.getIntentNonCompany(getActivity(), i - 1, forms, 101);
                        ActivityTrans.startActivityRightIn(getActivity(), intent);
                        clickable = true;
                    }
                }
            });
        } else if (type == 1) {
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (clickable) {
                        clickable = false;
                        // position - 1 turns the list position into the adapter index, the same
                        // offset the type 0 handler uses.
                        MyApplyFormBean.DataEntity.FormEntity form = (MyApplyFormBean.DataEntity.FormEntity) mAdapter.getItem(position - 1);
                        Intent intent = FormRequestActivity.getIntent(getActivity(), form.getN_enterId(), form.getN_formId(), FormFragment.class.getSimpleName(), form.getS_formName(), form.getApplyId(), form.getC_formStatus());
                        ActivityTrans.startActivityRightIn(getActivity(), intent);
                        clickable = true;
                    }
                }
            });

        } else if (type == 2) {
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (clickable) {
                        clickable = false;
                        AlreadyApproveFormBean.DataEntity.FormEntity form = (AlreadyApproveFormBean.DataEntity.FormEntity) mAdapter.getItem(position - 1);
                        // Unlike type 1, no form status or source class name is passed for these
                        // rows.
                        Intent intent = ApprovedFormActivity.getIntent(getActivity(), form.getN_enterId(), form.getN_formId(), form.getS_formName(), form.getApplyId());
                        ActivityTrans.startActivityRightIn(getActivity(), intent);
                        clickable = true;
                    }
                }
            });
        }

        no_data_hint = view.findViewById(R.id.no_data_hint);

        view.findViewById(R.id.search_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this list's type to the search screen along with the other fixed
                // arguments.
                Intent intent = FormSearchActivity.getIntent(getActivity(), 2000, type, "");
                ActivityTrans.startActivityRightIn(getActivity(), intent);
            }
        });
        isCreated = true;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Type 0 loads here directly without waiting for a visibility hint; the other types wait
        // for setUserVisibleHint.
        if (type == 0 && isFirst) {
            sendDataRequest();
            isFirst = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate, so bus events stop reaching this fragment once it is
        // destroyed.
        BusProvider.getInstance().unregister(this);
    }

    private void showDataPanel() {
        // Only the hint's visibility changes; the list view itself is not hidden in either case.
        no_data_hint.setVisibility(View.GONE);
    }

    private void showNoDataPanel() {
        no_data_hint.setVisibility(View.VISIBLE);
    }

    /**
     * With flag true, the adapter gets the wait data, the hint follows its count and the
     * response's need-check count is posted as a FormUnreadCountEvt; with flag false, the response
     * message is shown as a toast. A null bean is ignored.
     */
    public void getWaitApprove() {
        OAJJService.getWaitApprove(new ResultSubscriber<WaitApproveFormBean>(getContext()) {
            @Override
            public void onSuccess(WaitApproveFormBean bean) {
                if (bean == null) return;

                if (bean.getFlag()) {
                    mAdapter.setWaitData(bean.getData());
                    mAdapter.notifyDataSetChanged();
                    if (mAdapter.getCount() != 0) {
                        showDataPanel();
                    } else {
                        showNoDataPanel();
                    }

                    pullRefreshListView.onRefreshComplete();
                    BusProvider.getInstance().post(new FormUnreadCountEvt(bean.getNeedCheckCount()));
                } else {
                    ToastUtil.getInstance().showToastBottom(getContext(), bean.getMsg());
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // Ending the refresh here also covers the null-bean and flag-false paths, which
                // return without touching the indicator.
                pullRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * Same flow as getWaitApprove, but fills the adapter through setMyData and posts no unread
     * count.
     */
    public void getMyApplication() {
        OAJJService.getMyApply(new ResultSubscriber<MyApplyFormBean>(getContext()) {
            @Override
            public void onSuccess(MyApplyFormBean bean) {
                if (bean == null) return;

                if (bean.getFlag()) {
                    mAdapter.setMyData(bean.getData());
                    mAdapter.notifyDataSetChanged();
                    if (mAdapter.getCount() != 0) {
                        showDataPanel();
                    } else {
                        showNoDataPanel();
                    }
                } else {
                    ToastUtil.getInstance().showToastBottom(getContext(), bean.getMsg());
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                pullRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * Same flow again, filling the adapter through setApproveData.
     */
    public void getAlreadyApproveList() {
        OAJJService.getAlreadyApproveList(new ResultSubscriber<AlreadyApproveFormBean>(getContext()) {
            @Override
            public void onSuccess(AlreadyApproveFormBean bean) {
                if (bean == null) return;

                if (bean.getFlag()) {
                    mAdapter.setApproveData(bean.getData());
                    mAdapter.notifyDataSetChanged();

                    if (mAdapter.getCount() != 0) {
                        showDataPanel();
                    } else {
                        showNoDataPanel();
                    }
                } else {
                    ToastUtil.getInstance().showToastBottom(getContext(), bean.getMsg());
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                pullRefreshListView.onRefreshComplete();
            }
        });
    }

    //    按form id 更新草稿状态
    @Subscribe
    public void setFormDraft(DraftFormEvt event) {
        // Only the type 1 list holds MyApply rows; the row found by form id gets status "6" and
        // the list is redrawn.
        if (type == 1) {
            MyApplyFormBean.DataEntity.FormEntity form = (MyApplyFormBean.DataEntity.FormEntity) mAdapter.getItemByFormId(event.getFormId());
            form.setC_formStatus("6");
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void setFormReaded(ReadedFormIndexEvt event) {
        // The event index is used as the adapter index as is; the bounds check skips indexes past
        // the current list, e.g. index 5 on a list of 5 rows.
        if (type == 0 && event.getIndex() < mAdapter.getCount()) {
            WaitApproveFormBean.DataEntity.FormEntity form = (WaitApproveFormBean.DataEntity.FormEntity) mAdapter.getItem(event.getIndex());
            form.setC_isReaded("1");

            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void refreshData(DataRefreshEvt event) {
        // Every fragment receives each refresh event, but only the one whose type equals the
        // event's type reloads.
        if (type == event.getType()) {
            sendDataRequest();
        }
    }
}
