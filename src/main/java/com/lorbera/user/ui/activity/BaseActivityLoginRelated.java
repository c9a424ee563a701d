package com.lorbera.user.ui.activity;

import android.os.Bundle;

import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.user.ActivityManagerLoginRelated;

/**
 * Base of the screens of the login flow: they are tracked by ActivityManagerLoginRelated and
 * closed together when the main page opens.
 */
public abstract class BaseActivityLoginRelated extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManagerLoginRelated.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityManagerLoginRelated.getInstance().popActivity(this);
        super.onDestroy();
    }
}
