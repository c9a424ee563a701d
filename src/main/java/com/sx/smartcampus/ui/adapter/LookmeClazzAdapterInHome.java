/*
 * Binds each LookmeVideoModel of a plain list to one row that shows its name and live cover, and
 * passes row clicks to an optional listener as the adapter position. setList replaces the list
 * reference, and getItem, getItemCount and onBindViewHolder all read that same object.
 */
package com.sx.smartcampus.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbera.framework.utils.ImageLoaderHelper;
import com.sx.smartcampus.R;
import com.sx.smartcampus.model.LookmeVideoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of the class's cameras on the home tab: live cover and name. A tap reports the position.
 */
public class LookmeClazzAdapterInHome extends RecyclerView.Adapter<LookmeClazzAdapterInHome.ItemViewHolder> {

    /**
     * Used only to build the LayoutInflater for new rows.
     */
    private Context mContext;

    private List<LookmeVideoModel> list = new ArrayList<>();

    /**
     * Stays null until setmOnItemClickListener is called, and clicks are dropped while it is null.
     */
    private OnItemClickListener mOnItemClickListener = null;

    public LookmeClazzAdapterInHome(Context context) {
        mContext = context;
    }

    public void setList(List<LookmeVideoModel> list) {
        // Stores the given reference as is, with no copy taken; null is allowed because
        // getItemCount counts it as zero rows.
        this.list = list;
    }

    public List<LookmeVideoModel> getList() {
        return list;
    }

    public LookmeVideoModel getItem(int position) {
        return list.get(position);
    }

    public void setmOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_home_lookme_clazz, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        LookmeVideoModel item = list.get(position);
        // A null name is shown as an empty string, so a recycled row never keeps the previous
        // camera's name.
        holder.tv_name.setText(item.getName() == null ? "" : item.getName());
        // default_big_rect_image is the placeholder handed to the loader along with this row's
        // cover.
        ImageLoaderHelper.displayImage(item.getLiveCover(), holder.iv_cover, R.drawable.default_big_rect_image);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_cover;
        TextView tv_name;

        public ItemViewHolder(View view) {
            super(view);
            iv_cover = (ImageView) view.findViewById(R.id.iv_lookme_cover);
            tv_name = (TextView) view.findViewById(R.id.tv_lookme_name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION (-1) is returned when the row has been removed or the data
                    // changed before the next layout; the check keeps -1 from reaching the
                    // listener.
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
