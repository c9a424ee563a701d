/*
 * Custom dislike dialog for the ad SDK's TTDislikeDialogAbstract. It is built from a list of
 * FilterWord reasons, with one tappable row per reason in a vertical list. A tap closes the dialog
 * first and then passes the tapped reason to the OnDislikeItemClick listener, if one is set. The
 * rows are made in onCreate, so the list given to the constructor must be non-null by the time the
 * dialog is shown.
 */
package com.lorbera.framework.ui.widgets;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.lorbera.framework.utils.DensityUtil;

import java.util.List;

/** The ad's own dislike dialog: lists the reasons; a tap reports the reason and closes. */
public class DislikeDialog extends TTDislikeDialogAbstract {
    public interface OnDislikeItemClick {
        void onItemClick(FilterWord filterWord);
    }

    /**
     * Reasons in display order, one row each.
     */
    private final List<FilterWord> words;
    /**
     * Optional; when null a tap only closes the dialog.
     */
    private OnDislikeItemClick onDislikeItemClick;

    public DislikeDialog(Context context, List<FilterWord> words) {
        super(context);
        this.words = words;
    }

    public void setOnDislikeItemClick(OnDislikeItemClick onDislikeItemClick) {
        this.onDislikeItemClick = onDislikeItemClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window features once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // 12dp of padding, converted to pixels for this screen, on all four sides of each row.
        int pad = DensityUtil.dip2px(getContext(), 12);
        // final so each row's listener captures its own reason.
        for (final FilterWord word : words) {
            TextView item = new TextView(getContext());
            item.setText(word.getName());
            item.setPadding(pad, pad, pad, pad);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes before reporting, so the listener runs after the dialog is already
                    // dismissing.
                    dismiss();
                    if (onDislikeItemClick != null) {
                        onDislikeItemClick.onItemClick(word);
                    }
                }
            });
            layout.addView(item);
        }
        setContentView(layout);
    }
}
