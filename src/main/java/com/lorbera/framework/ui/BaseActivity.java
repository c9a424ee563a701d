/*
 * Calls the subclass hooks in a fixed order from onCreate: getBundleExtras, then the layout
 * through setContentView, then initViewsAndEvents. Views and the title bar therefore exist by the
 * time views are bound. The screen stays registered on the default EventBus from creation to
 * destruction, and closes its dialog when destroyed.
 */
package com.lorbera.framework.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorbera.framework.eventbus.EventCenter;
import com.lorbera.framework.ui.widgets.TitleBarView;
import com.lorbera.framework.utils.DialogUtil;
import com.lorbera.framework.utils.ToastUtil;
import com.sx.smartcampus.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * Base of every screen: reads the extras, puts the layout under a title bar (hidden until
 * initTitleBar), then lets the subclass bind its views; EventBus events reach onEventComming, and
 * the logout event -1 finishes every screen.
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * Static and shared by all screens: each onCreate overwrites it, so it names the screen
     * created last.
     */
    protected static String TAG_LOG = "BaseActivity";

    protected Context mContext;
    protected DialogUtil mDialog;
    protected ToastUtil mToast;
    protected TitleBarView mTitleBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        TAG_LOG = getClass().getSimpleName();
        mDialog = new DialogUtil(this);
        mToast = new ToastUtil(this);
        // Registration finds onEventMainThread below as this screen's subscriber method.
        EventBus.getDefault().register(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            getBundleExtras(extras);
        }
        // A layout id of 0 skips setContentView, so mTitleBarView stays null and initTitleBar
        // cannot be used.
        if (getContentViewLayoutID() != 0) {
            setContentView(getContentViewLayoutID());
        }
        initViewsAndEvents();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Any layout set by id is wrapped in a vertical root, with the title bar at the
        // framework_title_height dimension and the content below it.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mTitleBarView = new TitleBarView(this);
        mTitleBarView.setVisibility(View.GONE);
        root.addView(mTitleBarView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.framework_title_height)));
        View content = LayoutInflater.from(this).inflate(layoutResID, root, false);
        // Height 0 with weight 1 lets the content take all the height the title bar leaves.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An open dialog is closed so it does not outlive its screen.
        mDialog.closeDialog();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    protected abstract void getBundleExtras(Bundle extras);

    protected abstract int getContentViewLayoutID();

    protected abstract void initViewsAndEvents();

    protected boolean isMainPage() {
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(EventCenter eventCenter) {
        if (eventCenter != null) {
            // The logout code -1 finishes the screen, and onEventComming still receives the event.
            if (eventCenter.getEventCode() == -1) {
                finish();
            }
            onEventComming(eventCenter);
        }
    }

    protected void onEventComming(EventCenter eventCenter) {
    }

    public Context getContext() {
        return this;
    }

    protected void initTitleBar(int titleRes, boolean showBack) {
        initTitleBar(getString(titleRes), showBack);
    }

    protected void initTitleBar(String title, boolean showBack) {
        mTitleBarView.setVisibility(View.VISIBLE);
        mTitleBarView.setTitleText(title);
        // The back arrow shows only when asked, but the listener is always set and calls
        // onBackPressed, which a subclass may override.
        mTitleBarView.mBtnBack.setVisibility(showBack ? View.VISIBLE : View.GONE);
        mTitleBarView.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T $(int id) {
        // Unchecked: a view of another type fails with ClassCastException where the result is
        // assigned, and an unknown id returns null.
        return (T) findViewById(id);
    }

    protected <T extends View> T $(int id, View.OnClickListener listener) {
        T view = $(id);
        // If no view has this id, this line throws NullPointerException.
        view.setOnClickListener(listener);
        return view;
    }
}
