/*
 * Shows each enterprise's micro-apps in a pull-to-refresh list. getAllApp fetches them from the
 * server when the view is created, on a pull, and when the fragment becomes visible with no data
 * loaded. A response with code 0 goes to operateData, which sorts on an IO thread, stores the
 * result in allAppBean, then hands the enterprise list to EnterAdapter on the main thread. Sorting
 * orders enterprises with ComComparator and each enterprise's apps by locally stored usage
 * frequency, seeding zero counts in the database for apps it has not seen.
 */
package com.snail.jj.block.oa.snail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.snail.http.api.server.MgrService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.R;
import com.snail.jj.block.chat.helper.ComComparator;
import com.snail.jj.block.oa.snail.adapter.EnterAdapter;
import com.snail.jj.db.app.AppFrequencyBean;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.event.BusProvider;
import com.snail.jj.net.product.bean.AllAppBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Description：外部OA(微应用)Fragment
 */

public class ForeignOAFragment extends Fragment {
    private PullToRefreshListView appListView;
    private ListView contentListView;
    private EnterAdapter adapter;
    /**
     * Last sorted response. It stays null until operateData first finishes, and setUserVisibleHint
     * uses that null to decide whether to load.
     */
    private AllAppBean allAppBean;

    public static ForeignOAFragment newInstance() {
        return new ForeignOAFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the event bus here and unregistered in onDestroy.
        BusProvider.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getContext()).inflate(R.layout.fragment_foreign_oa, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        adapter = new EnterAdapter(getActivity());
        appListView = view.findViewById(R.id.appListView);
        contentListView = appListView.getRefreshableView();
        contentListView.setAdapter(adapter);
        appListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getAllApp();
            }
        });
        // Shows the refresh indicator and starts the request directly. onCompleted and the
        // sorted-data step both call onRefreshComplete to hide it.
        appListView.setRefreshing();
        getAllApp();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only when the fragment becomes visible and no response has been stored yet.
        if (isVisibleToUser && allAppBean == null) {
            getAllApp();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    private void getAllApp() {
        MgrService.getAllApp(new ResultSubscriber<AllAppBean>(getContext()) {

            @Override
            public void onSuccess(AllAppBean allAppBean) {
                // A null response or a non-zero code is ignored, so the list keeps whatever it
                // showed before.
                if (allAppBean != null && allAppBean.getCode() == 0) {
                    //获取微应用之后进行数据处理
                    operateData(allAppBean);
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // Stops the indicator once the request ends, whatever the response code.
                appListView.onRefreshComplete();
            }
        });

    }

    private void operateData(AllAppBean allAppBean) {
        // The map step does the sorting and database work on the IO thread. It returns null
        // because its String value is never used; it only triggers the main-thread step.
        // allAppBean is assigned on the IO thread and read in subscribe on the main thread.
        Observable.just(allAppBean).map(new Func1<AllAppBean, String>() {
            @Override
            public String call(AllAppBean allAppBean) {
                sortAllApp(allAppBean);
                ForeignOAFragment.this.allAppBean = allAppBean;
                return null;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        adapter.setEnters(ForeignOAFragment.this.allAppBean.getEntApps());
                        adapter.notifyDataSetChanged();
                        appListView.onRefreshComplete();
                    }
                });
    }

    //微应用排序
    private void sortAllApp(AllAppBean apps) {
        // A null response is left untouched.
        if (apps == null) {
            return;
        }

        //先对企业进行排序
        Collections.sort(apps.getEntApps(), new ComComparator());

        //获取所有的使用频率
        Map<String, Map<String, Integer>> allFreKsy = MySqlFactory.getInstance()
                .getThirdAppDbManager()
                .getAllFreKsys();

        //设置使用频率
        ArrayList<AppFrequencyBean> beanList = new ArrayList<>();
        for (AllAppBean.EntEntity entity : apps.getEntApps()) {
            if (entity == null) continue;
            for (AllAppBean.EntEntity.AppsEntity app : entity.getApps()) {
                if (app == null) continue;
                // Apps with a stored count take it. The others get 0 and are queued as new rows.
                // For example, in enterprise E1, app A with a stored 4 gets 4, while app B with no
                // entry gets 0 and adds AppFrequencyBean(E1, B, 0) to beanList.
                if (allFreKsy.containsKey(entity.getEntId()) &&
                        allFreKsy.get(entity.getEntId()).containsKey(app.getSAppId())) {
                    app.setFrequency(allFreKsy.get(entity.getEntId()).get(app.getSAppId()));
                } else {
                    app.setFrequency(0);
                    beanList.add(new AppFrequencyBean(entity.getEntId(), app.getSAppId(), 0));
                }
            }
        }
        // All missing rows are written in one call after the loop, before the per-enterprise sort.
        MySqlFactory.getInstance().getThirdAppDbManager().initAllData(beanList);

        //对每个企业下的app进行排序
        for (AllAppBean.EntEntity entity : apps.getEntApps()) {
            if (entity == null) continue;
            // Sorts in descending order because fre2 is compared to fre1, so counts 4, 0, 7 become
            // 7, 4, 0. Collections.sort is stable, so apps with equal counts keep their earlier
            // order. A null app compares as equal to anything.
            Collections.sort(entity.getApps(), new Comparator<AllAppBean.EntEntity.AppsEntity>() {
                @Override
                public int compare(AllAppBean.EntEntity.AppsEntity o1, AllAppBean.EntEntity.AppsEntity o2) {
                    if (o1 == null || o2 == null) return 0;
                    Integer fre1 = new Integer(o1.getFrequency());
                    Integer fre2 = new Integer(o2.getFrequency());
                    return fre2.compareTo(fre1);
                }
            });
        }
    }

}
