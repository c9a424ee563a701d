/*
 * Lists the school's food sources in pages through a pull-refresh and load-more helper, and shows
 * one source's detail in a dialog. The helper asks for a page through loadListData; loadData
 * requests it, passing null for the two remaining query arguments, and hands the rows, the total
 * and PAGE_SIZE back to the helper. A row tap reads the item's id from the adapter's list and
 * fetches its name and content. The activity asks for page 1 itself once the helper is set up.
 */
package com.sx.smartcampus.ui.activity.source;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ui.BaseActivity;
import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.framework.ui.widgets.MultiStateView;
import com.lorbera.framework.ui.widgets.ptr.PtrFrameLayout;
import com.lorbera.framework.utils.PullRefreshAndLoadMoreHelper;
import com.sx.smartcampus.R;
import com.sx.smartcampus.api.ApiFoodSource;
import com.sx.smartcampus.model.FoodSourceDetailMoudel;
import com.sx.smartcampus.model.FoodSourceResultMoudel;

/**
 * 食源查询 (home menu "foodSource"): the school's food sources, paged; a tap shows the source's
 * detail.
 */
public class SourceListActivity extends BaseActivity {

    /**
     * Sent to the server as the page size and passed again with the total when the page is handed
     * over. A total of 45 spans three pages, and the third holds 5 rows.
     */
    final int PAGE_SIZE = 20;
    private SourceAdapter mAdapter;
    private PullRefreshAndLoadMoreHelper<SourceAdapter> mPLHelper;

    /**
     * No extras are read; the list needs no input to start.
     */
    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_source_list;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitleBar(R.string.food_source, true);
        RecyclerView recyclerView = $(R.id.recyclerview);
        MultiStateView multiStateView = $(R.id.multiStateView);
        PtrFrameLayout ptrFrame = $(R.id.ptrFrame);
        mAdapter = new SourceAdapter(mContext);
        mPLHelper = new PullRefreshAndLoadMoreHelper<>(mContext, recyclerView, mAdapter,
                new PullRefreshAndLoadMoreHelper.OnPullRefreshAndLoadMoreListener() {
                    @Override
                    public boolean checkCanDoRefresh() {
                        // Pull-to-refresh is allowed at any scroll state.
                        return true;
                    }

                    @Override
                    public void loadListData(int pageNo) {
                        loadData(pageNo);
                    }
                });
        // The refresh view and the loading/fail view are attached before the first load, so page
        // 1's progress and errors have somewhere to show.
        mPLHelper.addPullToRefrensh(ptrFrame);
        mPLHelper.setFirstLoadingAndFailViewDefault(multiStateView);
        mPLHelper.loadingStart(1);
    }

    private void loadData(int pageNo) {
        ApiFoodSource.pageFoodSource(mContext, pageNo, PAGE_SIZE, null, null, new ApiBase.ResponseMoldel<FoodSourceResultMoudel>() {
            @Override
            public void onSuccess(FoodSourceResultMoudel data) {
                // The rows go to the helper together with the total, so it can tell whether
                // another page can be loaded.
                mPLHelper.loadingSuccessByTotalCount(data.getDatas(), data.getTotal(), PAGE_SIZE);
            }

            @Override
            public void onFailure(int code, String msg) {
                mPLHelper.loadingFail(msg);
            }
        });
    }

    /**
     * The detail is fetched fresh on every tap instead of reusing the row's data, and is shown as
     * a message dialog titled with the source's name.
     */
    private void showDetail(int id) {
        mDialog.showLoadingDialog();
        ApiFoodSource.getFoodSourceDetails(mContext, id, new ApiBase.ResponseMoldel<FoodSourceDetailMoudel>() {
            @Override
            public void onSuccess(FoodSourceDetailMoudel data) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(data.getName(), data.getContent());
            }

            @Override
            public void onFailure(int code, String msg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, msg);
            }
        });
    }

    /**
     * Rows come from the inherited mList, which the helper fills page by page.
     */
    class SourceAdapter extends BaseAdapter<FoodSourceDetailMoudel> {

        SourceAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SourceHolder(LayoutInflater.from(mContext).inflate(R.layout.item_text_two_lines, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            SourceHolder holder = (SourceHolder) viewHolder;
            holder.tv_item_title.setText(mList.get(position).getName());
            holder.tv_item_desc.setText(mList.get(position).getContent());
        }
    }

    class SourceHolder extends RecyclerView.ViewHolder {
        TextView tv_item_title, tv_item_desc;

        SourceHolder(View view) {
            super(view);
            tv_item_title = (TextView) view.findViewById(R.id.tv_item_title);
            tv_item_desc = (TextView) view.findViewById(R.id.tv_item_desc);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is NO_POSITION while the list is being updated; such a
                    // tap is ignored instead of indexing the list.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) showDetail(mAdapter.getList().get(position).getId());
                }
            });
        }
    }
}
