/*
 * Gives the pager dots a class in this app's own package while leaving all drawing and page
 * tracking to CircleIndicator.
 */
package com.evvotra.customui;

import android.content.Context;
import android.util.AttributeSet;

import me.relex.circleindicator.CircleIndicator;

/**
 * The dots under the complaint's picture pager: one per page, the current one marked
 * (me.relex.circleindicator, given the pager with setViewPager).
 */
public class CirclePageIndicator extends CircleIndicator {

    public CirclePageIndicator(Context context) {
        super(context);
    }

    /**
     * The constructor used when the view is inflated from XML.
     */
    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
