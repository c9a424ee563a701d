/*
 * Static helpers that send the parent app's account, wallet, student, card and feedback requests
 * to the server. Each method puts its arguments into a fresh HashMap under the server's key names,
 * passes that map through RequestEntityBuilder2.build, and hands the result to ApiBase2.post with
 * the target URL and the caller's callback. The reply arrives only through that callback, typed by
 * the ApiBase.ResponseMoldel parameter. Most URLs come from one of two base paths under
 * BaseRequestConst.HOST_SERVER; the two feedback methods build their own. The class holds no
 * state, so calls can be made in any order.
 */
package com.lorbera.user.api;

import android.content.Context;
import android.text.TextUtils;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;
import com.lorbera.user.model.ActionRewardModel;
import com.lorbera.user.model.AllBalanceModel;
import com.lorbera.user.model.BabyButtonModel;
import com.lorbera.user.model.BootPageModel;
import com.lorbera.user.model.CaptchaModel;
import com.lorbera.user.model.HomeMenuModel;
import com.lorbera.user.model.KmoneyResultMoudel;
import com.lorbera.user.model.ParentBindForPrimary;
import com.lorbera.user.model.ParentBindModel;
import com.lorbera.user.model.StudentInfoAboutCardModel;
import com.lorbera.user.model.StudentModel;
import com.lorbera.user.model.UserDetailModel;
import com.lorbera.user.model.UserModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * There are no fields; the host is concatenated on every call rather than cached, so each request
 * uses whatever HOST_SERVER holds at that moment.
 */
public class ApiUser {
    /**
     * Base path for the endpoints under "/sx/parent/user"; for example, synchronousUserInfo posts
     * to HOST_SERVER + "/sx/parent/user/synchronous".
     */
    public static String getUserUrl(){
        return BaseRequestConst.HOST_SERVER+"/sx/parent/user";
    }
    /**
     * Base path for the endpoints under "/sx/parent/newuser". Some suffixes exist under both
     * bases, such as "/getParentList", so choosing the wrong base sends the request to a different
     * endpoint.
     */
    public static String getUserUrl210(){
        return BaseRequestConst.HOST_SERVER+"/sx/parent/newuser";
    }


