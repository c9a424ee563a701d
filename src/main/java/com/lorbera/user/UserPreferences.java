/*
 * Keeps the logged-in user's data in shared preferences through the helpers of BasePreferences.
 * User info, current student, baby button and balance are also cached in static fields. Getters
 * load from storage only while the cache is null; setters write the cache first and then storage;
 * the remove methods clear both, so the next get reloads. Other values, such as phone, code send
 * times, font size and per-student flags, go straight through SharedPreferences on each call, and
 * the two JSON lists are parsed with Gson on every read.
 */
package com.lorbera.user;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorbera.framework.BasePreferences;
import com.lorbera.user.model.BabyButtonModel;
import com.lorbera.user.model.HomeMenuModel;
import com.lorbera.user.model.MsgTypeModel;
import com.lorbera.user.model.StudentModel;
import com.lorbera.user.model.UserModel;
import com.lorbera.user.model.UserPhoneAndHeadModel;

import java.lang.reflect.Type;
import java.util.List;

public class UserPreferences extends BasePreferences {

    /**
     * Lazily filled caches where null means not yet loaded, so a value stored as null is read
     * again from preferences on every get.
     */
    private static UserModel userInfo;
    private static StudentModel currentStudent;
    private static BabyButtonModel babyButton;
    private static String money;

    public static String getUserBalance() {
        if (money == null) {
            // The cast picks the String overload of get. With nothing stored, money stays null and
            // the next call reads storage again.
            money = get("user_money", (String) null);
        }
        return money;
    }

    public static void setUserBalance(String money) {
        UserPreferences.money = money;
        set("user_money", money);
    }

    public static UserModel getUserInfo() {
        if (userInfo == null) {
            userInfo = get("user_info", UserModel.class);
        }
        return userInfo;
    }

    public static void setUserInfo(UserModel userInfo) {
        UserPreferences.userInfo = userInfo;
        set("user_info", userInfo);
    }

    public static void removeUserInfo() {
        // The cache is cleared along with the stored value; otherwise getUserInfo would keep
        // returning the old user.
        userInfo = null;
        remove("user_info");
    }

    public static String getUserPhone() {
        SharedPreferences prefs = getPrefs();
        return prefs.getString("user_phone", null);
    }

