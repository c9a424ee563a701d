/*
 * Lists the user's collected news by reusing the news list screen with a different data call.
 * loadData fetches a page of the collect list and hands the entries and the server total to the
 * paging helper, or passes the error message on failure. The parent's setup runs first, and then
 * the title is set over it.
 */
package com.lorbera.news.ui;

import com.lorbera.framework.ApiBase;
import com.lorbera.news.R;
import com.lorbera.news.api.ApiNews;
import com.lorbera.news.model.NewsTotalModel;

/**
 * The user's collected news (the "me" tab's collection entry): the news list over the collect list.
 */
public class NewsCollectActivity extends NewsListActivcity {

    @Override
    protected void initViewsAndEvents() {
        super.initViewsAndEvents();
        initTitleBar(R.string.my_collect, true);
    }

    @Override
    protected void loadData(int pageNo) {
        ApiNews.listNewsCollect(mContext, pageNo, PAGE_SIZE, new ApiBase.ResponseMoldel<NewsTotalModel>() {
            @Override
            public void onSuccess(NewsTotalModel model) {
                mPLHelper.loadingSuccessByTotalCount(model.getDatas(), model.getTotal(), PAGE_SIZE);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                mPLHelper.loadingFail(errorMsg);
            }
        });
    }
}
