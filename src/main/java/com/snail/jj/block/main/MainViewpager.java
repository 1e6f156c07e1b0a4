/*
 * Pager adapter that serves a caller-supplied fragment list by index and maps a fragment class
 * back to its tab position.
 */
package com.snail.jj.block.main;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 描述：底部选项卡Adapter
 */

public class MainViewpager extends FragmentPagerAdapter {

    private List<Fragment> fragmentList;

    public MainViewpager(@NonNull FragmentManager fm, @NonNull List<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    @NonNull
    public Fragment getItem(int position) {
        return fragmentList.get(position);

    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    /**
     * 传入Fragment class获取对应坐标集合position，找不到时返回0
     */
    public int getPositionByFragment(Class c){
        // Matches by simple class name; a class not in the list returns 0, the same as the first
        // tab, e.g. OAFragment is 1 without the form tab and 2 with it.
        int size = fragmentList.size();
        for(int i = 0; i < size; i++){
            if(fragmentList.get(i).getClass().getSimpleName().equals(c.getSimpleName()))
                return i;
        }
        return 0;
    }
}
