package com.snail.jj.block.oa.snail.ui.form.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.oa.snail.bean.Form;
import com.snail.jj.block.oa.snail.bean.FormInfo;
import com.snail.jj.block.oa.snail.ui.form.MergeFormSearchDialog;
import com.snail.jj.block.oa.snail.ui.form.MultiFormBean;
import com.snail.jj.block.oa.snail.ui.form.adapter.MultiFormAdapter;
import com.snail.jj.block.oa.snail.ui.form.contract.MultiSnailFormContract;
import com.snail.jj.block.oa.snail.ui.form.presenter.MultiSnailFormPresenter;
import com.snail.jj.event.BusProvider;
import com.snail.jj.event.FormInfoEvent;
import com.snail.jj.event.FormPageEvent;
import com.snail.jj.event.FormTabClickEvent;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.NetUtil;
import com.snail.jj.utils.OfficeFormUnCheckCountCache;
import com.snail.jj.utils.ToastUtil;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * One form list per tab type. Instances register on the bus from onCreate until onDestroy, and
 * each receives every form event, whatever its own type.
 */
public class MultiSnailFormFragment extends Fragment implements MultiSnailFormContract.View {
    private static final String TAG = "MultiSnailFormFragment";

    private MultiSnailFormPresenter presenter;

    private View fragmentView;
    private PullToRefreshListView mPullRefreshListView;
    private MultiFormAdapter adapter;
    private int type = 0;

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starting the pull-to-refresh from code fires the onRefresh listener, which asks the
     * presenter for forms. The null check makes a post that is still pending after onDestroy do
     * nothing.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (presenter != null) {
                mPullRefreshListView.setRefreshing();
            }
        }
    };

    /**
     * Type goes into the arguments so that onAttach can read it back, including after the fragment
     * is recreated.
     */
    public static Fragment newInstance(int type) {
        MultiSnailFormFragment fragment = new MultiSnailFormFragment();
        Bundle extra = new Bundle();
        extra.putInt("type", type);
        fragment.setArguments(extra);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // Logged before the arguments are read, so this shows the field's current value (0 on a
        // first attach).
        Logger.i(TAG, "onAttach type = " + type);
        super.onAttach(context);
        type = getArguments().getInt("type", 0);
        // Presenter is reused across re-attaches and only rebuilt after onDestroy has cleared it.
        if (presenter == null) {
            presenter = new MultiSnailFormPresenter();
        }
        presenter.attachView(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached and returned on later calls, so the listeners and adapter
        // are set up only once per fragment instance.
        if (fragmentView == null) {
            fragmentView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_multi_snail_form, null);
            fragmentView.findViewById(R.id.view_search).setVisibility(View.VISIBLE);
            View searchBar = fragmentView.findViewById(R.id.search_bar);
            // Type 1 searches by form number, so it gets a different search hint.
            if (type == 1) {
                TextView tv_search = fragmentView.findViewById(R.id.tv_search);
                tv_search.setText(MyApplication.getInstance().getString(R.string.search_form_num));
            }
            searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MergeFormSearchDialog(type).show(getChildFragmentManager(), "");
                }
            });
            mPullRefreshListView = (PullToRefreshListView) fragmentView.findViewById(R.id.form_list_view);
            adapter = new MultiFormAdapter(getContext());
            mPullRefreshListView.setAdapter(adapter);

            mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    //下拉刷新业务代码
                    //当前线程为主线程
                    if (getActivity() == null) {
                        return;
                    }

                    String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);
                    // 更新时间
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    presenter.refreshForms();
                    // Refresh is still requested when offline; the toast only informs the user.
                    if (!NetUtil.isNetworkAvailable(getContext())) {
                        ToastUtil.getInstance().showToastBottom(getContext(), R.string.network_error);
                    }
                }
            });
        }

        // Only type 0 loads on each view creation; other types wait for a pull or a tab event.
        if (type == 0) {
            updateFormData();
        }

        return fragmentView;
    }

    @Override
    public int getType() {
        return type;
    }

    /**
     * Debounce: several calls within 200 ms collapse into a single refresh.
     */
    public void updateFormData() {
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 200);
    }

    @Override
    public void onDestroy() {
        Logger.i(TAG, "onDestroy type = " + type);
        super.onDestroy();
        handler.removeCallbacks(runnable);
        presenter.detachView();
        presenter = null;
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void getMergeForms(FormInfoEvent event) {
        // Local type is the event's type and shadows the field; this.type is the fragment's own.
        int type = event.type;
        FormInfo formInfo = event.formInfo;

        int count  = 0;
        // Every instance stores the unread total from type-0 events, not only the type-0 fragment.
        if (type == 0) {
            // 处理更新，小红点的数据
            if (formInfo != null) {
                List<MultiFormBean> forms = formInfo.getData();
                // An event with a null data list ends here, before the refresh is completed or the
                // adapter is updated.
                if (forms == null) {
                    return;
                }
                for (MultiFormBean formBean : forms) {
                    // Example: beans with unread counts 2, 0 and 5 cache a total of 7.
                    count += formBean.getUnreadCount();
                }
                // 缓存未读到OfficeFormUnCheck
                OfficeFormUnCheckCountCache.setFormUnReadCount(count);
            }
        }

        if (this.type != type) {
            return;
        }

        // Refresh is completed even when formInfo is null; the adapter then keeps its old data.
        mPullRefreshListView.onRefreshComplete();
        if (formInfo != null) {
            List<MultiFormBean> forms = formInfo.getData();
            adapter.setData(forms);
        }
    }

    // 续拉单条的mergeForms事件
    @Subscribe
    public void onFormPageEvent(FormPageEvent event) {
        int type = event.type;
        if (this.type != type) {
            return;
        }

        mPullRefreshListView.onRefreshComplete();
        String entId = event.entId;
        List<Form> forms = event.forms;
        // Appends to the existing list for entId rather than replacing it.
        adapter.getAdapterByEntId(entId).addData(forms);
    }

    @Subscribe
    public void onFormTabClickEvent(FormTabClickEvent event) {
        // Tab clicks refresh only the type-0 list, and only while it is resumed.
        if (type == 0 && isResumed()) {
            updateFormData();
        }
    }

}
