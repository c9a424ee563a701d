/*
 * Confirms a submitted refund. Its back button returns to CardManagerActivityOnLine with
 * FLAG_ACTIVITY_CLEAR_TOP, so when that screen is already in the task, the activities above it,
 * this one included, are removed.
 */
package com.lorbera.user.ui.activity.deposit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.user.R;

public class ApplyRefundSuccessActivity extends BaseActivity {
    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_apply_refund_success;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar("提交成功", true);

        $(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ApplyRefundSuccessActivity.this, CardManagerActivityOnLine.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }
}
