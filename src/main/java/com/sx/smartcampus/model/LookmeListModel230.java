/*
 * A titled list of class cameras, each a LookmeVideoModel, read through getters.
 */
package com.sx.smartcampus.model;

import java.util.List;

public class LookmeListModel230 {
    private String title;
    private List<LookmeVideoModel> classCameraPlatfromList;

    public String getTitle() {
        return title;
    }

    public List<LookmeVideoModel> getClassCameraPlatfromList() {
        return classCameraPlatfromList;
    }
}
