package com.lorbera.framework.ui.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The pager of the camera groups. */
public class CanScrollViewPager extends ViewPager {
    /**
     * Adds only the two standard view constructors and changes no behavior.
     */
    public CanScrollViewPager(Context context) {
        super(context);
    }

    public CanScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
