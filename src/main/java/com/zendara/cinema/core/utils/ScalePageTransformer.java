/*
 * Scales each ViewPager page linearly, from MAX_SCALE when the page is centred down to MIN_SCALE
 * when it is one page or more away.
 */
package com.zendara.cinema.core.utils;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewParent;

/**
 * Viewpage缩放动画
 * MIN_SCALE为最小缩放系数，MAX_SCALE为最大缩放系数
 */
public class ScalePageTransformer implements ViewPager.PageTransformer {
    public static final float  MIN_SCALE =1.0f;
    public static final float  MAX_SCALE =1.2f;
    @Override
    public void transformPage(View page, float position) {
        // Positions beyond one page are clamped, so pages further away stay at MIN_SCALE.
        if(position < -1){
            position = -1;
        }else if(position > 1){
            position = 1;
        }
        // For example, position -0.5 gives tempScale 0.5 and a scale of 1.0 + 0.5 × 0.2 = 1.1.
        float tempScale = position < 0 ? 1+position : 1-position;
        float slope = (MAX_SCALE-MIN_SCALE)/1;
        float scaleValue = MIN_SCALE + tempScale*slope;
        page.setScaleX(scaleValue);
        page.setScaleY(scaleValue);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){//低于4.4系统
            ViewParent parent = page.getParent();
            parent.requestLayout();
        }
    }
}
