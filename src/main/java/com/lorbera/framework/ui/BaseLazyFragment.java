/*
 * Turns ViewPager visibility hints and the resume/pause cycle into three callbacks:
 * onFirstUserVisible once, then onUserVisible and onUserInvisible. Hints that arrive before
 * onActivityCreated are only stored; that method fires the first-visible callback if the page was
 * already marked visible. Example: the opening page gets onFirstUserVisible in onActivityCreated,
 * its first onResume is skipped, swiping away gives onUserInvisible, and swiping back gives
 * onUserVisible.
 */
package com.lorbera.framework.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.utils.DialogUtil;
import com.lorbera.framework.utils.ToastUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * Base of the tab fragments: inflates the layout, binds the views in onViewCreated, and reports
 * the first time and later times the fragment becomes visible to the user.
 */
public abstract class BaseLazyFragment extends Fragment {
    protected String TAG_LOG = getClass().getSimpleName();

    protected Context mContext;
    protected DialogUtil mDialog;
    protected ToastUtil mToast;
    /**
     * Created with the fragment on the thread that builds it; onDestroy drops every message still
     * queued.
     */
    protected Handler mHandler = new Handler();

    /**
     * False until onActivityCreated, so views exist before any visibility callback runs.
     */
    private boolean isPrepared;
    private boolean isFirstVisible = true;
    private boolean isFirstResume = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mDialog = new DialogUtil(context);
        mToast = new ToastUtil(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A layout id of 0 falls back to Fragment's own view, which is null; $ then fails because
        // getView is null.
        if (getContentViewLayoutID() != 0) {
            return inflater.inflate(getContentViewLayoutID(), container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound here, where getView is already set, so $ works inside
        // initViewsAndEvents.
        initViewsAndEvents();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isPrepared = true;
        // Covers the page whose hint turned true before it was prepared, such as the page a
        // ViewPager opens on.
        if (getUserVisibleHint() && isFirstVisible) {
            isFirstVisible = false;
            onFirstUserVisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume is skipped because onActivityCreated has just reported the first
        // visibility.
        if (isFirstResume) {
            isFirstResume = false;
        } else if (getUserVisibleHint()) {
            onUserVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing reports invisible only for the page the user was looking at.
        if (getUserVisibleHint()) {
            onUserInvisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints that come before onActivityCreated are handled there.
        if (!isPrepared) {
            return;
        }
        if (isVisibleToUser) {
            if (isFirstVisible) {
                isFirstVisible = false;
                onFirstUserVisible();
            } else {
                onUserVisible();
            }
        } else {
            // A false hint after preparation reports invisible even if the page had never been
            // visible.
            onUserInvisible();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes all callbacks and messages, so posted work does not run after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    protected abstract int getContentViewLayoutID();

    protected abstract void initViewsAndEvents();

    protected abstract void onFirstUserVisible();

    protected abstract void onUserVisible();

    protected abstract void onUserInvisible();

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(EventCenter eventCenter) {
        if (eventCenter != null) {
            onEventComming(eventCenter);
        }
    }

    protected void onEventComming(EventCenter eventCenter) {
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T $(int id) {
        // getView is null before onCreateView returns and after the view is destroyed; calls at
        // those times throw NullPointerException.
        return (T) getView().findViewById(id);
    }

    protected <T extends View> T $(int id, View.OnClickListener listener) {
        T view = $(id);
        view.setOnClickListener(listener);
        return view;
    }
}
