/*
 * Drives a grid in which the view type, the layout and the views each holder finds all follow from
 * position alone. A span lookup, installed on attach, widens position 0 when the layout manager is
 * a GridLayoutManager. getItem lets the caller turn a reported position back into a HomeMenuModel.
 */
package com.lorbera.user.ui.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.user.R;
import com.lorbera.user.model.HomeMenuModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu grid of the "me" tab. Item 0 is the current student (photo and name) across the whole
 * row; the others are menu buttons. Only menu buttons report taps. The "myBaby" button shows a
 * mark while the student's class has been changed.
 */
public class UserChildAdapter extends RecyclerView.Adapter<UserChildAdapter.ItemViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_MENU = 1;

    private LayoutInflater mLayoutInflater;

    /**
     * Starts empty. setList replaces it without notifying, and a null list shows no rows.
     */
    private List<HomeMenuModel> list = new ArrayList<>();

    private OnItemClickListener mOnItemClickListener = null;

    public UserChildAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * This only swaps the reference, so the RecyclerView must be notified after it is called.
     */
    public void setList(List<HomeMenuModel> list) {
        this.list = list;
    }

    public HomeMenuModel getItem(int position) {
        return list.get(position);
    }

    public void setmOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Only a GridLayoutManager that is already set when the adapter attaches gets the lookup;
        // with any other manager no span lookup is installed.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With a span count of 4, the header fills all 4 cells and the menu buttons
                    // fill rows of 4 beneath it.
                    return position == 0 ? manager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type follows position alone, so the header layout is always used at 0 whatever that
        // item holds.
        return position == 0 ? TYPE_HEADER : TYPE_MENU;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.item_user_child_header : R.layout.item_user_child_menu;
        // viewType goes to the holder so it looks up only the ids that exist in the inflated
        // layout.
        return new ItemViewHolder(mLayoutInflater.inflate(layout, parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        HomeMenuModel item = list.get(position);
        holder.tv_name.setText(item.getName() == null ? "" : item.getName());
        if (position == 0) {
            // The header passes R.drawable.default_user_head as the third argument, where menu
            // icons pass 0.
            ImageLoaderHelper.displayImage(item.getImgeUrl(), holder.iv_icon, R.drawable.default_user_head);
        } else {
            ImageLoaderHelper.displayImage(item.getImgeUrl(), holder.iv_icon, 0);
            // Calling equals on the constant makes a null code give false. The mark needs both a
            // non-zero getIsChangeClass() and the BUTTON_CHILD_BABY code, so a non-zero flag on
            // any other button shows nothing.
            boolean changed = item.getIsChangeClass() != 0 && HomeMenuModel.BUTTON_CHILD_BABY.equals(item.getCode());
            // Visibility is set on every bind, so a recycled holder does not keep a mark from
            // another item.
            holder.tv_change_class.setVisibility(changed ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_icon;
        TextView tv_name;
        TextView tv_change_class;

        public ItemViewHolder(View view, int viewType) {
            super(view);
            // Header holders find only the photo and name and get no click listener, so
            // tv_change_class stays null. onBindViewHolder touches it only for positions above 0,
            // which always get menu holders.
            if (viewType == TYPE_HEADER) {
                iv_icon = (ImageView) view.findViewById(R.id.iv_child_head);
                tv_name = (TextView) view.findViewById(R.id.tv_child_name);
                return;
            }
            iv_icon = (ImageView) view.findViewById(R.id.iv_menu_icon);
            tv_name = (TextView) view.findViewById(R.id.tv_menu_name);
            tv_change_class = (TextView) view.findViewById(R.id.tv_change_class);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION is skipped; it occurs while the row is being changed.
                    if (mOnItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mOnItemClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Receives the full adapter position with the header counted, so 1 is the first menu button
     * and getItem(position) maps it back to its model.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
