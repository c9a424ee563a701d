/*
 * Groups HomeMenuModel entries into two lists, highList and lowList; either list is null when the
 * field was never filled.
 */
package com.lorbera.user.model;

import java.util.List;

public class BabyButtonModel {
    private List<HomeMenuModel> highList;
    private List<HomeMenuModel> lowList;

    public List<HomeMenuModel> getHighList() {
        return highList;
    }

    public List<HomeMenuModel> getLowList() {
        return lowList;
    }
}
