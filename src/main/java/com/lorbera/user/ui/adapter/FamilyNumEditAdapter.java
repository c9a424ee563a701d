/*
 * Shows family bindings as a relation label and a phone field per row, and edits the caller's
 * ParentBindModel objects in place. Each holder adds a single TextWatcher when it is created and
 * keeps a model reference that onBindViewHolder swaps on every bind. The watcher copies the
 * trimmed text into that model while the model is editable. The caller reads the typed phones back
 * from the same list it passed in.
 */
package com.lorbera.user.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorbera.user.R;
import com.lorbera.user.model.ParentBindModel;

import java.util.List;

/**
 * Family members as rows of relation and phone. Editable rows write the typed phone back into
 * their model; locked rows (already bound) only show it.
 */
public class FamilyNumEditAdapter extends RecyclerView.Adapter<FamilyNumEditAdapter.ItemViewHolder> {

    private List<ParentBindModel> list;

    private LayoutInflater mLayoutInflater;

    public FamilyNumEditAdapter(Context context, List<ParentBindModel> list) {
        this.list = list;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(mLayoutInflater.inflate(R.layout.item_family_num_edit, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        ParentBindModel model = list.get(position);
        // Cleared before setText, because setText triggers afterTextChanged. If it stayed set, a
        // recycled holder would copy this row's phone into the model it showed before.
        holder.model = null;
        holder.tv_relation.setText(model.getRelation());
        holder.et_phone.setText(model.getPhone());
        // Disabling the field stops typing in locked rows. The watcher also checks isEditable, so
        // a locked model is never written.
        holder.et_phone.setEnabled(model.isEditable());
        // Set last, so only typing after the bind reaches this model.
        holder.model = model;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return list == null ? 0 : list.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView tv_relation;
        EditText et_phone;
        ParentBindModel model;

        public ItemViewHolder(View view) {
            super(view);
            tv_relation = (TextView) view.findViewById(R.id.tv_relation);
            et_phone = (EditText) view.findViewById(R.id.et_phone);
            et_phone.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (model != null && model.isEditable()) {
                        // The text is trimmed before it is stored, so " 12 " becomes "12".
                        model.setPhone(s.toString().trim());
                    }
                }
            });
        }
    }
}
