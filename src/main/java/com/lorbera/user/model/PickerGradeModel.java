package com.lorbera.user.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One grade with its class names, as the grade/class picker shows them.
 */
public class PickerGradeModel {
    public String gradeName;
    public List<String> clazzList;

    /** The grade names, in order (the picker's first column). */
    public static List getGradeList(List<PickerGradeModel> list) {
        List<String> result = new ArrayList<>();
        for (PickerGradeModel model : list) {
            result.add(model.gradeName);
        }
        return result;
    }

    /** Each grade's class names, in the same order (the picker's second column). */
    public static List getAllClazzList(List<PickerGradeModel> list) {
        List<List<String>> result = new ArrayList<>();
        for (PickerGradeModel model : list) {
            result.add(model.clazzList);
        }
        return result;
    }
}
