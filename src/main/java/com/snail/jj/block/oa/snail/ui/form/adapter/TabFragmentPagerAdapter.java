/*
 * Supplies the four pages of the form tabs. The first three are list pages, built either as
 * MultiSnailFormFragment or as SnailFormFragment with types 0, 1 and 2, and the fourth is a
 * FormApplyFragment. formWitch swaps the first three between the two variants at runtime. It
 * removes the outgoing fragments from the FragmentManager, replaces them in the list and notifies
 * the pager. The pager drops them because getItemPosition reports POSITION_NONE for fragments no
 * longer in the list. Pages leaving the pager are hidden rather than detached, and shown again
 * when instantiated.
 */
package com.snail.jj.block.oa.snail.ui.form.adapter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.snail.jj.block.oa.snail.FormApplyFragment;
import com.snail.jj.block.oa.snail.SnailFormFragment;
import com.snail.jj.block.oa.snail.ui.form.fragment.MultiSnailFormFragment;

import java.util.ArrayList;
import java.util.List;

public class TabFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Page order: indexes 0 to 2 hold the list tabs of the current variant, and index 3 holds the
     * apply page.
     */
    private List<Fragment> fragments;
    private SnailFormFragment pendingSnailFormFragment, mineSnailFormFragment, approvedSnailFormFragment;
    private Fragment multiFormFragment, multiMineSnailFormFragment, multiApprovedSnailFormFragment;
    private FragmentManager fm;

    @SuppressLint("WrongConstant")
    public TabFragmentPagerAdapter(FragmentManager fm, boolean isMulti) {
        // Only the selected page is moved to the resumed state, while the others stay started.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fm = fm;
        fragments = new ArrayList<>();
        if (isMulti) {
            multiFormFragment = MultiSnailFormFragment.newInstance(0);
            multiMineSnailFormFragment = MultiSnailFormFragment.newInstance(1);
            multiApprovedSnailFormFragment = MultiSnailFormFragment.newInstance(2);
            fragments.add(multiFormFragment);
            fragments.add(multiMineSnailFormFragment);
            fragments.add(multiApprovedSnailFormFragment);
        } else {
            initFragment();
            fragments.add(pendingSnailFormFragment);
            fragments.add(mineSnailFormFragment);
            fragments.add(approvedSnailFormFragment);
        }
        fragments.add(new FormApplyFragment());
    }

    @Override
    public int getCount() {
        // Fixed at four to match the list the constructor fills: three list pages plus the apply
        // page.
        return 4;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Fragments still in the list keep their current index. Swapped-out ones report
        // POSITION_NONE, so the pager destroys and re-creates those pages.
        if (object instanceof Fragment) {
            if (fragments.contains(object)) {
                return fragments.indexOf(object);
            } else {
                return POSITION_NONE;
            }
        }
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment f = fragments.get(position);
        // Hides the fragment currently at this position in the list instead of detaching it as the
        // base class would, so it stays in the FragmentManager.
        fm.beginTransaction().hide(f).commitAllowingStateLoss();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class reattaches the fragment it finds under its generated tag for this
        // position, or adds the one from getItem. Showing it undoes an earlier hide.
        Fragment f = (Fragment) super.instantiateItem(container, position);
        fm.beginTransaction().show(f).commitAllowingStateLoss();
        return f;
    }

    public void formWitch(boolean isMulti) { //true多单位 false单单位
        // The fragments of both variants must exist before the removal below and the list swap.
        initFragment();
        initMultiFragment();
        FragmentTransaction ft = fm.beginTransaction();
        if (isMulti) {
            ft.remove(pendingSnailFormFragment);
            ft.remove(mineSnailFormFragment);
            ft.remove(approvedSnailFormFragment);
            fragments.set(0, multiFormFragment);
            fragments.set(1, multiMineSnailFormFragment);
            fragments.set(2, multiApprovedSnailFormFragment);
        } else {
            ft.remove(multiFormFragment);
            ft.remove(multiMineSnailFormFragment);
            ft.remove(multiApprovedSnailFormFragment);
            fragments.set(0, pendingSnailFormFragment);
            fragments.set(1, mineSnailFormFragment);
            fragments.set(2, approvedSnailFormFragment);
        }
        ft.commitAllowingStateLoss();
        // Executing the removal now drops the old fragments before notifyDataSetChanged. The base
        // class's tag lookup for positions 0 to 2 then misses and calls getItem for the new
        // fragments.
        fm.executePendingTransactions();
        notifyDataSetChanged();
    }

    /**
     * Creates the multi-company fragments only once, if the constructor did not.
     */
    private void initMultiFragment() {
        if (multiFormFragment != null) {
            return;
        }
        multiFormFragment = MultiSnailFormFragment.newInstance(0);
        multiMineSnailFormFragment = MultiSnailFormFragment.newInstance(1);
        multiApprovedSnailFormFragment = MultiSnailFormFragment.newInstance(2);
    }

    private void initFragment() {
        // The null check makes creation run once, whether the constructor or formWitch reaches it
        // first.
        if (pendingSnailFormFragment != null) {
            return;
        }
        
        pendingSnailFormFragment = new SnailFormFragment(); //原生待批审批
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        pendingSnailFormFragment.setArguments(bundle);

        mineSnailFormFragment = new SnailFormFragment(); //原生我批我发
        bundle = new Bundle();
        bundle.putInt("type", 1);
        mineSnailFormFragment.setArguments(bundle);

        approvedSnailFormFragment = new SnailFormFragment(); //原生已批审批
        bundle = new Bundle();
        bundle.putInt("type", 2);
        approvedSnailFormFragment.setArguments(bundle);

    }
    
}
