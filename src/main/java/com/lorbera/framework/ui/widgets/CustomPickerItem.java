package com.lorbera.framework.ui.widgets;

/** One entry of CustomPickers: a key and the name shown. */
public class CustomPickerItem {
    private String id;
    private String name;

    public CustomPickerItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
