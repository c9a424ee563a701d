/*
 * Shows a student's bound family members under a header row at position 0, and lets the user pick
 * one of them as the primary account. The header shifts every position by one, so adapter position
 * p maps to parentBindList.get(p - 1). The selection is kept in each item's state field. A tap
 * sets every item to 0 and the tapped one to 1, then redraws all rows, and the check icon shows
 * only where state equals 1. The header text depends on actionType and on the student name.
 */
package com.lorbera.user.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.user.R;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.model.ParentBindForPrimary;

import java.util.List;

public class UserPrimaryAccountSwichAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    private List<ParentBindForPrimary> parentBindList;

    private LayoutInflater mLayoutInflater;

    /**
     * A value of 1 selects the register hint in getHint2, and any other value selects the user
     * hint.
     */
    private int actionType;

    private String studentName;

    private final int ITEM_TYPE_TOP = 0;

    private final int ITEM_TYPE_ITEM = 1;


    public UserPrimaryAccountSwichAdapter(Context context, List<ParentBindForPrimary> parentBindForPrimaryList, int actionType, String studentName) {
        mContext = context;
        this.parentBindList = parentBindForPrimaryList;
        mLayoutInflater = LayoutInflater.from(context);
        this.actionType = actionType;
        // TextUtils.isEmpty is true for both null and "", so either one falls back to the current
        // student's name from UserPreferences.
        this.studentName = TextUtils.isEmpty(studentName) ? UserPreferences.getCurrentStudent().getStudentName() : studentName;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only position 0 reports ITEM_TYPE_TOP, so every other view type gets the member row
        // layout.
        if (viewType != ITEM_TYPE_TOP) {
            View view = mLayoutInflater.inflate(R.layout.item_user_primary_account, parent, false);
            return new ItemViewHolder(view);
        } else {
            View view = mLayoutInflater.inflate(R.layout.item_user_primary_account_top, parent, false);
            return new TopViewHolder(view);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == ITEM_TYPE_TOP) {
            TopViewHolder topViewHolder = (TopViewHolder) holder;
            // The first header line is a fixed string with studentName placed inside it.
            topViewHolder.tv_hitn_1.setText("请选择一位家庭成员作为" + studentName + "的主账号");
            topViewHolder.tv_hitn_2.setText(getHint2());
        } else {
            // The header row takes position 0, so the list index is one less than the position.
            ParentBindForPrimary parentBindForPrimary = parentBindList.get(position - 1);
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.tv_relation.setText(parentBindForPrimary.getRelation());
            itemViewHolder.tv_phone.setText(parentBindForPrimary.getUsername());
            // getState returns a boxed value, and the null check must run first because comparing
            // null with 1 would unbox it and throw.
            if (parentBindForPrimary.getState() != null && parentBindForPrimary.getState() == 1) {
                itemViewHolder.iv_icon_ok.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.iv_icon_ok.setVisibility(View.GONE);
            }
            ImageLoaderHelper.displayImage(parentBindForPrimary.getImage_url(), itemViewHolder.iv_head_portrait, R.drawable.default_user_head);
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so an empty list still shows the header.
        return parentBindList.size() + 1;
    }

    /**
     * Chooses the hint string by actionType and colours part of its end with global_color.
     */
    private SpannableStringBuilder getHint2() {
        String hintText2;
        if(actionType != 1){
            hintText2 = mContext.getResources().getString(R.string.user_primary_account_swich_hint_user);
        }else{
            hintText2 = mContext.getResources().getString(R.string.user_primary_account_swich_hint_regist);
        }
        // highlight the end of the hint, leaving out the last character
        int start = hintText2.length() - 9;
        // For a 20-character hint, start is 11 and end is 19, so indices 11 to 18 (eight
        // characters) are coloured. The resource must be at least 9 characters long, or start
        // becomes negative.
        int end = hintText2.length() - 1;
        SpannableStringBuilder textStyle = new SpannableStringBuilder(hintText2);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the span from taking the
        // colour.
        textStyle.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.global_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return textStyle;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ITEM_TYPE_TOP;
        } else {
            return ITEM_TYPE_ITEM;
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView tv_relation;
        TextView tv_phone;
        ImageView iv_head_portrait;
        ImageView iv_icon_ok;

        public ItemViewHolder(View view) {
            super(view);
            tv_relation = (TextView) view.findViewById(R.id.tv_relation);
            tv_phone = (TextView) view.findViewById(R.id.tv_phone);
            iv_head_portrait = (ImageView) view.findViewById(R.id.iv_head_portrait);
            iv_icon_ok = (ImageView) view.findViewById(R.id.iv_icon_ok);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition counts the header row, so 1 is subtracted to get the list
                    // index.
                    int position = getLayoutPosition() - 1;
                    ParentBindForPrimary parentBindForPrimary = parentBindList.get(position);
                    // Tapping the row that is already selected does nothing and skips the redraw.
                    if (parentBindForPrimary.getState() != null && parentBindForPrimary.getState() == 1) {
                        return;
                    }
                    // All items are cleared first, so only the tapped item ends with state 1.
                    for (ParentBindForPrimary eachItem : parentBindList) {
                        eachItem.setState(0);
                    }
                    parentBindList.get(position).setState(1);
                    // A full refresh is used because both the old and the new selected rows change
                    // their check icon.
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Holds the two header text views. It has no click handling, so taps on the header do nothing.
     */
    class TopViewHolder extends RecyclerView.ViewHolder {

        TextView tv_hitn_1;
        TextView tv_hitn_2;

        public TopViewHolder(View view) {
            super(view);
            tv_hitn_1 = (TextView) view.findViewById(R.id.tv_hitn_1);
            tv_hitn_2 = (TextView) view.findViewById(R.id.tv_hitn_2);
        }

    }
}
