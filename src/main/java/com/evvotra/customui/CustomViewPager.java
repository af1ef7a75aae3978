/*
 * Lets a screen switch off touch paging while keeping programmatic page changes, by refusing touch
 * events whenever the lock flag is set.
 */
package com.evvotra.customui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be locked, so that pages change only through setCurrentItem
 * (the tabs).
 */
public class CustomViewPager extends ViewPager {

    /**
     * False by default, so swiping works until setSwipeLocked(true) is called.
     */
    private boolean swipeLocked;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeLocked(boolean swipeLocked) {
        this.swipeLocked = swipeLocked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When locked, returns false without reaching ViewPager, so the pager neither steals
        // touches from its pages nor scrolls.
        return !swipeLocked && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !swipeLocked && super.onTouchEvent(event);
    }
}