    /**
     * Sends only the action string, unchanged, and the callback receives an ActionRewardModel.
     */
    public static void  actionReward(Context context, String action, ApiBase.ResponseMoldel<ActionRewardModel> responseMoldel){
        Map<String, Object>  data = new HashMap<>();
        data.put("action", action);
        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context, getUserUrl210() + "/actionReward", map, responseMoldel);
    }
    
    /**
     * The parameter names differ from the wire keys: pageNum goes out as "page" and pageSize as
     * "count". For example, (2, 20, 1) sends page=2, count=20, productType=1.
     */
    public static  void pageParentWalletFlowing(Context context, int pageNum, int pageSize, int productType, ApiBase.ResponseMoldel<KmoneyResultMoudel> responseMoldel){
        Map<String, Object> data = new HashMap<>();
        data.put("page", pageNum);
        data.put("count", pageSize);
        data.put("productType", productType);
      Map map = RequestEntityBuilder2.build(data);
      ApiBase2.post(context,getUserUrl210() + "/pageParentWalletFlowing",map,responseMoldel);
    }

    /**
     * Sends no parameters of its own; only what RequestEntityBuilder2.build produces from an empty
     * map goes to "/getParentPrice".
     */
    public static void getParentPrice(Context context, ApiBase.ResponseMoldel<AllBalanceModel> responseMoldel){
        Map<String, Object> data = new HashMap<>();

        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context, getUserUrl210() + "/getParentPrice", map, responseMoldel);
    }

    /**
     * Takes no Context and calls the ApiBase2.post overload that has no Context argument.
     */
    public static void getBootPage(ApiBase.ResponseMoldel<BootPageModel> responseMoldel) {
        Map<String,Object> data = new HashMap<>();
        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(getUserUrl() + "/getBootPage",map,responseMoldel);
    }

    /**
     * Calls the same Context-free post overload as getBootPage; the context argument is not passed
     * on.
     */
    public static void checkHaveMicro(Context context, ApiBase.ResponseMoldel<Object> responseMoldel) {
        Map<String,Object> data = new HashMap<>();
        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(getUserUrl() + "/checkHaveMicro",map,responseMoldel);
    }

    /**
     * The endpoint is "/getHomepageButton" on the older base, not a path matching the method name.
     */
    public static void getHomepageMenus(Context context,ApiBase.ResponseMoldel<List<HomeMenuModel>> responseMoldel) {
        Map<String,Object>  data = new HashMap<>();
        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context,getUserUrl() + "/getHomepageButton",map,responseMoldel);
    }

    /**
     *
     * @param context
     * @param phone
     * @param type 1 密码登录 ; 其他 验证码登录
     * @param password
     * @param code
     * @param responseMoldel
     */
    public static void login(Context context, String phone, Integer type, String password, String code, ApiBase.ResponseMoldel<UserModel> responseMoldel) {
        // The phone and type are always sent, together with exactly one credential chosen by type.
        Map<String,Object> data = new HashMap<>();
        data.put("phone",phone);
        data.put("type",type); // 1账号登录
        // type is an Integer, so this comparison unboxes it: a null type puts null under "type"
        // and then throws a NullPointerException here, before any request. With type 2 the body
        // holds phone, type and code, and password is dropped.
        if (type == 1) {
            data.put("password",password);
        } else {
            data.put("code", code);
        }
        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context,getUserUrl210() + "/login",map,responseMoldel);
    }

    /**
     * Sends only the phone number, unchecked, to "/checkLogin" on the newer base.
     */
    public static void checkLogin(Context context, String phone, ApiBase.ResponseMoldel<Object> responseMoldel) {
        Map<String,Object> data = new HashMap<>();
        data.put("phone",phone);
        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context,getUserUrl210() + "/checkLogin",map,responseMoldel);
    }

    /**
     * Requests a CaptchaModel with no parameters of its own.
     */
    public static void captcha(Context context,ApiBase.ResponseMoldel<CaptchaModel> responseMoldel) {
        Map<String,Object>  data = new HashMap<>();
        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context,getUserUrl210() + "/captcha",map,responseMoldel);
    }
    /**
     * key and code are sent exactly as given; neither is checked for null or empty here.
     */
    public static void verify(Context context,String key, String code,ApiBase.ResponseMoldel<Object> responseMoldel) {
        Map<String,Object> data = new HashMap<>();
        data.put("key",key);
        data.put("code",code);
        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context,getUserUrl210() + "/verify",map,responseMoldel);
    }

    /**
     * phone, code and password are all sent even when null or empty; no check is made here.
     */
    public static void register(Context context,String phone,String code,String password,ApiBase.ResponseMoldel<UserModel> responseMoldel) {
        Map<String,Object> data = new HashMap<>();
        data.put("phone",phone);
        data.put("code", code);
        data.put("password",password);
        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context,getUserUrl210() + "/register",map,responseMoldel);
    }
    /**
     * Posts an empty map to "/synchronous" on the older base, and the reply is a UserModel.
     */
    public static void synchronousUserInfo(Context context,ApiBase.ResponseMoldel<UserModel> responseMoldel){
        Map<String,Object> data = new HashMap<>();
        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context,getUserUrl() + "/synchronous",map,responseMoldel);
    }

    /**
     * Both IDs are sent as strings; the reply type is String.
     */
    public static void choiceStudent(Context context, String studentId, String clazzId, ApiBase.ResponseMoldel<String> responseMoldel) {
        Map<String, Object> data = new HashMap<>();
        data.put("studentId", studentId);
        data.put("clazzId", clazzId);

        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context, getUserUrl210() +"/choiceStudent",map,responseMoldel);
    }


    /**
     * Uses the older base and returns the reply as a list of StudentModel.
     */
    public static void listParentStudent(Context context, ApiBase.ResponseMoldel<List<StudentModel>> responseMolde){
        Map<String,Object> data = new HashMap<>();
        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context,getUserUrl() +"/listParentStudent",map,responseMolde);
    }

    // 修改家长信息
    public static void updateParentInfo(Context context, String imageUrl, String workPlace, String familyAddress, String introduce, ApiBase.ResponseMoldel<Object> respMoldel) {
        // All four fields are put even when null or empty, unlike updateStudent, which leaves out
        // an empty image URL. The target is "/updateParent" on the older base.
        Map<String,Object> data = new HashMap<>();
        data.put("imageUrl",imageUrl);
        data.put("workPlace",workPlace);
        data.put("familyAddress",familyAddress);
        data.put("introduce",introduce);
        Map<String,Object> map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context,getUserUrl() + "/updateParent", map, respMoldel);
    }

    /**
     * The endpoint is "/getParent" on the older base, and the reply is a UserDetailModel.
     */
    public static void getUserInfo(Context context, ApiBase.ResponseMoldel<UserDetailModel> respMoldel){
        Map<String,Object> data = new HashMap<>();
        Map<String,Object> map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context,getUserUrl() + "/getParent", map, respMoldel);
    }

    /**
     * userName goes out with a camel-case key here, while the password methods below use
     * "username".
     */
    public static void updateUserName(Context context, String userName, String code, ApiBase.ResponseMoldel<Object> respMode){
        Map<String, Object> data = new HashMap<>();
        data.put("userName",userName);
        data.put("code",code);

        Map<String, Object> map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context, getUserUrl() + "/updateUserName", map, respMode);
    }

    /**
     * The endpoint is "/getCode"; type is an int passed through unchanged to the server.
     */
    public static void sendAuthCode(Context context,String phone,int type, ApiBase.ResponseMoldel<Object> respModel){
        Map<String,Object> data = new HashMap<>();
        data.put("phone",phone);
        data.put("type",type);

        Map<String,Object> map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context,getUserUrl() + "/getCode", map, respModel);
    }

    /**
     * Same four keys as setPassword; the two differ only in base path and endpoint, this one being
     * "/updatePassword" on the older base.
     */
    public static void updatePassword(Context context,String username,String code,String password,String passwordConfirm,ApiBase.ResponseMoldel<Object> respMoldel){
        Map<String,Object> data = new HashMap<>();
        data.put("username",username);
        data.put("code",code);
        data.put("password",password);
        data.put("passwordConfirm",passwordConfirm);

        Map<String,Object> map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context,getUserUrl() + "/updatePassword", map, respMoldel);
    }
    /**
     * Posts to "/setPassword" on the newer base; the password and its confirmation are sent as
     * given, with no comparison here.
     */
    public static void setPassword(Context context,String username,String code,String password,String passwordConfirm,ApiBase.ResponseMoldel<Object> respMoldel){
        Map<String,Object> data = new HashMap<>();
        data.put("username",username);
        data.put("code",code);
        data.put("password",password);
        data.put("passwordConfirm",passwordConfirm);

        Map<String,Object> map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context,getUserUrl210() + "/setPassword", map, respMoldel);
    }

    /**
     * Posts an empty map to "/getBabyButton" on the newer base.
     */
    public static void getBabyButton(Context context, ApiBase.ResponseMoldel<BabyButtonModel> respModel){
        Map<String,Object> data = new HashMap<>();

        Map<String,Object> map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context,getUserUrl210() + "/getBabyButton", map, respModel);
    }



    /**
     * Each of the four checkCard methods sends the card ID under the single key "card" and differs
     * only in the "/checkCard/..." suffix. Three of them decode the reply as
     * StudentInfoAboutCardModel; changeCard takes Object.
     */
    public static void checkCardAdd(Context context, String cardId,  ApiBase.ResponseMoldel<StudentInfoAboutCardModel> respondMoldel){
        Map<String, Object> data = new HashMap<String, Object>();

        data.put("card", cardId);


        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context, getUserUrl210() + "/checkCard/add", map, respondMoldel);
    }

    /**
     * The reply is taken as Object, so the caller gets no typed student data from this check.
     */
    public static void checkCardChangeCard(Context context, String cardId,  ApiBase.ResponseMoldel<Object> respondMoldel){
        Map<String, Object> data = new HashMap<String, Object>();

        data.put("card", cardId);


        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context, getUserUrl210() + "/checkCard/changeCard", map, respondMoldel);
    }

    /**
     * Same body as checkCardAdd; the suffix "/changeSchool" selects the check.
     */
    public static void checkCardChangeSchool(Context context, String cardId,  ApiBase.ResponseMoldel<StudentInfoAboutCardModel> respondMoldel){
        Map<String, Object> data = new HashMap<String, Object>();

        data.put("card", cardId);


        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context, getUserUrl210() + "/checkCard/changeSchool", map, respondMoldel);
    }


    /**
     * Same body as checkCardAdd; the suffix "/changeStage" selects the check.
     */
    public static void checkCardChangeStage(Context context, String cardId,  ApiBase.ResponseMoldel<StudentInfoAboutCardModel> respondMoldel){
        Map<String, Object> data = new HashMap<String, Object>();

        data.put("card", cardId);


        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context, getUserUrl210() + "/checkCard/changeStage", map, respondMoldel);
    }

    /**
     * Posts an empty map to "/getCardImage", and the reply is left as Object.
     */
    public static void getCardImage(Context context, ApiBase.ResponseMoldel<Object> responseMoldel){
        Map<String, Object> data = new HashMap<String, Object>();
        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context, getUserUrl210() + "/getCardImage", map, responseMoldel);
    }



    /**
     * ifAdd chooses both the endpoint and whether studentId is sent. 0 and 1 go to
     * "/saveStudent/new", 3 to "/updateStudent/changeSchool", and 4 to
     * "/updateStudent/changeStage".
     */
    public static void saveStudent(Context context, String studentId, int ifAdd, String cardId, String clazzId, String name, String imgUrl, String relation, String gender, int ifDorm, ApiBase.ResponseMoldel<StudentModel> responseMoldel) {
        Map<String, Object> data = new HashMap<String, Object>();

        data.put("card", cardId);

        // studentId is included only for ifAdd 0 or 1 and only when it is not empty. So ifAdd=3
        // with studentId "s1" still omits it, and the card identifies the student.
        if ((ifAdd == 0  || ifAdd == 1) && !TextUtils.isEmpty(studentId)) {
            data.put("studentId", studentId);
        }
        data.put("clazzId", clazzId);
        data.put("name", name);
        data.put("relation", relation);
        data.put("gender", gender);
        data.put("ifDorm", ifDorm);
        // TextUtils.isEmpty is true for both null and "", so in either case "imageUrl" is left out
        // of the body instead of being sent empty.
        if (!TextUtils.isEmpty(imgUrl)) {
            data.put("imageUrl", imgUrl);
        }

        Map map = RequestEntityBuilder2.build(data);

        // For any ifAdd other than 0, 1, 3 or 4, no case matches and url stays "", so the POST
        // goes to the bare newuser base path.
        String url = "";

        switch (ifAdd) {
            case 0:
            case 1:
                url = "/saveStudent/new"; // 新增孩子
                break;
            case 3:
                url = "/updateStudent/changeSchool"; // 转校
                break;
            case 4:
                url = "/updateStudent/changeStage"; // 升学
                break;
        }

        ApiBase2.post(context, getUserUrl210() + url, map, responseMoldel);
    }


    /**
     * No studentId or card is sent, unlike saveStudent. The same empty-image rule applies, and
     * ifDorm is sent as an int.
     */
    public static void updateStudent(Context context, String name, String clazzId, String imgUrl, String relation, String gender, int ifDorm, ApiBase.ResponseMoldel<String> responseMoldel) {
        Map<String, Object> data = new HashMap<String, Object>();

        data.put("name", name);
        data.put("clazzId", clazzId);
        data.put("relation", relation);
        data.put("gender", gender);
        data.put("ifDorm", ifDorm);
        if (!TextUtils.isEmpty(imgUrl)) {
            data.put("imageUrl", imgUrl);
        }

        Map<String, Object> map = RequestEntityBuilder2.build(data);

        ApiBase2.post(context, getUserUrl210() + "/updateStudent", map, responseMoldel);

    }


    /**
     * 获取家长列表
     * @param context
     * @param studentId
     * @param responseMoldel
     */
    public static void getParentList(Context context, String studentId,  ApiBase.ResponseMoldel<List<ParentBindModel>> responseMoldel){
        // Uses the newer base and decodes ParentBindModel. getBindedParentList posts the same
        // suffix to the older base and decodes ParentBindForPrimary.
        Map<String, Object> data = new HashMap<String, Object>();

        data.put("studentId", studentId);

        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context, getUserUrl210() + "/getParentList", map, responseMoldel);
    }

    /**
     * 绑定家长
     * @param context
     * @param studentId
     * @param parentList
     * @param responseMoldel
     */
    public static void registAll(Context context, String studentId, String parentList, ApiBase.ResponseMoldel<Object> responseMoldel){
        // parentList is one String; the caller must supply it already in the server's format,
        // because it is sent unchanged.
        Map<String, Object> data = new HashMap<String, Object>();

        data.put("studentId", studentId);
        data.put("parentList", parentList);

        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context, getUserUrl210() + "/registAll", map, responseMoldel);
    }

    /**
     * 获取校卡
     * @param context
     * @param responseMoldel
     */
    public static void getStudentCard(Context context, ApiBase.ResponseMoldel<String> responseMoldel){
        // Posts an empty map to the newer base, and the card comes back as a plain String.
        Map<String, Object> data = new HashMap<String, Object>();

        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context, getUserUrl210() + "/getStudentCard", map, responseMoldel);
    }

    /**
     * Posts an empty map to "/getBabyInfo" and reuses StudentInfoAboutCardModel for the reply.
     */
    public static void getBabyInfo(Context context, ApiBase.ResponseMoldel<StudentInfoAboutCardModel> responseMoldel){
        Map<String, Object> data = new HashMap<String, Object>();

        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context, getUserUrl210() + "/getBabyInfo", map, responseMoldel);
    }

    /**
     * Uses the older base, unlike getParentList, with the same "/getParentList" suffix.
     */
    public static void getBindedParentList(Context context,String studentId, ApiBase.ResponseMoldel<List<ParentBindForPrimary>> responseMolde){
        Map<String,Object> data = new HashMap<>();

        data.put("studentId",studentId);

        Map<String,Object> map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context,getUserUrl() + "/getParentList",map,responseMolde);
    }


    /**
     * Sends studentId, userName and an int type to "/bindingUserName" on the older base.
     */
    public static void bindingUserName(Context context,String studentId,String userName,int type,  ApiBase.ResponseMoldel<Object> responseMolde){
        Map<String,Object> data = new HashMap<>();

        data.put("studentId",studentId);
        data.put("userName",userName);
        data.put("type",type);

        Map<String,Object> map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context,getUserUrl() + "/bindingUserName",map,responseMolde);
    }


    /**
     * The key is "QRCode" with this exact capitalisation, and the scanned string is sent
     * unchanged.
     */
    public static void bingQRCodeAndToken(Context context,String QRCode,  ApiBase.ResponseMoldel<Object> responseMolde){
        Map<String,Object> data = new HashMap<>();

        data.put("QRCode",QRCode);

        Map<String,Object> map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context,getUserUrl() + "/bingQRCodeAndToken",map,responseMolde);
    }





    /**
     * The idCard parameter goes out under the key "card", the same key the checkCard methods use.
     */
    public static void findStudent(Context context,String idCard,String name,String relation,ApiBase.ResponseMoldel<Map<String, String>> responseMoldel){
        Map<String, Object> data = new HashMap<>();

        data.put("card", idCard);
        data.put("name", name);
        data.put("relation", relation);

        Map<String, Object> map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context,getUserUrl210()+"/findStudent", map, responseMoldel);
    }


    /**
     * Posts to HOST_SERVER + "/parent/feedBack/appAddFeedBack", outside both user bases and
     * without the "/sx" prefix. userPhone is sent even when empty.
     */
    public static void appAddFeedBack(Context context,String userId,String fundBackDesc,String userPhone,ApiBase.ResponseMoldel<Object> responseMoldel){
        Map<String,Object> data=new HashMap<>();

        data.put("userId",userId);
        data.put("fundBackDesc",fundBackDesc);
        data.put("userPhone",userPhone);

        Map<String,Object>  map=RequestEntityBuilder2.build(data);
        ApiBase2.post(context, BaseRequestConst.HOST_SERVER+"/parent/feedBack/appAddFeedBack",map,responseMoldel);
    }

    /**
     * Posts to "/sx/parent/feedBack/appAddFeedBack" and also sends type and platformType. Unlike
     * appAddFeedBack, "userPhone" is left out when it is null or empty.
     */
    public static void appNewAddFeedBack(Context context, String userId, int type, int platformType, String fundBackDesc, String userPhone, ApiBase.ResponseMoldel<Object> respModel) {
        Map<String, Object> data = new HashMap<String, Object>();

        data.put("userId", userId);
        data.put("type", type);
        data.put("platformType", platformType);
        data.put("fundBackDesc", fundBackDesc);
        if (!TextUtils.isEmpty(userPhone)) {
            data.put("userPhone", userPhone);
        }

        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context, BaseRequestConst.HOST_SERVER+"/sx/parent/feedBack/appAddFeedBack", map, respModel);
    }


 }
