package com.lorbera.framework.ui.widgets.ptr;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/** Pull-to-refresh frame around one list. */
public class PtrFrameLayout extends SwipeRefreshLayout {
    public PtrFrameLayout(Context context) {
        super(context);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The pull starts only when this view (the list, however deep it sits) is at its top. */
    public void addUseLazyPapingTouchSlopView(final View view) {
        setOnChildScrollUpCallback(new OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                return view.canScrollVertically(-1);
            }
        });
    }
}
