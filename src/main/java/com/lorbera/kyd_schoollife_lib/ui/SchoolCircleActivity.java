package com.lorbera.kyd_schoollife_lib.ui;

import android.os.Bundle;

import com.lorbera.framework.ui.BaseActivity;
import com.sx.smartcampus.R;

/**
 * 学生圈 (home menu "topicSquare"): its plainest screen, a title and an empty state.
 */
public class SchoolCircleActivity extends BaseActivity {

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_school_circle;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar(R.string.school_circle, true);
    }
}
