/*
 * Lists commonly used form kinds that an enterprise user can apply with. It opens either the full
 * form list or an application screen for the tapped kind. getCommonFormKinds reads cached kinds
 * from CommonFormKindDB on an IO thread. If none are cached, getCommonForms fetches them from the
 * current enterprise's host with the user's token, shows them, and writes them to the database on
 * a background thread, so later openings can use the cache. mEntities is shared with the adapter
 * and refilled in place.
 */
package com.snail.jj.block.oa.snail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.snail.http.api.server.OAService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.R;
import com.snail.jj.block.oa.snail.adapter.FormApplyFragmentListViewAdapter;
import com.snail.jj.block.oa.snail.bean.FormKind;
import com.snail.jj.block.oa.snail.ui.FormApplyActivity;
import com.snail.jj.block.oa.snail.ui.FormListActivity;
import com.snail.jj.block.oa.snail.ui.form.FormManager;
import com.snail.jj.db.cache.EntCache;
import com.snail.jj.db.form.CommonFormKindDB;
import com.snail.jj.db.organi.test.EntsBean;
import com.snail.jj.utils.SpUserUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Description：申请审批Fragment
 */

public class FormApplyFragment extends Fragment {
    private Activity mActivity;
    private RelativeLayout mFormApplyLayout;
    private ListView mListView;
    private Button mAllFormBtn;
    /**
     * The same instance is given to the adapter, so it is refilled with clear and addAll, never
     * replaced.
     */
    private List<FormKind> mEntities = new ArrayList<>();
    private FormApplyFragmentListViewAdapter mAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for building intents and opening CommonFormKindDB.
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFormApplyLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_form_apply, null);
        mListView = (ListView) mFormApplyLayout.findViewById(R.id.form_apply_fragment_list);
        mAllFormBtn = (Button) mFormApplyLayout.findViewById(R.id.form_apply_all);
        mAllFormBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, FormListActivity.class));
            }
        });
        mAdapter = new FormApplyFragmentListViewAdapter(mActivity, mEntities);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The FormKind is read from the tapped row's tag keyed by R.id.form_name, not
                // looked up in mEntities by position. It is passed on as the "formKind" extra.
                FormKind formKind = (FormKind) (view.getTag(R.id.form_name));
                Intent intent = new Intent(mActivity, FormApplyActivity.class);
                intent.putExtra("formKind", formKind);
                startActivity(intent);
            }
        });
        // Loading is asynchronous, so the view is returned before any kinds appear.
        getCommonFormKinds();
        String nickname = "";
        // nickname stays empty when there is no enterprise id or EntCache has no entry for it.
        // Otherwise an enterprise named X gives "（X）" in the button text.
        if (!TextUtils.isEmpty(FormManager.getInstance().getEntId())) {
            EntsBean entsBean = EntCache.getInstance().getEnty(FormManager.getInstance().getEntId());
            if (entsBean != null) {
                nickname = "（" + entsBean.getSEntName() + "）";
            }
        }
        mAllFormBtn.setText(String.format(getResources().getString(R.string.form_apply_all), nickname));
        return mFormApplyLayout;
    }

    private void getCommonFormKinds() {
        final CommonFormKindDB commonFormKindDB = new CommonFormKindDB(mActivity);
        Observable.just(commonFormKindDB).map(new Func1<CommonFormKindDB, List<FormKind>>() {
            @Override
            public List<FormKind> call(CommonFormKindDB commonFormKindDB) {
                return commonFormKindDB.selectAll();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<FormKind>>() {
                    @Override
                    public void call(List<FormKind> formKinds) {
                        // A null or empty cache falls back to the server request.
                        if (formKinds != null && formKinds.size() > 0) {
                            mEntities.clear();
                            mEntities.addAll(formKinds);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            getCommonForms();
                        }
                    }
                });
    }

    private void getCommonForms() {
        // The host comes from the current enterprise id and the token comes from the stored user
        // session.
        OAService.getCommonForms(FormManager.getInstance().getHostByEntId(FormManager.getInstance().getEntId()), SpUserUtils.getInstance().getToken(), new ResultSubscriber<List<FormKind>>(getContext()) {

            @Override
            public void onSuccess(final List<FormKind> formKinds) {
                // An empty or null server result leaves the list unchanged and stores nothing.
                if (formKinds != null && formKinds.size() > 0) {
                    mEntities.clear();
                    mEntities.addAll(formKinds);
                    mAdapter.notifyDataSetChanged();
                    // The list is shown first, then the kinds are inserted on a separate thread so
                    // the database write stays off the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CommonFormKindDB kindDB = new CommonFormKindDB(mActivity);
                            kindDB.insert(formKinds);

                        }
                    }).start();
                }
            }
        });
    }
}
