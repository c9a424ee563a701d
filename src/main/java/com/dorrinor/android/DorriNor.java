package com.dorrinor.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the child picker: a ViewPager whose pages are itemWidth wide, centred, with the
 * neighbouring pages showing at the sides. The item size comes from the DorriNor styleable of
 * the R beside this class; without it each page is as wide as the pager.
 */
public class DorriNor extends ViewPager {

    private int itemWidth;

    public DorriNor(Context context) {
        this(context, null);
    }

    public DorriNor(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DorriNor);
        itemWidth = a.getDimensionPixelSize(R.styleable.DorriNor_dorriNor_itemWidth, 0);
        a.recycle();
        setClipToPadding(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int side = itemWidth > 0 && itemWidth < width ? (width - itemWidth) / 2 : 0;
        setPadding(side, getPaddingTop(), side, getPaddingBottom());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Shows the page at position, scrolling to it when smooth. */
    public void setSelection(int position, boolean smooth) {
        setCurrentItem(position, smooth);
    }
}
