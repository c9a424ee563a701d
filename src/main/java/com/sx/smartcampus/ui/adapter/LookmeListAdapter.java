/*
 * Shows group title rows and camera rows in one RecyclerView, using mList and mContext from
 * BaseAdapter. Each model's _itemType picks the row kind, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills it by checking the holder's class. Only camera rows take
 * clicks, and these reach the listener as adapter positions.
 */
package com.sx.smartcampus.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbera.framework.ui.adapter.BaseAdapter;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.sx.smartcampus.R;
import com.sx.smartcampus.model.LookmeVideoModel;

/**
 * Cameras as rows of cover and name; items with _itemType 1 are group title rows. A tap on a
 * camera row reports its position in the list.
 */
public class LookmeListAdapter extends BaseAdapter<LookmeVideoModel> {
    private static final int TYPE_TITLE = 1;

    private OnItemClickListener mOnItemClickListener;

    public LookmeListAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The model's own number is the view type, so any value other than TYPE_TITLE, such as the
        // 2 that LookmeFragment sets, gets a camera row.
        return mList.get(position).get_itemType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == TYPE_TITLE) {
            return new TitleViewHolder(inflater.inflate(R.layout.item_lookme_title, parent, false));
        }
        return new VideoViewHolder(inflater.inflate(R.layout.item_lookme_video, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LookmeVideoModel model = mList.get(position);
        // Checking the holder class matches the choice made in onCreateViewHolder: a type-1 item
        // always gets a TitleViewHolder, and every other type gets a VideoViewHolder.
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).tv_title.setText(model.get_titleName());
        } else {
            VideoViewHolder videoHolder = (VideoViewHolder) holder;
            videoHolder.tv_name.setText(model.getName());
            ImageLoaderHelper.displayImage(model.getLiveCover(), videoHolder.iv_cover, R.drawable.lookme_cover_default);
        }
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;

        TitleViewHolder(View view) {
            super(view);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
        }
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_cover;
        TextView tv_name;

        VideoViewHolder(View view) {
            super(view);
            iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Title rows set no click listener, so every position reported here belongs to
                    // a camera row; NO_POSITION is filtered out for rows that were removed or are
                    // waiting for a layout.
                    if (mOnItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mOnItemClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        /**
         * The value is the adapter position, so it can index the adapter's list directly.
         */
        void onItemClick(int positionInList);
    }
}
