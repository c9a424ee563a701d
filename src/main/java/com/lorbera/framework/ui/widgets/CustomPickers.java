/*
 * Full-screen dimmed overlay with a NumberPicker wheel for choosing one CustomPickerItem. It
 * starts hidden. show fills the wheel with the item names and makes the overlay visible. The OK
 * button hides it and passes the chosen position and item to the listener. Cancel, or a tap on the
 * overlay itself, only hides it.
 */
package com.lorbera.framework.ui.widgets;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.sx.smartcampus.R;

import java.util.List;

/**
 * A picker that covers the screen (dimmed) with a wheel at the bottom; OK hands the chosen item
 * to the listener, Cancel or a tap on the dimmed part closes it.
 */
public class CustomPickers extends FrameLayout {
    public interface OnSelectItemListener {
        void OnSelect(int pos, CustomPickerItem select);
    }

    /**
     * Wheel whose values run from 0 to items.size()-1 and show the item names.
     */
    private final NumberPicker wheel;
    /**
     * Set on each show and read by OK to map the wheel value back to an item.
     */
    private List<CustomPickerItem> items;
    private OnSelectItemListener listener;

    public CustomPickers(Context context) {
        this(context, null);
    }

    public CustomPickers(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.framework_custom_pickers, this, true);
        setBackgroundColor(ContextCompat.getColor(context, R.color.framework_dim));
        // Hidden until show is called.
        setVisibility(View.GONE);
        wheel = (NumberPicker) findViewById(R.id.framework_picker_wheel);
        OnClickListener close = new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
            }
        };
        // The same listener serves both the dimmed area and Cancel: both close without reporting a
        // choice.
        setOnClickListener(close);
        findViewById(R.id.framework_picker_cancel).setOnClickListener(close);
        findViewById(R.id.framework_picker_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
                int pos = wheel.getValue();
                // Guards against a missing listener or list and an empty list. With no items the
                // wheel range is 0..0, so pos 0 is not less than size 0 and nothing is reported.
                if (listener != null && items != null && pos < items.size()) {
                    listener.OnSelect(pos, items.get(pos));
                }
            }
        });
    }

    public void setOnSelectItemListener(OnSelectItemListener listener) {
        this.listener = listener;
    }

    /** Opens on the selected item (the first when null). */
    public void show(List<CustomPickerItem> items, CustomPickerItem selected) {
        this.items = items;
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).getName();
        }
        // NumberPicker rejects a max value that the current displayed-values array is too short to
        // cover. Clearing the array first lets a longer list follow a shorter one, for example 8
        // names after 5.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        // An empty list still gets the range 0..0, because max cannot drop below min.
        wheel.setMaxValue(Math.max(names.length - 1, 0));
        wheel.setDisplayedValues(names.length == 0 ? null : names);
        wheel.setWrapSelectorWheel(false);
        // indexOf falls back to equals, and CustomPickerItem does not override it, so selected
        // must be the same object as one in items. A missing item gives -1, which the next line
        // turns into 0.
        int index = selected == null ? 0 : items.indexOf(selected);
        wheel.setValue(Math.max(index, 0));
        setVisibility(View.VISIBLE);
        // Raises the overlay above its siblings so it covers them.
        bringToFront();
    }
}
