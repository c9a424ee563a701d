/*
 * One child of the stored user, as held in UserModel's students list. It also offers a lookup of a
 * child by id from UserPreferences and a test of stageState for a nursery school.
 */
package com.lorbera.user.model;

import com.lorbera.user.UserPreferences;
import java.io.Serializable;

public class StudentModel implements Serializable {
    private String studentId;
    private String studentName;
    private String schoolId;
    private String schoolName;
    private String gradeId;
    private String clazzId;
    private String clazzName;
    private String iamgeUrl;
    private String relation;
    private int gender;
    private int stageState;
    /**
     * These are Integer flags, null when absent, unlike the int fields gender and stageState,
     * which read 0 when unset.
     */
    private Integer ifDivide;
    private Integer ifOnline;

    public String getStudentId() {
        return studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getGradeId() {
        return gradeId;
    }

    public String getClazzId() {
        return clazzId;
    }

    public String getClazzName() {
        return clazzName;
    }

    public String getIamgeUrl() {
        return iamgeUrl;
    }

    public String getRelation() {
        return relation;
    }

    public int getGender() {
        return gender;
    }

    public int getStageState() {
        return stageState;
    }

    public Integer getIfDivide() {
        return ifDivide;
    }

    public Integer getIfOnline() {
        return ifOnline;
    }

    /**
     * stageState 1 is a nursery school (no micro lessons, the low baby-button list).
     */
    public static boolean isNurserySchool(int stageState) {
        // Any other value, including 0 for an unset field, counts as not a nursery school.
        return stageState == 1;
    }

    /**
     * The stored user's child with this id, or null.
     */
    public static StudentModel getStudentById(String studentId) {
        // UserPreferences is asked for the user on every call; nothing is cached in this class.
        UserModel user = UserPreferences.getUserInfo();
        // A missing user, a missing child list or a null id each return null before the search
        // starts.
        if (user == null || user.getStudents() == null || studentId == null) {
            return null;
        }
        for (StudentModel student : user.getStudents()) {
            // equals is called on the given id rather than the stored one, so a child with a null
            // id is skipped rather than throwing. When ids repeat, the first match in list order
            // wins.
            if (studentId.equals(student.getStudentId())) {
                return student;
            }
        }
        return null;
    }
}
