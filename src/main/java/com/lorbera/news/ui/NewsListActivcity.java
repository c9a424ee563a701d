/*
 * Shows a pull-to-refresh, load-more list of headlines of type 1. initViewsAndEvents wires the
 * adapter and PullRefreshAndLoadMoreHelper together and asks for page 1. The helper calls back
 * into loadData with each page number it wants. loadData reports the result or failure to that
 * same helper, so the helper must exist before the first load.
 */
package com.lorbera.news.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.ui.widgets.ptr.PtrFrameLayout;
import com.lorbera.framework.utils.PullRefreshAndLoadMoreHelper;
import com.lorbera.framework.utils.TLog;
import com.lorbera.news.R;
import com.lorbera.news.api.ApiNews;
import com.lorbera.news.model.NewsModel;
import com.lorbera.news.model.NewsTotalModel;
import com.lorbera.news.ui.adapter.NewsListAdapter;

/**
 * 学校新闻列表页
 */
@Deprecated
public class NewsListActivcity extends BaseActivity {

    /**
     * Rows per page. It is both sent as rows and given to the helper along with the total, so the
     * two uses must stay the same value.
     */
    final int PAGE_SIZE = 20;
    private NewsListAdapter mAdapter;
    protected PullRefreshAndLoadMoreHelper<NewsListAdapter> mPLHelper;

    private RecyclerView mRecyclerview;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_news_list;
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {}

    @Override
    protected void initViewsAndEvents() {
        initTitleBar(R.string.school_news, true);

        mRecyclerview = $(R.id.recyclerview);
        MultiStateView multiStateView = $(R.id.multiStateView);
        PtrFrameLayout ptrFrame = $(R.id.ptrFrame);

        mAdapter = new NewsListAdapter(mContext);
        mAdapter.setOnItemClickListener(new NewsListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Looks up the clicked item in the adapter's current list and opens the detail
                // screen with its id.
                NewsModel model = mAdapter.getList().get(position);
                NewsDetailActivcity.startActivity(mContext, model.getId());
            }
        });

        mPLHelper = new PullRefreshAndLoadMoreHelper<>(mContext, mRecyclerview, mAdapter
                , new PullRefreshAndLoadMoreHelper.OnPullRefreshAndLoadMoreListener() {
            @Override
            public boolean checkCanDoRefresh() {
                return true;
            }

            @Override
            public void loadListData(int pageNo) {
                loadData(pageNo);
            }
        });
        mPLHelper.addPullToRefrensh(ptrFrame);
        mPLHelper.setFirstLoadingAndFailViewDefault(multiStateView);
        // Called last, once the refresh frame and state view are attached; loadData reports to
        // mPLHelper, so the helper must already be set.
        mPLHelper.loadingStart(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void loadData(int pageNo) {
        TLog.i(TAG_LOG, "loadData() :: page:" + pageNo);
        ApiNews.listNews(mContext, 1, pageNo, PAGE_SIZE, new ApiBase.ResponseMoldel<NewsTotalModel>() {
            @Override
            public void onSuccess(NewsTotalModel model) {
                mPLHelper.loadingSuccessByTotalCount(model.getDatas(), model.getTotal(), PAGE_SIZE);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                // Failures with CODE_DATA_ERROR never reach loadingFail; every failure is still
                // logged below.
                if (code != ApiBase.CODE_DATA_ERROR) {
                    mPLHelper.loadingFail(errorMsg);
                }
                TLog.i(TAG_LOG, "onFailure..  code: " + code + "--- errorMsg: " + errorMsg);
            }
        });
    }
}
