/*
 * Shows the form lists in a ViewPager kept in step with a RadioGroup of four tabs, and reloads
 * lists when a FormRefreshEvent arrives on the Otto bus. Selecting a page checks its tab and loads
 * the mine or approved list the first time that page is shown; checking a tab moves the pager. A
 * reload goes through FormManager when more than one unit is merged, otherwise through that page's
 * SnailFormFragment. The bus registration lasts from onViewCreated to onDestroyView.
 */
package com.snail.jj.block.oa.snail.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.snail.jj.R;
import com.snail.jj.block.oa.snail.SnailFormFragment;
import com.snail.jj.block.oa.snail.bean.FormMergeInfo;
import com.snail.jj.block.oa.snail.ui.form.FormManager;
import com.snail.jj.block.oa.snail.ui.form.adapter.TabFragmentPagerAdapter;
import com.snail.jj.event.BusProvider;
import com.snail.jj.event.FormRefreshEvent;
import com.squareup.otto.Subscribe;

/**
 * 表单 tab 的内容：待批、我的、已批三个列表和申请页。合并信息中多于一个单位时用多单位列表
 */
public class FormTabFragment extends Fragment {

    /**
     * Index i is pager page i; indexes 0 to 2 are also the list types passed to refresh, and 3 is
     * the apply page.
     */
    private static final int[] TABS = {R.id.tab_form_pending, R.id.tab_form_mine, R.id.tab_form_approved, R.id.tab_form_apply};

    private ViewPager mPager;
    private RadioGroup mTabs;
    private TabFragmentPagerAdapter mAdapter;
    /**
     * Decided once per view from the merge info, so a change in the number of units shows only
     * after the view is rebuilt.
     */
    private boolean isMulti;
    /** 待批页自己加载，我的、已批页在第一次显示时加载 */
    private final boolean[] mLoaded = {true, false, false};

    public static FormTabFragment newInstance() {
        return new FormTabFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_form_tab, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isMulti = isMultiEnterprise();
        mPager = view.findViewById(R.id.form_view_pager);
        mTabs = view.findViewById(R.id.form_tabs);
        mAdapter = new TabFragmentPagerAdapter(getChildFragmentManager(), isMulti);
        // A limit of four keeps every page alive while swiping, so lists are not rebuilt when the
        // user comes back to them.
        mPager.setOffscreenPageLimit(TABS.length);
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mTabs.check(TABS[position]);
                // Only the three list pages are tracked, so the apply page never triggers a load.
                // For example, the first swipe to page 1 sets mLoaded[1] and reloads the mine list
                // once.
                if (position < mLoaded.length && !mLoaded[position]) {
                    mLoaded[position] = true;
                    refresh(position);
                }
            }
        });
        mTabs.setOnCheckedChangeListener((group, checkedId) -> {
            for (int i = 0; i < TABS.length; i++) {
                // The current-item check ends the loop between the two listeners: setCurrentItem
                // fires onPageSelected, which checks the same tab again.
                if (TABS[i] == checkedId && mPager.getCurrentItem() != i) {
                    mPager.setCurrentItem(i);
                }
            }
        });
        // The pager is already on page 0, so checking the first tab causes no page change.
        mTabs.check(TABS[0]);
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onDestroyView() {
        BusProvider.getInstance().unregister(this);
        super.onDestroyView();
    }

    private static boolean isMultiEnterprise() {
        FormMergeInfo info = FormManager.getInstance().getFormMergeInfo();
        // True only with two or more units; a missing info or data list counts as a single unit.
        return info != null && info.getData() != null && info.getData().size() > 1;
    }

    /**
     * 表单被处理（0：审批或已读，1：新申请）后刷新受影响的列表；审批过的表单从待批移到已批
     */
    @Subscribe
    public void onFormRefreshEvent(FormRefreshEvent event) {
        // Type 0 reloads both pending and approved, because an approved form leaves one list and
        // joins the other; any other type reloads only its own list.
        if (event.type == 0) {
            refresh(0);
            refresh(2);
        } else {
            refresh(event.type);
        }
    }

    private void refresh(int type) {
        // Ignores events that come before the view is built and any type outside 0 to 2, which
        // includes the apply page.
        if (mAdapter == null || type < 0 || type > 2) {
            return;
        }
        if (isMulti) {
            FormManager.getInstance().getMergeForms(type, "");
        } else {
            Fragment f = mAdapter.getItem(type);
            // Only an attached SnailFormFragment is updated; any other page is skipped.
            if (f instanceof SnailFormFragment && f.isAdded()) {
                ((SnailFormFragment) f).updateFormData();
            }
        }
    }
}
