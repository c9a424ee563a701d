/*
 * Builds option pickers from the pickerview library around a selection listener. The one-list
 * helper fills the picker with the given strings, preselects the index and shows it at once. The
 * builder method lets callers set further options before building.
 */
package com.lorbera.framework.utils;

import android.content.Context;

import com.bigkoo.pickerview.OptionsPickerView;

import java.util.List;

/** Option pickers of the screens. */
public class PickerViewUtil {
    public static OptionsPickerView.Builder getOptionsPickerViewBuilder(Context context,
                                                                       OptionsPickerView.OnOptionsSelectListener listener) {
        return new OptionsPickerView.Builder(context, listener);
    }

    /** One list, opened at selectedIndex. */
    public static void showOptionsPickerView(Context context, List<String> items, int selectedIndex,
                                             OptionsPickerView.OnOptionsSelectListener listener) {
        OptionsPickerView pickerView = getOptionsPickerViewBuilder(context, listener).build();
        pickerView.setPicker(items);
        pickerView.setSelectOptions(selectedIndex);
        pickerView.show();
    }
}
