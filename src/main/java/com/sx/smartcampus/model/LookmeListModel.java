/*
 * Two camera lists, class cameras and other cameras, each made of LookmeVideoModel entries and
 * read through getters.
 */
package com.sx.smartcampus.model;

import java.util.List;

public class LookmeListModel {
    private List<LookmeVideoModel> classCameraPlatfromList;
    private List<LookmeVideoModel> otherCameraPlatfromList;

    public List<LookmeVideoModel> getClassCameraPlatfromList() {
        return classCameraPlatfromList;
    }

    public List<LookmeVideoModel> getOtherCameraPlatfromList() {
        return otherCameraPlatfromList;
    }
}
