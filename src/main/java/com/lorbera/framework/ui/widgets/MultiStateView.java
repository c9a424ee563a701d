/*
 * Swaps the same area between its content and views for loading, error and empty states. Child
 * views from the layout count as content. The state views are inflated into the frame on demand
 * and recorded in stateViews by state. setViewState records the state, creates the state's view if
 * needed, then shows the children of that state and hides the others. setViewForState lets callers
 * supply their own layout for a state.
 */
package com.lorbera.framework.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.sx.smartcampus.R;

/**
 * Shows its content (the child in the layout) or a loading, error or empty view in its place.
 */
public class MultiStateView extends FrameLayout {
    public static final int VIEW_STATE_CONTENT = 0;
    public static final int VIEW_STATE_ERROR = 1;
    public static final int VIEW_STATE_EMPTY = 2;
    public static final int VIEW_STATE_LOADING = 3;

    /**
     * Maps a state to its inflated view; any child not found here counts as content.
     */
    private final SparseArray<View> stateViews = new SparseArray<>();
    /**
     * Current state; reapplied whenever a state view is added or replaced.
     */
    private int viewState = VIEW_STATE_CONTENT;

    public MultiStateView(Context context) {
        super(context);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates without attaching, drops any earlier view for the state, then adds the new one.
     * Reapplying the current state gives the new view the right visibility at once.
     */
    public void setViewForState(int layoutRes, int state) {
        View view = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        View old = stateViews.get(state);
        if (old != null) {
            removeView(old);
        }
        stateViews.put(state, view);
        addView(view);
        setViewState(viewState);
    }

    /** The view of a loading, error or empty state; a plain default one is made when not set. */
    public View getView(int state) {
        if (stateViews.get(state) == null) {
            // Error and empty get their own default layouts. Any other state falls through to the
            // loading layout.
            int layout = state == VIEW_STATE_ERROR ? R.layout.framework_state_error
                    : state == VIEW_STATE_EMPTY ? R.layout.framework_state_empty : R.layout.framework_state_loading;
            setViewForState(layout, state);
        }
        return stateViews.get(state);
    }

    public int getViewState() {
        return viewState;
    }

    public void setViewState(int state) {
        viewState = state;
        // Content needs no state view, so only the other states may create one here.
        if (state != VIEW_STATE_CONTENT) {
            getView(state);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // SparseArray.indexOfValue compares by identity, so only the exact view stored for a
            // state matches. Example: in the EMPTY state, the layout's own children are GONE and
            // only the empty view is VISIBLE.
            int index = stateViews.indexOfValue(child);
            int childState = index < 0 ? VIEW_STATE_CONTENT : stateViews.keyAt(index);
            child.setVisibility(childState == state ? View.VISIBLE : View.GONE);
        }
    }
}
