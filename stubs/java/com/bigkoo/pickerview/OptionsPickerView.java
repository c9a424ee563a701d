// Small working replacement (stubs/java) for the open-source Android-PickerView library's
// OptionsPickerView, which no registry here serves: a bottom dialog with one list, or two linked
// lists (the second list follows the first one's position), that hands the chosen positions to
// OnOptionsSelectListener when the user confirms.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import com.sx.smartcampus.R;

import java.util.List;

public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(context, listener);
        }
    }

    private final Dialog dialog;
    private final NumberPicker picker1;
    private final NumberPicker picker2;
    private List<?> options1Items;
    private List<?> options2Items;

    private OptionsPickerView(Context context, final OnOptionsSelectListener listener) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pickerview_options);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        picker1 = (NumberPicker) dialog.findViewById(R.id.picker_options1);
        picker2 = (NumberPicker) dialog.findViewById(R.id.picker_options2);
        picker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillSecond(newVal);
            }
        });
        dialog.findViewById(R.id.picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.picker_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                int option2 = picker2.getVisibility() == View.VISIBLE ? picker2.getValue() : 0;
                if (listener != null) {
                    // The third position is always 0 here, whereas the library's picker can show a
                    // third linked list and report its choice.
                    listener.onOptionsSelect(picker1.getValue(), option2, 0, v);
                }
            }
        });
    }

    public void setPicker(List<?> options1Items) {
        setPicker(options1Items, null);
    }

    /** options2Items holds, at each position of the first list, the list shown beside it. */
    public void setPicker(List<?> options1Items, List<?> options2Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        fill(picker1, options1Items);
        fillSecond(0);
    }

    public void setSelectOptions(int option1) {
        if (options1Items != null && option1 >= 0 && option1 < options1Items.size()) {
            picker1.setValue(option1);
            fillSecond(option1);
        }
    }

    public void show() {
        dialog.show();
    }

    private void fillSecond(int option1) {
        List<?> items = null;
        if (options2Items != null && option1 < options2Items.size()) {
            items = (List<?>) options2Items.get(option1);
        }
        picker2.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        fill(picker2, items);
    }

    private static void fill(NumberPicker picker, List<?> items) {
        int count = items == null ? 0 : items.size();
        String[] values = new String[Math.max(count, 1)];
        values[0] = "";
        for (int i = 0; i < count; i++) {
            values[i] = String.valueOf(items.get(i));
        }
        // The old labels are dropped first: NumberPicker checks them against the new range.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setValue(0);
        picker.setWrapSelectorWheel(false);
    }
}
