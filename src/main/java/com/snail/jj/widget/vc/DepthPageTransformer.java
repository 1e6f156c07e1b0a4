/*
 * Animates the voice-message pager: a page sliding off to the left fades and shrinks in place, the
 * page at the centre or coming in from the right is shown at full size and opacity, and pages a
 * full width or more away are made transparent.
 */
package com.snail.jj.widget.vc;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 语音消息 Viewpager 滚动动画
 *
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static float MIN_SCALE = 0.5f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);
            view.setTranslationX(0);

        } else if (position < 0) { // [-1,0)
            // At -0.25, alpha and scale are 0.75 and translationX is a quarter of the width, which
            // cancels the pager's own leftward shift.
            view.setAlpha(1 - Math.abs(position));
            view.setTranslationX(pageWidth * -position);
            float scaleFactor = (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

        } else if (position < 1) { // [0,1)
            view.setAlpha(1);
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);

        } else if (position >= 1) { // [1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
            view.setScaleX(1);
            view.setScaleY(1);
        }
    }
}
