/*
 * A grade's id and name with its classes, serializable together with its StudentClazzModel
 * entries; it is the nested level of StudentInfoAboutCardModel's gradeList.
 */
package com.lorbera.user.model;

import java.io.Serializable;
import java.util.List;

public class StudentGradeModel implements Serializable {
    private String id;
    private String name;
    private List<StudentClazzModel> clazzList;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<StudentClazzModel> getClazzList() {
        return clazzList;
    }
}
