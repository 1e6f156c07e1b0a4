/*
 * Shows a list of either common contacts (type 0) or recent contacts (any other type), with a
 * search header row that opens the matching search screen. onAttach reads the type and select mode
 * from the arguments before onCreateView builds the list, so the adapter is created in the right
 * mode. initData then starts the presenter's asynchronous query, and the results arrive in
 * setAdapterDataSet, which filters them, sorts them and pushes them into ContactAdapter. For the
 * common list, each RxBus "event_update_frequent" event runs the query again, and that
 * subscription is released in onDestroyView.
 */
package com.snail.jj.block.contacts.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.snail.jj.R;
import com.snail.jj.block.contacts.presenter.CommonContactPresenter;
import com.snail.jj.block.contacts.ui.activity.CommonContactSearchActivity;
import com.snail.jj.block.contacts.ui.activity.SelectContactActivity;
import com.snail.jj.block.contacts.ui.base.FragmentBase;
import com.snail.jj.block.contacts.ui.base.IDeleteContactListener;
import com.snail.jj.bus.RxBus;
import com.snail.jj.comparator.EmpFriBeanComparator;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.db.organi.test.EmpFriBean;
import com.snail.jj.utils.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class CommonContactFragment extends FragmentBase implements ICommentContactView, IDeleteContactListener {

    /**
     * Bundle key for the list type, read back in onAttach with TYPE_COMMON as the default.
     */
    public static final String KEY_TYPE = "key_type";

    public static final int TYPE_COMMON = 0;
    public static final int TYPE_RENCENT = 1;
    /**
     * 0, the default when the argument is absent, means browse mode; any positive value switches
     * the list and adapter into selection mode.
     */
    private int mSelectType;//来自转发联系人选择或者创建群组的选择联系人
    private int type;
    /**
     * Stays null unless the select type is 5; filterData compares each cached enterprise id
     * against it.
     */
    private String formEntId;//多方电话群来自哪个合作企业
    private ContactAdapter adapter;
    private PullToRefreshListView lv_content;
    private LayoutInflater mLayoutInflater;
    private CommonContactPresenter commonContactPresenter;
    /**
     * Only set for the common list; kept so onDestroyView can unsubscribe.
     */
    private Subscription frequentSubscription;

    /**
     * Browse-mode factory: no select type is stored, so onAttach reads 0.
     */
    public static Fragment newInstance(int type) {
        Fragment fragment = new CommonContactFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Selection-mode factory without a company id, so formEntId stays null.
     */
    public static Fragment newInstance(int type, int mSelectType) {
        Fragment fragment = new CommonContactFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, type);
        bundle.putInt("select_contact_param_key", mSelectType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Also stores the company id, which onAttach only reads back when the select type is 5.
     */
    public static Fragment newInstance(int type, int mSelectType, String formEntId) {
        Fragment fragment = new CommonContactFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, type);
        bundle.putInt("select_contact_param_key", mSelectType);
        bundle.putString("key_fom_cooperate_company", formEntId);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Runs before onCreateView, so type and mSelectType are set before initView picks the adapter
     * constructor.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (null != getArguments()) {
            Bundle bundle = getArguments();
            type = bundle.getInt(KEY_TYPE, TYPE_COMMON);
            mSelectType = bundle.getInt("select_contact_param_key", 0);
            // In selection mode the host activity must be a SelectContactActivity, or this cast
            // throws; registering makes remove() receive its delete callbacks.
            if (mSelectType > 0) {
                ((SelectContactActivity) mActivity).registerDeleteContactListener(this);
            }
            if (5 == mSelectType || 5 == mSelectType) {
                formEntId = bundle.getString("key_fom_cooperate_company");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because getHeaderView inflates the header from it during initView.
        mLayoutInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_common_contact, null, false);
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Without this, later RxBus events would keep re-running the query after the view is gone;
        // clearing the field makes a second call a no-op.
        if (null != frequentSubscription) {
            frequentSubscription.unsubscribe();
            frequentSubscription = null;
        }
        super.onDestroyView();
    }

    /**
     * The hint text and the search screen both follow the list type, so the search only covers the
     * list being shown.
     */
    private View getHeaderView() {
        View head = mLayoutInflater.inflate(R.layout.contact_search_head, null);
        TextView tv_hint = (TextView) head.findViewById(R.id.tv_hint);
        if (type == TYPE_COMMON) {
            tv_hint.setText(R.string.contact_common_contact_input_hint);

        } else {
            tv_hint.setText(R.string.contact_recent_contact_input_hint);
        }
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonContactSearchActivity.newInstance(getActivity(), type);
            }
        });
        return head;
    }


    private void initView(View view) {
        updateActivityTitle();
        lv_content = (PullToRefreshListView) view.findViewById(R.id.lv_content);
        // Pull-to-refresh is turned off, so the widget acts as a plain list.
        lv_content.setMode(PullToRefreshBase.Mode.DISABLED);
        lv_content.setShowIndicator(false);
        lv_content.setRefreshing(false);
        // Added before setAdapter and marked not selectable, so taps on it only reach the click
        // listener set in getHeaderView.
        lv_content.getRefreshableView().addHeaderView(getHeaderView(), null, false);
        if (mSelectType > 0) {
            adapter = new ContactAdapter(getActivity(), mSelectType);
        } else {
            adapter = new ContactAdapter(getActivity());
        }
        lv_content.setAdapter(adapter);
    }

    /**
     * Asks the host, through a Message, to switch its title to the common or recent variant.
     */
    private void updateActivityTitle() {
        //更新标题
        Message message = Message.obtain();
        message.what = Constants.MSG_CONTACT_UPDATE_TITLE;
        Bundle bundle = new Bundle();
        if (type == TYPE_COMMON) {
            bundle.putInt("msg_action_key", Constants.MSG_SELECT_CONTACT_COMMON);
        } else {
            bundle.putInt("msg_action_key", Constants.MSG_SELECT_CONTACT_RECENT);
        }
        message.obj = bundle;
        sendMessage(message);
    }


    /**
     * The first query runs right away; for the common list, every later update event is delivered
     * on the main thread and repeats the same query.
     */
    private void initData() {
        commonContactPresenter = new CommonContactPresenter(this);
        commonContactPresenter.startAsyncQuery();
        if (type == TYPE_COMMON) {
            frequentSubscription = RxBus.getInstance().toObservable(String.class, "event_update_frequent")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String up) {
                            //查询常用联系人
                            commonContactPresenter.startAsyncQuery();
                        }
                    });
        }
    }

    /**
     * Sorts in place; a null or empty list is left untouched.
     */
    private void sortList(List<EmpFriBean> list) {
        if (null != list && !list.isEmpty()) {
            Collections.sort(list, new EmpFriBeanComparator());
        }
    }

    /**
     * Results are dropped if the adapter is not built yet. Outside select type 5 the incoming list
     * itself is sorted, because filterData returns it uncopied.
     */
    @Override
    public void setAdapterDataSet(List<EmpFriBean> empBeans) {
        if (null != adapter) {
            List<EmpFriBean> data = filterData(empBeans);
            sortList(data);
            adapter.updateData(data);
        }
    }

    /**
     * For select type 5, each contact is replaced by its cached record for the enterprise
     * formEntId. Example: a user cached under enterprises A and B, with formEntId B, adds only the
     * B record; a user with no B record is dropped. Any other select type gets the input list
     * back.
     */
    private List<EmpFriBean> filterData(List<EmpFriBean> empBeans) {
        List<EmpFriBean> result = new ArrayList<>();
        if (5 == mSelectType
                || 5 == mSelectType) {//选择合作企业联系人
            for (EmpFriBean bean : empBeans) {
                ArrayList<EmpFriBean> details = FriEntCache.getInstance().getFriEmpMsgById(bean.getSUserid());
                if (null != details && !details.isEmpty()) {//如果有多个合作企业，只看当前
                    for (EmpFriBean temp : details) {
                        if (!TextUtils.isEmpty(temp.getSEntId())) {
                            if (temp.getSEntId().equals(formEntId)) {
                                result.add(temp);
                                break;
                            }
                        }

                    }
                }
            }
            return result;
        } else {
            return empBeans;
        }

    }

    /**
     * Exposes the list type through the view interface.
     */
    @Override
    public int getType() {
        return this.type;
    }

    /**
     * Delete callback from the selection screen: on the first row with the same user id it redraws
     * the list, so getView re-reads that row's pick state.
     */
    @Override
    public void remove(EmpFriBean bean) {
        Iterator<EmpFriBean> it = adapter.getList().iterator();
        while (it.hasNext()) {
            EmpFriBean deleteBean = it.next();
            if (deleteBean.getSUserid().equals(bean.getSUserid())) {
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
