/*
 * Base adapter that holds the rows of a RecyclerView as a list of T. Subclasses supply the view
 * holders and binding. setList replaces the data with a copy, addList appends to it, and both
 * refresh the view. getItemCount follows the list's size.
 */
package com.lorbera.framework.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** A RecyclerView adapter over a list of T that the screens and PullRefreshAndLoadMoreHelper fill. */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context mContext;
    /**
     * Never null, because setList swaps a null list for an empty one.
     */
    protected List<T> mList = new ArrayList<>();

    public BaseAdapter(Context context) {
        mContext = context;
    }

    /**
     * Returns the live internal list; changes made through it show only after dataSetChange.
     */
    public List<T> getList() {
        return mList;
    }

    /** Replaces the items. */
    public void setList(List<T> list) {
        // Copies the list, so later changes to the caller's list do not change the rows shown.
        mList = list == null ? new ArrayList<T>() : new ArrayList<>(list);
        notifyDataSetChanged();
    }

    /** Appends the items. */
    public void addList(List<T> list) {
        if (list != null) {
            mList.addAll(list);
        }
        // Refreshes even when list is null, so the call also serves as a plain redraw.
        notifyDataSetChanged();
    }

    public void dataSetChange() {
        notifyDataSetChanged();
    }

    public void dataSetChangeItemChanged(int position) {
        // Redraws only the row at position; position must be a valid index into mList.
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
