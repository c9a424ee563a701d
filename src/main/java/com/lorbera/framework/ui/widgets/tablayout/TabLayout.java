/*
 * Horizontal row of text tabs kept in step with a ViewPager. newTab creates a tab, and addTab
 * appends it with an equal share of the width plus a click handler that selects it and turns the
 * pager. setupWithViewPager records the pager and listens for page changes to mark the matching
 * tab. select marks the chosen tab by coloring every tab: accent for it, title color for the rest.
 */
package com.lorbera.framework.ui.widgets.tablayout;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sx.smartcampus.R;

import java.util.ArrayList;
import java.util.List;

/** A row of tabs bound to a ViewPager: a tap turns the pager, a page change marks its tab. */
public class TabLayout extends LinearLayout {
    /**
     * Tabs in add order; a tab's index here is its page position.
     */
    private final List<Tab> tabs = new ArrayList<>();
    private ViewPager viewPager;
    /**
     * Kept so that tabs added later are colored to match the current selection.
     */
    private int selected;

    public class Tab {
        private final TextView view;

        Tab(TextView view) {
            this.view = view;
        }

        public Tab setText(CharSequence text) {
            view.setText(text);
            return this;
        }
    }

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * The tab is not shown until it is passed to addTab.
     */
    public Tab newTab() {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setTextSize(15);
        return new Tab(view);
    }

    public void addTab(Tab tab) {
        // The index is captured at add time, so tabs must be added in page order.
        final int position = tabs.size();
        tabs.add(tab);
        // A width of 0 with weight 1 gives every tab an equal share of the row.
        addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tab.view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(position);
                // Clicks before setupWithViewPager only recolor the tabs.
                if (viewPager != null) {
                    viewPager.setCurrentItem(position);
                }
            }
        });
        // Recolors all tabs, including the new one. The first tab added is highlighted because
        // selected starts at 0.
        select(selected);
    }

    public Tab getTabAt(int index) {
        // Returns null for an index out of range instead of throwing.
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    /** The tabs added stay as they are (autoRefresh is not used: titles are set by the caller). */
    public void setupWithViewPager(ViewPager pager, boolean autoRefresh) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only recolors the tabs and never turns the pager, so a tap that turns the pager
                // does not set off another page change.
                select(position);
            }
        });
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).view.setTextColor(ContextCompat.getColor(getContext(),
                    i == position ? R.color.framework_accent : R.color.framework_title_text));
        }
    }
}
