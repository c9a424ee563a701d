/*
 * Shows a refund notice whose content comes entirely from its layout; the activity only sets the
 * title 退款须知 and reads no extras, matching startActivity, which adds none.
 */
package com.lorbera.user.ui.activity.deposit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.user.R;

public class RefondNoticeActivity extends BaseActivity {

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, RefondNoticeActivity.class));
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_refond_notice;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("退款须知", true);
    }
}
