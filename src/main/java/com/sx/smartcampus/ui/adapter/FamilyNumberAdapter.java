/*
 * Shows family members as check-box rows and keeps the checked flag on each member model itself.
 * The caller's list is held by reference, so a tap changes the caller's own data: the holder flips
 * the model's flag, redraws that row with notifyItemChanged, and then passes the position to the
 * listener, which can read the new state from its list. The check box only mirrors the model when
 * a row is bound.
 */
package com.sx.smartcampus.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorbera.user.model.ParentBindForPrimary;
import com.sx.smartcampus.R;

import java.util.List;

/**
 * Family members to buy for, as rows of check box, relation and account. A tap toggles the
 * member's checked state in the caller's list, then reports the position.
 */
public class FamilyNumberAdapter extends RecyclerView.Adapter<FamilyNumberAdapter.ItemViewHolder> {

    /** Held by reference: the caller changes it and calls notifyDataSetChanged. */
    private List<ParentBindForPrimary> list;

    private LayoutInflater mLayoutInflater;

    private OnItemClickListener mOnItemClickListener;

    /**
     * The list may be null; getItemCount then reports 0 rows.
     */
    public FamilyNumberAdapter(Context context, List<ParentBindForPrimary> list) {
        this.list = list;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(mLayoutInflater.inflate(R.layout.item_family_number, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        ParentBindForPrimary model = list.get(position);
        // The check box is set from the model on every bind, so a recycled row never keeps another
        // member's state.
        holder.cb_checked.setChecked(model.isChecked());
        holder.tv_relation.setText(model.getRelation());
        holder.tv_name.setText(model.getUsername());
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        CheckBox cb_checked;
        TextView tv_relation;
        TextView tv_name;

        public ItemViewHolder(View view) {
            super(view);
            cb_checked = (CheckBox) view.findViewById(R.id.cb_checked);
            tv_relation = (TextView) view.findViewById(R.id.tv_relation);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION appears while the adapter is updating; the tap is dropped so no
                    // wrong member gets toggled.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    ParentBindForPrimary model = list.get(position);
                    // The flip happens before the listener is called, so the listener already sees
                    // the new state.
                    model.setChecked(!model.isChecked());
                    notifyItemChanged(position);
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(position);
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
