/*
 * Shows the camera groups as swipeable tabs, one page per group. After binding views,
 * initViewsAndEvents fetches the groups with ApiLookme.getCameraPlatformList230 under a loading
 * dialog. An empty result shows only the empty-state layout. Otherwise one LookmeFragment is
 * created per group and a tab is added for it, the pager adapter is attached, and each tab is
 * labelled with its group's title. The fragments list is filled in the response callback and
 * handed to FmPagerAdapter, which serves pages straight from it.
 */
package com.sx.smartcampus.ui.activity.lookme;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.CanScrollViewPager;
import com.lorbera.framework.ui.widgets.tablayout.TabLayout;
import com.lorbera.framework.utils.ArrayUtil;
import com.sx.smartcampus.R;
import com.sx.smartcampus.api.ApiLookme;
import com.sx.smartcampus.model.LookmeListModel230;
import com.sx.smartcampus.ui.fragment.LookmeFragment;

import java.util.ArrayList;
import java.util.List;

public class LookmeListActivity extends BaseActivity {
    private String TAG = "LookmeListActivity_";

    protected RelativeLayout rl_pickup_empty;
    private CanScrollViewPager viewpager;
    private TabLayout tab_title;

    private FmPagerAdapter pagerAdapter;
    /**
     * Passed by reference to FmPagerAdapter, so index i in this list is page i and tab i.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_lookme_list;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initViewsAndEvents() {
        initView();
        initEvent();
        getCamaraVideoList();
    }

    private void initView() {
        initTitleBar(R.string.lookme, true);
        rl_pickup_empty = $(R.id.rl_pickup_empty);

        viewpager = $(R.id.viewpager);
        tab_title = $(R.id.tab_title);

    }

    private void initEvent() {

    }

    private void getCamaraVideoList() {
        mDialog.showLoadingDialog();
        ApiLookme.getCameraPlatformList230(mContext, new ApiBase.ResponseMoldel<List<LookmeListModel230>>() {
            @Override
            public void onSuccess(List<LookmeListModel230> cameraGroups) {
                mDialog.closeDialog();
                // An empty group list leaves the tabs and pager hidden, so no fragments or tabs
                // are created.
                if (ArrayUtil.isEmpty(cameraGroups)) {
                    rl_pickup_empty.setVisibility(View.VISIBLE);
                    tab_title.setVisibility(View.GONE);
                    viewpager.setVisibility(View.GONE);
                } else {
                    rl_pickup_empty.setVisibility(View.GONE);
                    tab_title.setVisibility(View.VISIBLE);
                    viewpager.setVisibility(View.VISIBLE);

                    // The index stored as "order" is the group's position in the server list; with
                    // three groups the fragments get 0, 1 and 2, matching tab and page positions.
                    for (int i = 0; i < cameraGroups.size(); i++) {
                        // 每个分组一个fragment，通过 order 区分
                        LookmeFragment fragment = new LookmeFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("order", i);
                        fragment.setArguments(bundle);
                        fragments.add(fragment);
                        tab_title.addTab(tab_title.newTab());
                    }

                    tab_title.setupWithViewPager(viewpager, false);
                    pagerAdapter = new FmPagerAdapter(fragments, getSupportFragmentManager());
                    viewpager.setAdapter(pagerAdapter);
                    // Keeps every other page alive beside the current one. With 4 groups the limit
                    // is 3, so no group fragment is torn down while swiping between tabs.
                    viewpager.setOffscreenPageLimit(cameraGroups.size() - 1);
                    // Tab labels are taken by index from the same list that set each fragment's
                    // order, so tab i names the group shown on page i.
                    for (int i = 0; i < cameraGroups.size(); i++) {
                        tab_title.getTabAt(i).setText(cameraGroups.get(i).getTitle());
                    }


                }

            }

            @Override
            public void onFailure(int responseCode, String errorMsg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, errorMsg);
            }
        });
    }

    /**
     * Pager adapter over a fixed fragment list. FragmentPagerAdapter keeps each fragment it
     * creates in the FragmentManager, so a position must keep pointing at the same fragment.
     */
    private class FmPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragmentList;

        public FmPagerAdapter(List<Fragment> list, FragmentManager fm) {
            super(fm);
            this.fragmentList = list;
        }

        @Override
        public int getCount() {
            // A null or empty list reports zero pages instead of throwing.
            if (null != fragmentList && !fragmentList.isEmpty()) {
                return fragmentList.size();
            } else {
                return 0;
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }
    }
}
