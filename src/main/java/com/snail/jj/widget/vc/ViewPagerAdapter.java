/*
 * Serves a list of ready-made views as pages and uses each view itself as the page key, so
 * isViewFromObject is an identity check. instantiateItem tags each view with its position.
 * getItemPosition returns POSITION_NONE only for the view whose tag equals the index set by
 * GridViewGallery, so a data-set change rebuilds just that page.
 */
package com.snail.jj.widget.vc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPagerAdapter
 * 语音消息 viewpager 适配器
 */
public class ViewPagerAdapter extends PagerAdapter {
    private List<View> list_views = new ArrayList<>();
    private int currentIndex;
    private Context context;

    public ViewPagerAdapter(Context context, List<View> list_views) {
        this.context = context;
        this.list_views = list_views;
    }

    public void setIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public int getIndex() {
        return currentIndex;
    }

    @Override
    public int getCount() {
        return list_views.size();
    }

    @Override
    public int getItemPosition(Object object) {
        View view = (View) object;
        // Requires the Integer tag set in instantiateItem.
        if (getIndex() == (Integer) view.getTag()) {
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        try {
            ViewGroup group = (ViewGroup) list_views.get(position).getParent();
            if (group != null) {
                // A view can have only one parent, so its old parent is emptied before the view is
                // reused. This removes all of that parent's children, not just this view.
                group.removeAllViews();
            }
            list_views.get(position).setTag(position);
            container.addView(list_views.get(position), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list_views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            container.removeView(list_views.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }
}
