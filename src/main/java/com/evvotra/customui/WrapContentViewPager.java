/*
 * Sizes the pager to one page's natural height: reMeasureCurrentPage records a child index and
 * requests layout, and onMeasure measures that child with unbounded height and fixes the pager's
 * height to the result.
 */
package com.evvotra.customui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager whose height wraps the page at the position last passed to reMeasureCurrentPage
 * (the first page until then). Pages are taken in child order, which is page order when all
 * pages are kept, as the screens using it do with their offscreen page limit.
 */
public class WrapContentViewPager extends ViewPager {

    private int currentPagePosition;

    public WrapContentViewPager(Context context) {
        super(context);
    }

    public WrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void reMeasureCurrentPage(int position) {
        currentPagePosition = position;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View page = getChildAt(currentPagePosition);
        // With no child at that index, for example before pages are added, the parent's height
        // spec is used unchanged.
        if (page != null) {
            // UNSPECIFIED height lets the page report its full content height rather than the
            // pager's bounds.
            page.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(page.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
