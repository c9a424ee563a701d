package com.lorbera.user;

import android.content.Context;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.net.RequestEntityBuilder2;
import com.lorbera.user.model.StudentModel;
import com.lorbera.user.model.UserModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry of the user module: the app registers its listener here (IM login/logout, dev page), and
 * the common request params (token, user and current student) are kept in line with the stored user.
 */
public class UserLibManager {

    public interface LibListener {
        void onImLogin(Context context, String userId, String password, ApiBase.ResponseMoldel<Boolean> responseMoldel);

        void onImLogOut(ApiBase.ResponseMoldel<Boolean> responseMoldel);

        Class<?> getDevPage();
    }

    private static LibListener libListener;

    public static void setLibListener(LibListener listener) {
        libListener = listener;
    }

    public static LibListener getLibListener() {
        return libListener;
    }

    /**
     * Puts token, userId and the current student's ids (the first student while none is chosen)
     * into the params every request carries.
     */
    public static void updateRequestCommonParams() {
        Map<String, Object> params = new HashMap<>();
        UserModel user = UserPreferences.getUserInfo();
        if (user != null) {
            params.put("token", user.getToken());
            params.put("userId", user.getUserId());
            StudentModel student = UserPreferences.getCurrentStudent();
            if (student == null && user.getStudents() != null && !user.getStudents().isEmpty()) {
                student = user.getStudents().get(0);
            }
            if (student != null) {
                params.put("studentId", student.getStudentId());
                params.put("clazzId", student.getClazzId());
                params.put("schoolId", student.getSchoolId());
            }
        }
        RequestEntityBuilder2.setCommonParams(params);
    }
}
