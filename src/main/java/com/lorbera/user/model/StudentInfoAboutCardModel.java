/*
 * A student's card info: school, current and new class names, class id, photo, name, relation,
 * gender, dorm fields and the grades with their classes. The class is serializable as a whole,
 * down to each StudentClazzModel.
 */
package com.lorbera.user.model;

import java.io.Serializable;
import java.util.List;

public class StudentInfoAboutCardModel implements Serializable {
    private String schoolName;
    private String clazzName;
    private String newClazzName;
    /**
     * ifChangeClazz and ifEmpty are plain ints, so they read 0 when never set, while the Integer
     * fields gender, ifDorm and studentDorm read null.
     */
    private int ifChangeClazz;
    private String clazzId;
    private String imageUrl;
    private String studentName;
    private String relation;
    private Integer gender;
    private Integer ifDorm;
    private Integer studentDorm;
    /**
     * Each grade carries its own class list, which gives a grade-then-class hierarchy.
     */
    private List<StudentGradeModel> gradeList;
    private int ifEmpty;

    public String getSchoolName() {
        return schoolName;
    }

    public String getClazzName() {
        return clazzName;
    }

    public String getNewClazzName() {
        return newClazzName;
    }

    public int getIfChangeClazz() {
        return ifChangeClazz;
    }

    public String getClazzId() {
        return clazzId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getRelation() {
        return relation;
    }

    public Integer getGender() {
        return gender;
    }

    public Integer getIfDorm() {
        return ifDorm;
    }

    public Integer getStudentDorm() {
        return studentDorm;
    }

    public List<StudentGradeModel> getGradeList() {
        return gradeList;
    }

    public int getIfEmpty() {
        return ifEmpty;
    }
}
