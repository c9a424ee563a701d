// Small working replacement (stubs/java) for the open-source SmartRefreshLayout library's layout,
// which no registry here serves. It holds one content view (the list). Pulling the content down
// while it is at its top, past the header height, calls OnRefreshListener; reaching the end of the
// content (scrolled there, or pulled up at the end past the footer height) calls
// OnLoadMoreListener. finishRefresh() / finishLoadMore() end each state.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sx.smartcampus.R;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int STATE_NONE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING = 2;

    private final int touchSlop;
    private final int triggerHeight;
    private final TextView header;
    private final TextView footer;
    private View content;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private int state = STATE_NONE;
    private float downY;
    /** 1 while pulling down, -1 while pulling up, 0 when not dragging. */
    private int dragDirection;
    private boolean wasAtEnd;

    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (content == null || loadMoreListener == null || state != STATE_NONE || dragDirection != 0) {
                return;
            }
            // Scrolled content that can go no further down has reached its end: load once per arrival.
            boolean atEnd = canScroll(content, -1) && !canScroll(content, 1);
            if (atEnd && !wasAtEnd) {
                startLoadMore();
            }
            wasAtEnd = atEnd;
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        header = addIndicator(Gravity.TOP);
        footer = addIndicator(Gravity.BOTTOM);
    }

    private TextView addIndicator(int gravity) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setVisibility(INVISIBLE);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, triggerHeight, gravity));
        return view;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * The library animates the header closed when a refresh ends; here the content snaps back at
     * once.
     */
    @Override
    public RefreshLayout finishRefresh() {
        if (state == STATE_REFRESHING) {
            reset();
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (state == STATE_LOADING) {
            reset();
        }
        return this;
    }

    private void reset() {
        state = STATE_NONE;
        header.setVisibility(INVISIBLE);
        footer.setVisibility(INVISIBLE);
        if (content != null) {
            content.setTranslationY(0);
        }
    }

    private void startRefresh() {
        state = STATE_REFRESHING;
        header.setText(R.string.srl_refreshing);
        header.setVisibility(VISIBLE);
        content.setTranslationY(triggerHeight);
        refreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        state = STATE_LOADING;
        footer.setText(R.string.srl_loading);
        footer.setVisibility(VISIBLE);
        content.setTranslationY(-triggerHeight);
        loadMoreListener.onLoadMore(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findContent();
    }

    private void findContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                content = child;
                return;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onDetachedFromWindow();
    }

    /** Whether the view, or a scrolling view inside it, can still scroll in the direction (-1 up, 1 down). */
    private static boolean canScroll(View view, int direction) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Starts a drag when the move goes past the slop towards an edge the content has reached. */
    private boolean startDrag(float dy) {
        if (content == null || state != STATE_NONE) {
            return false;
        }
        if (dy > touchSlop && refreshListener != null && !canScroll(content, -1)) {
            dragDirection = 1;
        } else if (dy < -touchSlop && loadMoreListener != null && !canScroll(content, 1)) {
            dragDirection = -1;
        }
        return dragDirection != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (content == null) {
            findContent();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                return dragDirection != 0 || startDrag(ev.getY() - downY);
            default:
                return dragDirection != 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0 && !startDrag(ev.getY() - downY)) {
                    return true;
                }
                float offset = (ev.getY() - downY) / 2;
                offset = dragDirection > 0 ? Math.max(0, offset) : Math.min(0, offset);
                content.setTranslationY(offset);
                boolean past = Math.abs(offset) >= triggerHeight;
                TextView indicator = dragDirection > 0 ? header : footer;
                indicator.setVisibility(VISIBLE);
                if (dragDirection > 0) {
                    indicator.setText(past ? R.string.srl_release_refresh : R.string.srl_pull_down);
                } else {
                    indicator.setText(past ? R.string.srl_release_load : R.string.srl_pull_up);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragDirection == 0) {
                    return true;
                }
                boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(content.getTranslationY()) >= triggerHeight;
                int direction = dragDirection;
                dragDirection = 0;
                reset();
                if (release && direction > 0) {
                    startRefresh();
                } else if (release) {
                    startLoadMore();
                }
                return true;
            default:
                return true;
        }
    }
}
