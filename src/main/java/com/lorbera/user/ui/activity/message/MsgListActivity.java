/*
 * Wires the inherited list screen to a row adapter and a paging helper. After the base setup, the
 * helper receives the recycler view, the adapter, the pull-to-refresh frame and the multi-state
 * view, and it calls loadData with each page number it needs, starting at 1. Each row holder
 * routes its taps: the delete control goes to deleteMessage and the content area to
 * handleItemClick, both with the row's position.
 */
package com.lorbera.user.ui.activity.message;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.framework.utils.PullRefreshAndLoadMoreHelper;
import com.lorbera.user.R;
import com.lorbera.user.model.NoticeAndMsgModel;

/**
 * The messages of one type (extra msg_model): paged, swipe a row to delete it, tap to open it.
 */
public class MsgListActivity extends BaseMsgListActivity {

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_msg_list;
    }

    @Override
    protected void initViewsAndEvents() {
        // Called before the fields below are used; mRecyclerview, ptrFrame and multiStateView come
        // from the base class.
        super.initViewsAndEvents();
        mAdapter = new MsgListAdapter(mContext);
        mPLHelper = new PullRefreshAndLoadMoreHelper<>(mContext, mRecyclerview, mAdapter,
                new PullRefreshAndLoadMoreHelper.OnPullRefreshAndLoadMoreListener() {
                    @Override
                    public boolean checkCanDoRefresh() {
                        // Refresh is permitted regardless of the list's state.
                        return true;
                    }

                    @Override
                    public void loadListData(int pageNo) {
                        // The helper owns the page numbering; this only forwards pageNo to the
                        // inherited loader.
                        loadData(pageNo);
                    }
                });
        mPLHelper.addPullToRefrensh(ptrFrame);
        // The default first-load and failure views are set on multiStateView before the first
        // request, for page 1, starts.
        mPLHelper.setFirstLoadingAndFailViewDefault(multiStateView);
        mPLHelper.loadingStart(1);
    }

    class MsgListAdapter extends BaseAdapter<NoticeAndMsgModel> {

        MsgListAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MsgHolder(LayoutInflater.from(mContext).inflate(R.layout.item_msg_list, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            MsgHolder holder = (MsgHolder) viewHolder;
            NoticeAndMsgModel model = mList.get(position);
            holder.tv_msg_title.setText(model.getTitle());
            holder.tv_msg_content.setText(model.getContent());
            holder.tv_msg_time.setText(model.getCreate_time());
            // An if_read value of 0 marks the message unread. INVISIBLE rather than GONE keeps the
            // dot's space, so rows line up whether or not the dot shows.
            holder.view_msg_unread.setVisibility(model.getIf_read() == 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    class MsgHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv_msg_title, tv_msg_content, tv_msg_time;
        View view_msg_unread;

        MsgHolder(View view) {
            super(view);
            tv_msg_title = (TextView) view.findViewById(R.id.tv_msg_title);
            tv_msg_content = (TextView) view.findViewById(R.id.tv_msg_content);
            tv_msg_time = (TextView) view.findViewById(R.id.tv_msg_time);
            view_msg_unread = view.findViewById(R.id.view_msg_unread);
            // Both click targets share this one listener, and onClick tells them apart by view id.
            view.findViewById(R.id.ll_msg_content).setOnClickListener(this);
            view.findViewById(R.id.tv_msg_delete).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION occurs while a row is being removed or rebound, and the tap is dropped
            // then.
            if (position == RecyclerView.NO_POSITION) return;
            if (v.getId() == R.id.tv_msg_delete) {
                deleteMessage(position);
            } else {
                handleItemClick(position);
            }
        }
    }
}
