/*
 * Shows a list of supplied views in a ViewPager with two indicator dots below it, and animates an
 * outside time label while the first page is scrolled. bindFatherData must be called first: it
 * stores the views and the label, then initView inflates the layout, installs the adapter on page
 * 1, builds the dots and the page listener, and adds the inflated layout to this view. updateDatas
 * later swaps in a new adapter together with DepthPageTransformer. Each page selection updates
 * currentIndex, which is passed to the adapter so it knows which page to rebuild.
 */
package com.snail.jj.widget.vc;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.snail.jj.R;

import java.util.ArrayList;
import java.util.List;

public class GridViewGallery extends LinearLayout {
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    private ImageView[] dots;
    /**
     * Selected page. It starts at 1 to match setCurrentItem(1) and is shared with the adapter
     * through setIndex.
     */
    private int currentIndex = 1;
    private List<View> list_Views = new ArrayList<>();
    private TextView timeView;
    /**
     * Time text size in sp and vertical offset in pixels, as last applied to timeView while
     * scrolling.
     */
    private float timeTextSise = 20;
    private float y = 0;
    private Context context;

    public GridViewGallery(Context context) {
        super(context);
        this.context = context;
    }

    public GridViewGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 设置父页面数据
     *
     * @param context
     * @param datas
     */
    public void bindFatherData(Context context, List<View> datas, TextView timeView) {
        this.context = context;
        this.list_Views = datas;
        this.timeView = timeView;
        // 初始化布局
        initView();
    }

    /**
     * 获取父窗体的布局信息，初始化导航按钮
     */
    private void initView() {
        View parentView = LayoutInflater.from(context).inflate(R.layout.chat_vc_viewpager, null);
        viewPager = (ViewPager) parentView.findViewById(R.id.vPager);
        // 设置Adapter
        setPagerAdapter();

        // 初始化导航按钮
        LinearLayout linear_dots = (LinearLayout) parentView.findViewById(R.id.ll_channel_dots);
        initDots(linear_dots);

        // Added as a child of this layout; updateDatas looks it up through getChildAt(0).
        this.addView(parentView);
    }

    /**
     * @param linear_bar 导航小按钮
     */
    private void initDots(LinearLayout linear_bar) {
        linear_bar.removeAllViews();

        // There are always two dots, whatever the number of views, and the first dot uses its own
        // selector drawable.
        dots = new ImageView[2];

        for (int i = 0; i < 2; i++) {
            ImageView dotImage = new ImageView(context);
            if (currentIndex == i) {
                dotImage.setSelected(true);
            } else {
                dotImage.setSelected(false);
            }
            dots[i] = dotImage;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(30, 30);
            layoutParams.setMargins(8, 0, 8, 0);

            if (i == 0) {
                dotImage.setImageResource(R.drawable.vc_pot_first_selector);
            } else {
                dotImage.setImageResource(R.drawable.vc_pot_other_selector);
            }
            linear_bar.addView(dotImage, layoutParams);
        }

        // 设置ViewPager监听
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                // 设置导航按钮状态
                setCurDot(pos);
            }

            @Override
            public void onPageScrolled(int pos, float positionOffset, int arg2) {
                // With a single page, the time view keeps its current size and offset.
                if (viewPagerAdapter.getCount() == 1) {
                    return;
                }
                // 设置时间布局属性
                if (pos == 0) {
                    if (timeTextSise > 56) {
                        y = 0;
                        timeTextSise = 20;
                    } else {
                        // Scrolling away from page 0 shrinks the text from 56 to 20 sp and lifts
                        // it from 200 to 0. An offset of 0.5 gives 38 sp and y 100.
                        timeTextSise = 56 - 36 * positionOffset;
                        y = 200 - positionOffset * 200;
                    }
                }

                timeView.setTranslationY(y);
                timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, timeTextSise);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * 描述：设置ViewPager相关属性
     */
    private void setPagerAdapter() {
        viewPagerAdapter = new ViewPagerAdapter(context, list_Views);
        viewPager.setAdapter(viewPagerAdapter);
        // Opens on the second page. ViewPager clamps this to the last page when there are fewer
        // views.
        viewPager.setCurrentItem(1);
    }

    /**
     * 描述：得到所有数据源，并更新
     *
     * @param viewList
     */
    public void updateDatas(List<View> viewList) {

        viewPagerAdapter = new ViewPagerAdapter(context, viewList);
        viewPager.setAdapter(viewPagerAdapter);
        // The true flag makes the pager draw pages from last to first. setCurrentItem then
        // restores the page that was shown before the adapter was replaced.
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        viewPager.setCurrentItem(currentIndex);

        // Needs bindFatherData to have run first. The dots row is hidden when there are zero or
        // one views.
        LinearLayout linear_bar = (LinearLayout) this.getChildAt(0).findViewById(R.id.ll_channel_dots);

//        是否显示对话底部导航
        linear_bar.setVisibility(viewList.size() <= 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * 描述：设置导航按钮状态
     *
     * @param positon 当前位置
     */
    private void setCurDot(int positon) {
        // Only positions 0 and 1 have dots. An out-of-range or already selected position changes
        // nothing, including the adapter's index.
        if (positon < 0 || positon > 1 || currentIndex == positon) {
            return;
        }

        for (int i = 0; i < dots.length; i++) {
            if (positon == i) {
                dots[i].setSelected(true);
            } else {
                dots[i].setSelected(false);
            }
        }
        currentIndex = positon;
        // The adapter compares this index with page tags in getItemPosition.
        viewPagerAdapter.setIndex(currentIndex);
    }
}
