/*
 * List row that slides sideways to reveal action buttons. onMeasure and onLayout place the first
 * child at the row's full width and the rest in a line beyond its right edge. Scrolling the row by
 * up to getMenuWidth() uncovers them. OnSwipeItemTouchListener, added to the RecyclerView, finds
 * the row under a touch-down, claims horizontal drags and scrolls that row. On release it snaps
 * the row open or shut, and it closes a previously opened row when another is touched.
 */
package com.lorbera.framework.ui.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list row whose first child is the content and whose other children are action buttons
 * hidden on its right; OnSwipeItemTouchListener lets a swipe to the left uncover them.
 */
public class SwipeItemLayout extends ViewGroup {
    public SwipeItemLayout(Context context) {
        super(context);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // The content child is forced to the row's full width; the buttons keep the widths
            // from their own layout params.
            int childWidthSpec = i == 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(widthMeasureSpec, 0, lp.width);
            child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
            // The row is as tall as its tallest child.
            height = Math.max(height, child.getMeasuredHeight());
        }
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Second pass: each button is measured again at exactly the row height, so every
            // button fills the row from top to bottom.
            child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children sit side by side from x = 0. With a 360px row and two 80px buttons, they
            // occupy 360..440 and 440..520, off screen until scrolled.
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    /** How far the row can open: the width of the action buttons. */
    int getMenuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    void moveTo(int offset) {
        // Clamps the scroll to 0..menu width. With a 160px menu, 200 becomes 160 and -30 becomes
        // 0.
        scrollTo(Math.max(0, Math.min(offset, getMenuWidth())), 0);
    }

    public void close() {
        scrollTo(0, 0);
    }

    /** Added to the RecyclerView: drives the swipe of the row under the finger. */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {
        private final int touchSlop;
        /**
         * Row under the current gesture, chosen at touch-down; null when the touched item is not a
         * SwipeItemLayout.
         */
        private SwipeItemLayout row;
        /**
         * Row left open by the last release, closed when a gesture starts on another row.
         */
        private SwipeItemLayout openRow;
        private float downX;
        private float downY;
        /**
         * Scroll of the row at touch-down, so a drag can continue from an already open row.
         */
        private int startScroll;
        private boolean swiping;

        public OnSwipeItemTouchListener(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // findChildViewUnder returns the direct child of the RecyclerView, so
                    // SwipeItemLayout must be the item's root view.
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    row = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
                    if (openRow != null && openRow != row) {
                        openRow.close();
                        openRow = null;
                    }
                    downX = e.getX();
                    downY = e.getY();
                    startScroll = row == null ? 0 : row.getScrollX();
                    swiping = false;
                    // Touch-down is never claimed, so taps and vertical scrolling still reach the
                    // list.
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dx = e.getX() - downX;
                    // A swipe starts only when the horizontal movement passes the touch slop and
                    // is larger than the vertical movement.
                    if (row != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(e.getY() - downY)) {
                        swiping = true;
                        // Keeps the RecyclerView's parent from taking the drag away once the swipe
                        // has started.
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // Returning true makes the RecyclerView send the rest of the gesture to
                    // onTouchEvent.
                    return swiping;
                default:
                    return false;
            }
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            if (row == null) {
                return;
            }
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // Dragging left gives a negative dx, which opens the row further: from
                    // startScroll 0, dx -50 scrolls it to 50.
                    row.moveTo(startScroll - (int) (e.getX() - downX));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Snaps at half the menu: with a 160px menu, a scroll of 90 opens fully and
                    // one of 80 closes.
                    if (row.getScrollX() > row.getMenuWidth() / 2) {
                        row.moveTo(row.getMenuWidth());
                        openRow = row;
                    } else {
                        row.close();
                    }
                    swiping = false;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
