/*
 * Builds the push alias and tag set for a user and passes them to the framework's listener. The
 * user's own alias and tags are used only when both are present; otherwise both are generated.
 * Generated names carry a "test" prefix when the app is not on the online server. For example,
 * online user 42 with one student gets alias "user42" and tags "user42", "parent", "school…",
 * "grade…" and "class…".
 */
package com.lorbera.user.utils;

import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.user.model.StudentModel;
import com.lorbera.user.model.UserModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 *  jpush的别名设置和标签设置等
 */
public class JpushHelper {

    /**
     * 设置极光推送的alias和tags
     *
     * @param userInfo
     */
    public static void setJpushTagsAndAlias(UserModel userInfo) {
        String alias;
        Set<String> tags;

        // If either value is missing, both are regenerated, so a supplied alias is ignored when
        // the tags are null.
        if(userInfo.getJpushAlias() == null || userInfo.getJpushTags() == null){
            // alias和tag自己生成
            boolean ifOnline = FrameworkLibManager.getLibListener().useOnlineServer();
            alias = (ifOnline ? "user" : "testuser") + userInfo.getRealUserId();
            String parent = ifOnline ? "parent" : "testparent";
            String school = ifOnline ? "school" : "testschool";
            String grade = ifOnline ? "grade" : "testgrade";
            String clazz = ifOnline ? "class" : "testclass";
    
            // A HashSet is used so that siblings in the same school, grade or class produce one
            // tag rather than duplicates.
            tags = new HashSet<>();
            tags.add(alias);
            tags.add(parent);
    
            List<StudentModel> stus = userInfo.getStudents();
            for (StudentModel s : stus) {
                tags.add(school + s.getSchoolId());
                tags.add(grade + s.getGradeId());
                tags.add(clazz + s.getClazzId());
            }
        } else {
            // userInfo 自带 alias 和 tags
            alias = userInfo.getJpushAlias();
            tags = userInfo.getJpushTags();
        }

        FrameworkLibManager.getLibListener().setJpushAliasAndTag(alias, tags);
    }
}
