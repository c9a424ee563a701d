/*
 * Shows one group's cameras in a list, with an empty view in its place when the group has none.
 * initViewsAndEvents creates the adapter first. onFirstUserVisible then fetches all groups once,
 * picks one by the order argument, marks each camera as a camera row and hands the list to that
 * adapter. A tap opens the detail screen for the tapped model.
 */
package com.sx.smartcampus.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseLazyFragment;
import com.lorbera.framework.utils.ArrayUtil;
import com.sx.smartcampus.R;
import com.sx.smartcampus.api.ApiLookme;
import com.sx.smartcampus.model.LookmeListModel230;
import com.sx.smartcampus.model.LookmeVideoModel;
import com.sx.smartcampus.ui.activity.lookme.detail.BaseNewLookmeDetailActivity;
import com.sx.smartcampus.ui.adapter.LookmeListAdapter;

import java.util.List;

/**
 * One camera group of LookmeListActivity: the group at index "order" (argument) of the server's
 * list, loaded when the page first becomes visible. A tap opens the camera.
 */
public class LookmeFragment extends BaseLazyFragment {
    private RelativeLayout rl_pickup_empty;
    private RecyclerView mRecyclerview;
    private LookmeListAdapter mAdapter;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_lookme;
    }

    @Override
    protected void initViewsAndEvents() {
        rl_pickup_empty = $(R.id.rl_pickup_empty);
        mRecyclerview = $(R.id.recyclerview);
        mRecyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new LookmeListAdapter(mContext);
        mRecyclerview.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new LookmeListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int positionInList) {
                // The index comes straight from the adapter position, and the adapter holds the
                // list set in onSuccess, so it addresses the model that was shown.
                BaseNewLookmeDetailActivity.startActivityForResult(getActivity(), mAdapter.getList().get(positionInList));
            }
        });
    }

    @Override
    protected void onFirstUserVisible() {
        // Without arguments, or without an order key, the first group (index 0) is used.
        final int order = getArguments() == null ? 0 : getArguments().getInt("order");
        ApiLookme.getCameraPlatformList230(mContext, new ApiBase.ResponseMoldel<List<LookmeListModel230>>() {
            @Override
            public void onSuccess(List<LookmeListModel230> groups) {
                // The reply can arrive after the fragment has left its activity; returning early
                // keeps the callback from touching the views of a detached fragment.
                if (!isAdded()) {
                    return;
                }
                // A null reply or an order past the end yields null. For example, with 3 groups,
                // order 3 fails the size check and the empty view is shown.
                List<LookmeVideoModel> videos = groups != null && order < groups.size() ? groups.get(order).getClassCameraPlatfromList() : null;
                if (ArrayUtil.isEmpty(videos)) {
                    rl_pickup_empty.setVisibility(View.VISIBLE);
                    mRecyclerview.setVisibility(View.GONE);
                    return;
                }
                for (LookmeVideoModel video : videos) {
                    // Type 2 is not TYPE_TITLE, so every item binds as a camera row and no title
                    // rows appear on this page.
                    video.set_itemType(2);
                }
                rl_pickup_empty.setVisibility(View.GONE);
                mRecyclerview.setVisibility(View.VISIBLE);
                mAdapter.setList(videos);
            }

            @Override
            public void onFailure(int responseCode, String errorMsg) {
                if (isAdded()) {
                    mToast.showMessage(errorMsg);
                }
            }
        });
    }

    /**
     * Later visits do nothing, so the list stays as it was first loaded.
     */
    @Override
    protected void onUserVisible() {
    }

    @Override
    protected void onUserInvisible() {
    }
}