    public static void setUserPhone(String phone) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("user_phone", phone);
        submit(editor);
    }

    /**
     * 设置用户头像，格式为  手机号@@头像地址
     */
    public static void setUserHeadPortrait(String phone, String headUrl) {
        // Nothing is written when either part is empty, so an older stored pair is kept as it is.
        if(TextUtils.isEmpty(phone) || TextUtils.isEmpty(headUrl)) {
            return;
        }
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("user_head_portrait", phone + "@@" + headUrl);
        submit(editor);
    }

    public static UserPhoneAndHeadModel getUserHeadPortrait() {
        SharedPreferences prefs = getPrefs();
        String phoneAndHeadUrl = prefs.getString("user_head_portrait", null);
        if(TextUtils.isEmpty(phoneAndHeadUrl)) {
            return null;
        }
        // A value is decoded only when it splits into exactly two parts. "a@@b" gives accountNo
        // "a" and imageUrl "b", while an image address containing another @@ gives three parts and
        // returns null.
        if(!phoneAndHeadUrl.contains("@@")) {
            return null;
        }
        String[] split = phoneAndHeadUrl.split("@@");
        if(split.length != 2) {
            return null;
        }

        UserPhoneAndHeadModel model = new UserPhoneAndHeadModel();
        model.accountNo = split[0];
        model.imageUrl = split[1];

        return model;
    }

    /**
     * return "" 如果获取不到
     */
    public static String getCurrentStudentId() {
        // Goes through getCurrentStudent, so a student stored earlier is loaded into the cache
        // first; returns an empty string when none is stored.
        StudentModel current = getCurrentStudent();
        if(current != null) {
            return current.getStudentId();
        } else {
            return "";
        }
    }

    public static void setCurrentStudent(StudentModel currentStudent) {
        UserPreferences.currentStudent = currentStudent;
        set("student_current", currentStudent);
        // Runs after both the cache and the stored value hold the new student, so anything it
        // reads through this class sees the new one.
        UserLibManager.updateRequestCommonParams();
    }

    public static StudentModel getCurrentStudent() {
        if (currentStudent == null) {
            currentStudent = get("student_current", StudentModel.class);
        }
        return currentStudent;
    }

    public static void removeCurrentStudent() {
        // Unlike setCurrentStudent, removal does not call
        // UserLibManager.updateRequestCommonParams.
        currentStudent = null;
        remove("student_current");
    }

    public static long getAuthCodeSendTime() {
        SharedPreferences prefs = getPrefs();
        // Returns zero when no code send time has been saved.
        return prefs.getLong("auth_code_send_time", 0);
    }

    public static void setAuthCodeSendTime(long time) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong("auth_code_send_time", time);
        submit(editor);
    }


    public static long getAuthCodeSendTimeAboutRegist() {
        SharedPreferences prefs = getPrefs();
        return prefs.getLong("auth_code_send_time_about_regist", 0);
    }

    public static void setAuthCodeSendTimeAboutRegist(long time) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong("auth_code_send_time_about_regist", time);
        submit(editor);
    }

    public static long getAuthCodeSendTimeAboutLogin() {
        SharedPreferences prefs = getPrefs();
        return prefs.getLong("auth_code_send_time_about_login", 0);
    }

    public static void setAuthCodeSendTimeAboutLogin(long time) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong("auth_code_send_time_about_login", time);
        submit(editor);
    }

    public static void removeAuthCodeSendTime() {
        // Only the general key is removed; the register and login send times are kept.
        remove("auth_code_send_time");
    }

    public static List<HomeMenuModel> getHomeMenuList() {
        SharedPreferences prefs = getPrefs();
        String json = prefs.getString("home_menu_list", null);
        try {
            Type type = new TypeToken<List<HomeMenuModel>>() {
            }.getType();
            // With no stored string, Gson returns null. Any parse failure is swallowed and also
            // ends as null, so callers must handle null.
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
        }
        return null;
    }

    public static void setHomeMenuList(List<HomeMenuModel> list) {
        set("home_menu_list", list);
    }

    public static List<MsgTypeModel> getMsgTypeList(){
        SharedPreferences prefs = getPrefs();
        String json = prefs.getString("user_msg_type", null);
        try {
            Type type = new TypeToken<List<MsgTypeModel>>() {}.getType();
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
        }
        return null;
    }

    public static void setMsgTypeList(List<MsgTypeModel> list){
        set("user_msg_type", list);
    }

    public static BabyButtonModel getBabyButton() {
        if (babyButton == null) {
            babyButton = get("user_baby_btn_model", BabyButtonModel.class);
        }
        return babyButton;
    }

    public static void setBabyButton(BabyButtonModel babyModel) {
        babyButton = babyModel;
        set("user_baby_btn_model", babyButton);
    }

    public static void removeHomeMenuList() {
        // Removes through an editor directly; there is no cached copy of the menu list to clear.
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.remove("home_menu_list");
        submit(edit);
    }

    public static void setDepositAlertTimeAboutStuId(String stuId, long time) {
        SharedPreferences.Editor editor = getPrefs().edit();
        // Each student gets its own key by appending the id; a null id becomes the text null in
        // the key.
        editor.putLong("deposit_alert_time_about_stu_id_" + stuId, time);
        submit(editor);
    }

    public static long getDepositAlertTimeAboutStuId(String stuId) {
        SharedPreferences prefs = getPrefs();
        return prefs.getLong("deposit_alert_time_about_stu_id_" + stuId, 0);
    }

    public static void setNewsFontSize(int fontid) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt("news_font_size", fontid);
        submit(editor);
    }

    public static int getNewsFontSize() {
        SharedPreferences prefs = getPrefs();
        // Returns 0 when no font choice has been saved.
        return prefs.getInt("news_font_size", 0);
    }

    //根据学生ID  判断
    public static Boolean getCheckHaveMicro(String studentId){
        SharedPreferences prefs = getPrefs();
        return prefs.getBoolean("check_have_micro_"+studentId,false);
    }

    public static void setCheckHaveMicro(String studentId,Boolean isHave){
        SharedPreferences.Editor editor = getPrefs().edit();
        // isHave must not be null: putBoolean takes a primitive, and unboxing null throws
        // NullPointerException.
        editor.putBoolean("check_have_micro_"+studentId, isHave);
        submit(editor);
    }
}
