package com.snail.jj.block.oa.snail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.snail.http.api.server.OAService;
import com.snail.http.base.ResultStringSubscriber;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.oa.snail.adapter.FormListViewAdapter;
import com.snail.jj.block.oa.snail.bean.Form;
import com.snail.jj.block.oa.snail.ui.form.FormManager;
import com.snail.jj.block.oa.snail.ui.form.FormSearchDialog;
import com.snail.jj.block.personal.SwitchLanguageUtil;
import com.snail.jj.event.BusProvider;
import com.snail.jj.event.FormTabClickEvent;
import com.snail.jj.utils.NetUtil;
import com.snail.jj.utils.OfficeFormUnCheckCountCache;
import com.snail.jj.utils.ToastUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Paged form list for one type. Pages of mPageSize rows are appended through the footer, and
 * pulling down reloads from page 1.
 */
public class SnailFormFragment extends Fragment {
    private List<Form> mEntities = new ArrayList<>();
    private PullToRefreshListView mPullRefreshListView;
    private ListView mListView;
    private FormListViewAdapter mAdapter;
    private RelativeLayout mListFooter;
    private ProgressBar mFooterProgress;
    private TextView mFooterText;

    private int type;

    private int mTotal;
    private int mPageSize = 10;
    /**
     * Page numbers start at 1, and page 1 replaces the list instead of appending to it.
     */
    private int mPageIndex = 1;

    private int mUnreadTotal;//最新提交的单据未读的数量(审批中)

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        type = this.getArguments().getInt("type", 0);

        mAdapter = new FormListViewAdapter(getContext(), mEntities, type);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the footer again on return when more rows remain on the server.
        if (mEntities.size() < mTotal) {
            if (mListFooter != null)
                mListFooter.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending delayed refresh so it cannot run after destroy.
        mHandler.removeCallbacks(mRunnable);
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BusProvider.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.fragment_snail_form, null);

        view.findViewById(R.id.view_search).setVisibility(View.VISIBLE);

        View searchBar = view.findViewById(R.id.search_bar);
        if(type == 1){
            TextView search = view.findViewById(R.id.tv_search);
            search.setText(MyApplication.getInstance().getString(R.string.search_form_num));
        }
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FormSearchDialog dialog = new FormSearchDialog(type);
                dialog.show(getChildFragmentManager(), "");
            }
        });

        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list_view);
        mListFooter = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.footer_progress, null);
        mFooterProgress = (ProgressBar) mListFooter.findViewById(R.id.form_footer_progress);
        mFooterText = (TextView) mListFooter.findViewById(R.id.form_footer_text);

        mListView = mPullRefreshListView.getRefreshableView();

        mListFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With mPageIndex above 1, the results are appended to the current rows.
                mPageIndex++;
                getForms();
            }
        });
        // The footer is added before setAdapter, which older ListView versions require.
        mListView.addFooterView(mListFooter);
        mListView.setAdapter(mAdapter);

        // Only pulling down is allowed. Further pages load through the footer click.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                String label = DateUtils.formatDateTime(getContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                mPageIndex = 1;
                getForms();
            }
        });

        // Only the type 0 list loads as soon as its view is built. The others wait for a pull, a
        // search or an event.
        if (type == 0) {
            updateFormData();
        }

        return view;
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                mPullRefreshListView.setRefreshing();
            }
        }
    };

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPullRefreshListView != null) {
                mPullRefreshListView.setRefreshing();
            }
        }
    };

    /*从第一页重新加载，稍作延迟后触发下拉刷新*/

    public void updateFormData() {
        mPageIndex = 1;
        // Removing the pending runnable first collapses repeated calls within 200 ms into a single
        // refresh.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 200);
    }

    private void getForms() {
        // Without a network a toast is shown, but the request is still sent.
        if (!NetUtil.isNetworkAvailable(getContext())) {
            ToastUtil.getInstance().showToastBottom(getContext(), R.string.network_error);
        }

        OAService.getFormsByEntId(FormManager.getInstance().getHostByEntId(null), type, mPageIndex, mPageSize, null,
                SwitchLanguageUtil.getInstance().getLocaleLanguage(), true,
                new ResultStringSubscriber(getContext()) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Footer views are null until onCreateView has run, so no UI is touched
                        // before that.
                        if (mFooterProgress == null) return;

                        mFooterText.setVisibility(View.GONE);
                        // The footer spinner appears only for later pages. Page 1 uses the pull
                        // indicator instead.
                        if (mPageIndex != 1) {
                            mFooterProgress.setVisibility(View.VISIBLE);
                        }

                        if (mEntities.size() == 0) {
                            mListFooter.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onSuccess(String json) {
                        // If parsing throws, the map stays empty. entities is then null and mTotal
                        // becomes 0, so the footer shows "no data" while the rows already loaded
                        // stay.
                        Map<String, Object> map = new HashMap<>();
                        try {
                            map = FormManager.parseFormJson(type, json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        List<Form> entities = (List<Form>) map.get("entities");
                        // The cast requires "count" to be stored as an Integer.
                        mTotal = map.get("count") != null ? (int) map.get("count") : 0;
                        // The unread count is taken only from page 1 of type 0. Later pages keep
                        // that value.
                        if (mPageIndex == 1) {
                            if (type == 0) {
                                mUnreadTotal = map.get("unreadCount") != null ? (int) map.get("unreadCount") : 0;
                            }
                        }

                        if (entities != null) {

                            // With page size 10 and a total of 25, pages 1 to 3 leave 10, 20 and
                            // then 25 rows.
                            if (mPageIndex <= 1) {

                                mEntities.clear();
                                mEntities.addAll(entities);

                            } else {
                                mEntities.addAll(entities);

                            }

                        }

                        // When the total is zero or less, the footer becomes a non-clickable "no
                        // data" label.
                        if (mTotal <= 0) {
                            mListFooter.setVisibility(View.VISIBLE);
                            mListFooter.setClickable(false);
                            mFooterProgress.setVisibility(View.GONE);
                            mFooterText.setVisibility(View.VISIBLE);
                            // Skipped once detached, when getContext() would be null.
                            if (getActivity() != null) {
                                mFooterText.setText(getContext().getString(R.string.footer_no_data));
                            }
                        } else {
                            mListFooter.setClickable(true);
                            mFooterProgress.setVisibility(View.GONE);
                            mFooterText.setVisibility(View.VISIBLE);
                            // The footer hides once every row is loaded, for example 25 of 25.
                            mListFooter.setVisibility(mEntities.size() < mTotal ? View.VISIBLE : View.GONE);
                        }
                        if (type == 0) {
                            OfficeFormUnCheckCountCache.setFormUnReadCount(mUnreadTotal);
                        }

                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // A null footer means the view was never created, so there is no list to
                        // stop refreshing.
                        if (mListFooter == null) return;
                        mPullRefreshListView.onRefreshComplete();
                    }
                });

    }


    @Subscribe
    public void onFormTabClickEvent(FormTabClickEvent event) {

        if (type == 0) {
            /*我的表单处理待办逻辑，点击切换到表单tab时判断我的表单是被选择状态，且表单界面被用户是可见的，就刷新*/
            if (isResumed()) {
                updateFormData();
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
