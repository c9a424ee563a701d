/*
 * Keeps the stored user profile in step with the server and answers whether the current student's
 * school has the micro feature. updateUserinfo merges fresh data with the stored profile and
 * refreshes dependent state, such as request parameters, push tags, the current student and
 * contacts. checkHaveMicro answers first from a per-school memory cache or from preferences. It
 * then asks the server and reports a changed answer through onChange.
 */
package com.lorbera.user.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.framework.utils.CrashReportUtil;
import com.lorbera.framework.utils.DialogUtil;
import com.lorbera.framework.utils.StringUtils;
import com.lorbera.user.UserLibManager;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.StudentModel;
import com.lorbera.user.model.UserModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserHelper {

    /**
     * Only notifyType "1" counts as a class change; null, empty or any other value returns false.
     */
    public static boolean studentClazzChanged(String notifyType) {
        if (TextUtils.isEmpty(notifyType)) {
            return false;
        }
        if (notifyType.equals("1")) {
            return true;
        }
        return false;
    }

    /**
     * Shows a loading dialog while fetching fresh user info. On success, the data is merged with
     * currentStudentId kept as current, and only then is the callback run. On failure, the server
     * message is shown and the callback is never called.
     */
    public static void updateUserInfoWhenStudentClazzModifiedByOtherParent(final Context context, final String currentStudentId, final Callback callback) {
        final DialogUtil mDialog = new DialogUtil(context);
        mDialog.showLoadingDialog();
        ApiUser.synchronousUserInfo(context, new ApiBase.ResponseMoldel<UserModel>() {
            @Override
            public void onSuccess(UserModel response) {
                mDialog.closeDialog();
                updateUserinfo(context, response, currentStudentId);
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, msg);
            }
        });
    }

    public static void updateUserinfo(Context context, UserModel newUserinfo) {
        updateUserinfo(context, newUserinfo, null);
    }

    public static void updateUserinfo(Context context, UserModel newUserinfo, String currentStudentId) {
        if (newUserinfo == null) {
            CrashReportUtil.postCatchedException("synchronousUserInfo: newUserinfo == null");
            return;
        }

        UserModel oldUserinfo = UserPreferences.getUserInfo();

        // 未指定时沿用当前学生id
        if (currentStudentId == null || currentStudentId.equals("")) {
            // A null or empty id falls back to the stored current student's id.
            currentStudentId = UserPreferences.getCurrentStudentId();
        }

        // 新数据没有token时保留原来的token
        boolean newTokenIsEmpty = newUserinfo.getToken() == null || newUserinfo.getToken().equals("");
        boolean oldUserinfoIsNotNull = oldUserinfo != null;
        // With no stored profile, an empty new token is saved as it is.
        if (newTokenIsEmpty && oldUserinfoIsNotNull) {
            newUserinfo.setToken(oldUserinfo.getToken());
        }

        //更新到本地存储
        UserPreferences.setUserInfo(newUserinfo);

        //更新登陆的手机号
        UserPreferences.setUserPhone(newUserinfo.getAccountNo());

        //保存账号对应的头像
        UserPreferences.setUserHeadPortrait(newUserinfo.getAccountNo(), newUserinfo.getImageUrl());

        //更新登陆用户信息完成之后，更新请求数据需要的basicParams
        UserLibManager.updateRequestCommonParams();

        // 极光推送标签和别名
        JpushHelper.setJpushTagsAndAlias(newUserinfo);

        // needRefresh becomes true when the contacts may have changed, and
        // originStudentsContainCurrenStudentId records whether the chosen student still exists.
        boolean needRefresh = false;
        boolean originStudentsContainCurrenStudentId = false;

        // 更新 CurrentStudent
        List<StudentModel> newStudents = newUserinfo.getStudents();
        // Each new student is checked twice: once as a possible current student, and once for
        // changes against the stored list. With no stored profile, needRefresh stays false.
        for (StudentModel newStudent : newStudents) {
            if (newStudent.getStudentId().equals(currentStudentId)) {
                //当前学生数据，与之绑定的组件就会刷新
                UserPreferences.setCurrentStudent(newStudent);
                originStudentsContainCurrenStudentId = true;
            }

            // 通讯录是否需要刷新
            // 联系人变更的情况:学校增加班级变化
            if (oldUserinfo != null && oldUserinfo.getStudents() != null && newUserinfo.getStudents() != null) {
                // A different number of students forces a refresh. For example, 2 stored students
                // and 3 new ones trigger it.
                if (oldUserinfo.getStudents().size() != newUserinfo.getStudents().size()) {
                    //孩子数目变化，肯定需要刷新
                    needRefresh = true;
                } else {
                    //孩子数目没变化的，可能班级信息变化
                    List<StudentModel> oldStudents = oldUserinfo.getStudents();
                    boolean newStudentFindInOldStudents = false;
                    boolean oldStudentClazzChanged = false;
                    // A refresh is also needed when the new student's id is missing from the old
                    // list, or when the same id now has a different clazzId, for example class "A"
                    // changing to "B".
                    for (StudentModel oldStudent : oldStudents) {
                        if (oldStudent.getStudentId().equals(newStudent.getStudentId())) {
                            newStudentFindInOldStudents = true;
                            if (!oldStudent.getClazzId().equals(newStudent.getClazzId())) {
                                oldStudentClazzChanged = true;
                            }
                        }
                    }
                    if (!newStudentFindInOldStudents || oldStudentClazzChanged) {
                        needRefresh = true;
                    }
                }
            }
        }

        // When the chosen id is gone, the first new student becomes current; an empty list leaves
        // the stored current student unchanged.
        if (!originStudentsContainCurrenStudentId) {
            if (newUserinfo.getStudents().size() > 0) {
                //如果当前学生id改变，直接选一个新的孩子作为当前学生
                UserPreferences.setCurrentStudent(newUserinfo.getStudents().get(0));
            }
        }
        // Contacts are refreshed once, after the whole list is compared, no matter how many
        // students changed.
        if (needRefresh) {
            //更新通讯录
            FrameworkLibManager.getLibListener().refreshContacts(context);
        }
    }

    /**
     * Maps school id to the last known micro result for the life of the process.
     * clearCheckHaveMicroCache replaces the map, so the next check reads preferences and asks the
     * server again.
     */
    private static Map<String, Boolean> schoolHaveMicroCache = new HashMap<>();
    public static void clearCheckHaveMicroCache() {
        schoolHaveMicroCache = new HashMap<>();
    }
    /**
     * Does nothing when there is no current student. A stageState of 1 answers false at once, with
     * no cache or server use. An empty school id becomes a null key, which HashMap accepts.
     */
    public static void checkHaveMicro(final Context context, final OnCheckHaveMicroCallback callback) {
        if (UserPreferences.getCurrentStudent() == null) {
            return;
        }
        // stageState 为 1 时直接返回false
        if (UserPreferences.getCurrentStudent().getStageState() == 1) {
            callback.onResult(false);
            return;
        }
        String schoolId = null;
        if (!StringUtils.isStringEmpty(UserPreferences.getCurrentStudent().getSchoolId())) {
            schoolId = UserPreferences.getCurrentStudent().getSchoolId();
        }

        // A cached school is answered without a server call, so onChange can fire only on the
        // first check per school after the cache is cleared.
        if (schoolHaveMicroCache.containsKey(schoolId)) {
            callback.onResult(schoolHaveMicroCache.get(schoolId));
            return;
        }

        // 先返回本地结果，再向后台确认，有变化时回调 onChange
        final Boolean local = UserPreferences.getCheckHaveMicro(schoolId);
        schoolHaveMicroCache.put(schoolId, local);
        callback.onResult(local);

        // The id is captured at request time, so the server's answer is stored under the school
        // that was asked about, even if the current student changes meanwhile.
        final String tempSchoolId = schoolId;
        ApiUser.checkHaveMicro(context, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                Log.d("checkHaveMicro", errorCode + "," + msg);
            }

            @Override
            public void onSuccess(Object response) {
                boolean hasMicro = false;
                // Only a response whose text is "1" means the school has micro; null or anything
                // else means it does not.
                if (response != null && response.toString().equals("1")) {
                    hasMicro = true;
                }
                // Preferences, cache and onChange are updated only when the server differs from
                // the local answer; an equal answer or a failure leaves the local value in place.
                if (hasMicro != local) {
                    UserPreferences.setCheckHaveMicro(tempSchoolId, hasMicro);
                    schoolHaveMicroCache.put(tempSchoolId, hasMicro);
                    callback.onChange(hasMicro);
                }
            }
        });
    }

    /**
     * onResult gives the first answer before any server reply; onChange later reports a corrected
     * value.
     */
    public interface OnCheckHaveMicroCallback {
        void onResult(boolean hasMicro);
        void onChange(boolean hasMicro);
    }

    public interface Callback {
        void onSuccess(UserModel response);
    }
}
