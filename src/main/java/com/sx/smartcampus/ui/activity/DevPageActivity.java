package com.sx.smartcampus.ui.activity;

import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.ui.activity.WebActivity;

/**
 * The developers' page that settings opens (UserLibManager's getDevPage): the H5 page "dev" of the
 * backend that the settings point at.
 */
public class DevPageActivity extends WebActivity {

    @Override
    protected String getLoadUrl() {
        return FrameworkLibManager.getLibListener().getH5ServerAddr() + "?page=dev";
    }
}
