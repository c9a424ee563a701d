/*
 * Drives a paged RecyclerView list whose data the listener fetches. loadingStart records the page,
 * sets the busy flag and calls loadListData. The caller must then answer with
 * loadingSuccessByTotalCount or loadingFail, which clear the flag and stop the refresh spinner.
 * Pull to refresh, the error view and any direct page-1 call start page 1. Scrolling to the bottom
 * asks for currentPage + 1 while hasMore holds.
 */
package com.lorbera.framework.utils;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.ui.widgets.ptr.PtrFrameLayout;

import java.util.List;

/**
 * Paged list: pull to refresh loads page 1, scrolling to the end loads the next page while the
 * server total is not reached; the first load shows loading / empty / error states.
 */
public class PullRefreshAndLoadMoreHelper<A extends BaseAdapter> {
    public interface OnPullRefreshAndLoadMoreListener {
        boolean checkCanDoRefresh();

        void loadListData(int pageNo);
    }

    private final Context mContext;
    private final A mAdapter;
    private final OnPullRefreshAndLoadMoreListener mListener;
    private PtrFrameLayout mPtrFrame;
    private MultiStateView mMultiStateView;
    private int currentPage = 1;
    private boolean isLoading;
    private boolean hasMore;

    public PullRefreshAndLoadMoreHelper(Context context, RecyclerView recyclerView, A adapter,
                                        OnPullRefreshAndLoadMoreListener listener) {
        mContext = context;
        mAdapter = adapter;
        mListener = listener;
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Loads more only on a downward scroll that reaches the bottom, with more pages
                // known and no request in flight, so one bottom reach asks once.
                if (dy > 0 && hasMore && !isLoading && !rv.canScrollVertically(1)) {
                    loadingStart(currentPage + 1);
                }
            }
        });
    }

    public void addPullToRefrensh(PtrFrameLayout ptrFrame) {
        mPtrFrame = ptrFrame;
        ptrFrame.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refused or overlapping refresh must still hide the spinner, or it would keep
                // spinning with no answer coming to stop it.
                if (mListener.checkCanDoRefresh() && !isLoading) {
                    loadingStart(1);
                } else {
                    mPtrFrame.setRefreshing(false);
                }
            }
        });
    }

    public void setFirstLoadingAndFailViewDefault(MultiStateView multiStateView) {
        mMultiStateView = multiStateView;
        multiStateView.getView(MultiStateView.VIEW_STATE_ERROR).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingStart(1);
            }
        });
    }

    public void loadingStart(int page) {
        currentPage = page;
        isLoading = true;
        // The full-page loading state shows only for a first page into an empty list; refreshes
        // over existing items keep them visible.
        if (mMultiStateView != null && page == 1 && mAdapter.getItemCount() == 0) {
            mMultiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        }
        mListener.loadListData(page);
    }

    /** Page 1 replaces the list, later pages append; more pages exist while size < total. */
    @SuppressWarnings("unchecked")
    public void loadingSuccessByTotalCount(List list, int total, int pageSize) {
        isLoading = false;
        stopRefreshing();
        if (currentPage == 1) {
            mAdapter.setList(list);
        } else {
            mAdapter.addList(list);
        }
        int size = mAdapter.getList().size();
        // With total 45 and page size 20, the pages give 20, 40, then 45 items: hasMore is true
        // after 20 and 40 and false after the short third page. An empty or null page also ends
        // paging.
        hasMore = size < total && list != null && list.size() >= pageSize;
        if (mMultiStateView != null) {
            mMultiStateView.setViewState(size == 0 ? MultiStateView.VIEW_STATE_EMPTY : MultiStateView.VIEW_STATE_CONTENT);
        }
    }

    public void loadingFail(String msg) {
        isLoading = false;
        stopRefreshing();
        // Steps back to the last loaded page, so the next scroll asks for the failed page again;
        // page 1 stays at 1.
        if (currentPage > 1) {
            currentPage--;
        }
        // With nothing shown, the error view offers a tap to retry; over existing items a toast
        // shows the message, and a null message shows nothing.
        if (mMultiStateView != null && mAdapter.getItemCount() == 0) {
            mMultiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
        } else if (msg != null) {
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        }
    }

    private void stopRefreshing() {
        if (mPtrFrame != null) {
            mPtrFrame.setRefreshing(false);
        }
    }
}
