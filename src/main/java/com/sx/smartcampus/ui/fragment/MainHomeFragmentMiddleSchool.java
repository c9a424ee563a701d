package com.sx.smartcampus.ui.fragment;

import com.sx.smartcampus.R;

/**
 * The home tab of the main screen; BaseMainHomeFragment does all its work on this layout.
 */
public class MainHomeFragmentMiddleSchool extends BaseMainHomeFragment {

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_main_home_middle_school;
    }
}
