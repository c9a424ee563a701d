package com.dorrinor.android;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the child picker: a ViewPager that dialog_child_select inflates, one student a page.
 */
public class DorriNor extends ViewPager {

    public DorriNor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the page at position, scrolling to it when smooth. */
    public void setSelection(int position, boolean smooth) {
        setCurrentItem(position, smooth);
    }
}
