/*
 * Binds home menu models to grid cells and picks a column count for a menu of a given size.
 * setList swaps the list reference without notifying, so the caller refreshes the grid itself.
 * onBindViewHolder sizes the icon when the model gives a width, loads the icon image, and shows
 * the label only when there is text. A tap passes the holder's current adapter position to the
 * listener, and getItem turns that position back into a model.
 */
package com.sx.smartcampus.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbera.framework.utils.DensityUtil;
import com.lorbera.framework.utils.ImageLoaderHelper;
import com.lorbera.user.model.HomeMenuModel;
import com.sx.smartcampus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu grid of the home tab: icon, name and, when set, a small label (imgeText) on each
 * button. A tap reports the position.
 */
public class HomeMenuAdapter extends RecyclerView.Adapter<HomeMenuAdapter.ItemViewHolder> {

    private Context mContext;

    private List<HomeMenuModel> list = new ArrayList<>();

    private OnItemClickListener mOnItemClickListener = null;

    public HomeMenuAdapter(Context context) {
        mContext = context;
    }

    /**
     * Columns of the grid for a menu of this size: one row of up to five, otherwise five columns
     * when the menu fills whole rows of five, else four.
     */
    public static int getSpanCount(int size) {
        // Empty or negative sizes give 1, so the column count is never zero.
        if (size <= 0) {
            return 1;
        }
        if (size <= 5) {
            return size;
        }
        // 3 items give 3 columns, 10 give 5 (two full rows), 7 give 4 (rows of 4 and 3), and 12
        // give 4 (three rows).
        return size % 5 == 0 ? 5 : 4;
    }

    public void setList(List<HomeMenuModel> list) {
        // Only the reference changes; the caller has to notify the adapter. A null list shows no
        // cells.
        this.list = list;
    }

    public List<HomeMenuModel> getList() {
        return list;
    }

    public HomeMenuModel getItem(int position) {
        return list.get(position);
    }

    public void setmOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_home_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        HomeMenuModel item = list.get(position);
        // A null name shows as empty text rather than "null".
        holder.tv_name.setText(item.getName() == null ? "" : item.getName());
        // The width is in dp, converted to px and used for both sides, so the icon stays square.
        // Without a positive width, the icon's layout params are left as they are.
        if (item.getImageWidth() != null && item.getImageWidth() > 0) {
            int width = DensityUtil.dip2px(mContext, item.getImageWidth());
            holder.iv_icon.getLayoutParams().width = width;
            holder.iv_icon.getLayoutParams().height = width;
        }
        ImageLoaderHelper.displayImage(item.getImgeUrl(), holder.iv_icon, 0);
        holder.tv_text.setText(item.getImgeText());
        // The label is hidden when its text is null or empty, so an unlabeled button shows no
        // empty badge.
        holder.tv_text.setVisibility(TextUtils.isEmpty(item.getImgeText()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_icon;
        TextView tv_name;
        TextView tv_text;

        public ItemViewHolder(View view) {
            super(view);
            iv_icon = (ImageView) view.findViewById(R.id.iv_home_menu_icon);
            tv_name = (TextView) view.findViewById(R.id.tv_home_menu_name);
            tv_text = (TextView) view.findViewById(R.id.tv_home_menu_text);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener must be set and the position valid; otherwise the tap does
                    // nothing.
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
