/*
 * Opens the framework's native web page for an app page. startAppWebByUrlParams parses a
 * "key=value&key=value" string, takes "page" out as the page to open and passes the other pairs to
 * startAppWeb. startAppWeb builds the URL from the H5 server address and a map of app, device,
 * user and student fields, then hands both to NativeWebActivity.actionStart. Caller-supplied
 * entries are copied in last, so they replace built-in keys of the same name.
 */
package com.sx.smartcampus.utils;

import android.content.Context;
import android.widget.Toast;

import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.ui.activity.NativeWebActivity;
import com.lorbera.framework.utils.AppUtil;
import com.lorbera.framework.utils.DeviceUtils;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.model.StudentModel;
import com.lorbera.user.model.UserModel;

import java.util.HashMap;
import java.util.Map;

public class WebStart {

    public static void startAppWebByUrlParams(Context context, String urlParams) {

        // Null or empty input shows a toast and returns, so no page is opened.
        if (urlParams == null || urlParams.length() == 0) {
            Toast.makeText(context, "参数为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // key=value&key=value....; "page" selects the page, the rest are passed on

        String[] args = urlParams.split("&");
        String page = null;
        Map<String, String> normalParams = new HashMap<>();
        for (String s : args) {
            // Splits only at the first '=', so "a=b=c" gives key "a" and value "b=c"; pairs with
            // no '=' are dropped, and a later "page" pair overwrites an earlier one.
            int index = s.indexOf("=");
            if (index != -1) {
                String key = s.substring(0, index);
                String value = s.substring(index + 1);
                if (key.equals("page")) {
                    page = value;
                } else {
                    normalParams.put(key, value);
                }
            }
        }

        // With no "page" key, only a toast is shown and nothing opens.
        if (page != null) {
            startAppWeb(context, page, normalParams);
        } else {
            Toast.makeText(context, "未配置页面参数", Toast.LENGTH_SHORT).show();
        }
    }

    public static void startAppWeb(Context context, String srcPage) {
        startAppWeb(context, srcPage, null);
    }

    public static void startAppWeb(Context context, String srcPage, Map<String, String> param) {


        // srcPage is appended to the URL unchanged.
        String url = FrameworkLibManager.getLibListener().getH5ServerAddr() + "?page=" + srcPage;
        Map<String, String> params = new HashMap<>();
        String version = AppUtil.getAppVersionName(context);
        params.put("version", version);
        params.put("platform", "android");
        params.put("deviceNo", DeviceUtils.getDeviceId(context));
        params.put("deviceName", DeviceUtils.getDeviceModel());

        UserModel userModel = UserPreferences.getUserInfo();
        StudentModel studentModel = UserPreferences.getCurrentStudent();
        // User fields are added only when a user is stored; appType is then always "2".
        if (userModel != null) {
            params.put("userId", userModel.getRealUserId());
            params.put("token", userModel.getToken());
            params.put("appType", String.valueOf(2));
        }
        if (studentModel != null) {
            // Appending "" turns each id into its string form for the map.
            params.put("studentId", studentModel.getStudentId() + "");
            params.put("clazzId", studentModel.getClazzId() + "");
            params.put("clazzName", studentModel.getClazzName());
            params.put("schoolId", studentModel.getSchoolId() + "");
            params.put("gradeId", studentModel.getGradeId() + "");
        }

        if (param != null) {

            for (String key : param.keySet()) {
                params.put(key, param.get(key));
            }
        }

        NativeWebActivity.actionStart(context, url, params);

    }
}
