/*
 * Binds the NewsModel list held in the base adapter's mList to RecyclerView rows inflated from
 * item_news_list. RecyclerView calls onCreateViewHolder to build each ItemViewHolder, which looks
 * up its three views once and installs the tap handler, then onBindViewHolder per position to fill
 * in the title, like count and image. The tap handler reads the listener field when the tap
 * happens, so a listener set after rows exist still receives taps.
 */
package com.lorbera.news.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.news.R;
import com.lorbera.news.model.NewsModel;

/**
 * News rows: title, like count and picture. A tap reports the row position.
 */
public class NewsListAdapter extends BaseAdapter<NewsModel> {

    /**
     * Null until setOnItemClickListener is called; taps made while it is null are dropped.
     */
    private OnItemClickListener mOnItemClickListener;

    public NewsListAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_news_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        NewsModel model = mList.get(position);
        holder.tv_news_title.setText(model.getTitle());
        // A null like count is shown as 0, so the label reads "点赞 0" rather than "点赞 null".
        holder.tv_news_like.setText("点赞 " + (model.getLikeCount() == null ? 0 : model.getLikeCount()));
        ImageLoaderHelper.displayImage(model.getImageUrl(), holder.iv_news_image, R.drawable.news_default_image);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_news_title;
        TextView tv_news_like;
        ImageView iv_news_image;

        ItemViewHolder(View view) {
            super(view);
            tv_news_title = (TextView) view.findViewById(R.id.tv_news_title);
            tv_news_like = (TextView) view.findViewById(R.id.tv_news_like);
            iv_news_image = (ImageView) view.findViewById(R.id.iv_news_image);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is NO_POSITION while a row is being removed or before a
                    // pending adapter change is laid out, so this avoids reporting -1. The
                    // position is read at tap time, not bind time, so it stays right after inserts
                    // or removals.
                    if (mOnItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mOnItemClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
