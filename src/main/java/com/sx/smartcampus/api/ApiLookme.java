/*
 * Wraps the camera platform endpoints: replay minute and date lists, replay by camera and time
 * span, camera lists for everyone, per class and for the home screen, order creation and checks,
 * the charge rule, cover updates and view logging. Apart from the getCameraPlatformOrder overload
 * without a Context, which delegates, each method fills a parameter map, wraps it with
 * RequestEntityBuilder2 and posts it to the camera platform path behind the host prefix. Most
 * calls pass a Context to ApiBase2.post; updateliveCover, addUserlook and getCameraPlatformOrder
 * with a null context use the overload without one.
 */
package com.sx.smartcampus.api;

import android.content.Context;
import android.text.TextUtils;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;
import com.sx.smartcampus.model.BackLookmeDataModel;
import com.sx.smartcampus.model.LookmeChargeRule;
import com.sx.smartcampus.model.LookmeListModel;
import com.sx.smartcampus.model.LookmeListModel230;
import com.sx.smartcampus.model.LookmeOrderModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiLookme {

    public static String getCameraPlatformUrl() {
        return BaseRequestConst.HOST_SERVER + "/sx/parent/cameraPlatfrom";
    }

    /**
     * getLookingBackMinute and getLookingBackDate differ only in their endpoint; both send an
     * empty parameter map and expect a list of BackLookmeDataModel.
     */
    public static void getLookingBackMinute(Context context, ApiBase.ResponseMoldel<List<BackLookmeDataModel>> callback) {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> map = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, ApiLookme.getCameraPlatformUrl() + "/getLookingBackMinute", map, callback);
    }

    public static void getLookingBackDate(Context context, ApiBase.ResponseMoldel<List<BackLookmeDataModel>> callback) {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> map = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, ApiLookme.getCameraPlatformUrl() + "/getLookingBackDate", map, callback);
    }

    /**
     * getLookingBack
     *
     * @param context      Context
     * @param cameraId     摄像头编号
     * @param startTime    开始时间
     * @param endTime      结束时间
     * @param responseCall ResponseMoldel<String>
     */
    public static void getLookingBack(Context context, String cameraId, String startTime, String endTime, ApiBase.ResponseMoldel<String> responseCall) {
        Map<String, Object> params = new HashMap<>();
        // The camera id is sent under the key "serialNumber", not "cameraId", and the result comes
        // back as a plain String.
        params.put("serialNumber", cameraId);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        Map<String, Object> map = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, ApiLookme.getCameraPlatformUrl() + "/getLookingBack", map, responseCall);
    }

    /**
     * 获取摄像头列表
     */
    public static void getCameraPlatformList230(Context context, ApiBase.ResponseMoldel<List<LookmeListModel230>> callback) {
        // Posts to appGetCameraPlatformListNew with no parameters;
        // appGetCameraPlatformListByReturn below returns the same list type but narrows it by
        // classId.
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> map = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, ApiLookme.getCameraPlatformUrl() + "/appGetCameraPlatformListNew", map, callback);
    }

    /**
     * appGetCameraPlatformListByReturn
     * 按班级获取摄像头列表
     */
    public static void appGetCameraPlatformListByReturn(Context context, String classId, ApiBase.ResponseMoldel<List<LookmeListModel230>> responseCall) {
        Map<String, Object> params = new HashMap<>();
        params.put("classId", classId);
        Map<String, Object> map = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, ApiLookme.getCameraPlatformUrl() + "/appGetCameraPlatformListByReturn", map, responseCall);
    }

    /**
     * 主页显示的摄像头数据
     */
    public static void getCameraPlatformListInHome(Context context, String classId, ApiBase.ResponseMoldel<LookmeListModel> callback) {
        // Although it takes a class id like the per-class list, this method posts to
        // appGetCameraPlatformListPage and yields a single LookmeListModel rather than a list.
        Map<String, Object> params = new HashMap<>();
        params.put("classId", classId);
        Map<String, Object> map = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, ApiLookme.getCameraPlatformUrl() + "/appGetCameraPlatformListPage", map, callback);
    }

    /**
     * appGetCameraPlatformOrder，不带 Context 发起请求
     */
    public static void getCameraPlatformOrder(String cameraId, String key, int time, String schoolId, String studentId, String studentIds, ApiBase.ResponseMoldel<LookmeOrderModel> callback) {
        // Passing null as the Context makes the full overload choose the ApiBase2.post variant
        // without a Context.
        getCameraPlatformOrder(null, cameraId, key, time, schoolId, studentId, studentIds, callback);
    }

    /**
     * appGetCameraPlatformOrder
     * cameraId 摄像头编号
     * key userKey
     * schoolId 学校id
     * studentIds 非空时作为 userId 附加到请求中
     */
    public static void getCameraPlatformOrder(Context context, String cameraId, String key, int time, String schoolId, String studentId, String studentIds, ApiBase.ResponseMoldel<LookmeOrderModel> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("cameraId", cameraId);
        params.put("key", key);
        params.put("time", time);
        params.put("schoolId", schoolId);
        params.put("studentId", studentId);
        Map<String, Object> map = RequestEntityBuilder2.build(params);
        String url = ApiLookme.getCameraPlatformUrl() + "/appGetCameraPlatformOrder";
        // studentIds is put into the map that build returns, after the build call, so unlike the
        // other fields it does not go through RequestEntityBuilder2; it is sent as "userId" only
        // when it is non-null and non-empty.
        if (!TextUtils.isEmpty(studentIds)) {
            map.put("userId", studentIds);
        }
        // A null context selects the post overload without a Context; both branches send the same
        // url, map and callback.
        if (null == context) {
            ApiBase2.post(url, map, callback);
        } else {
            ApiBase2.post(context, url, map, callback);
        }
    }

    public static void checkCameraPlatformOrder(Context context, ApiBase.ResponseMoldel<LookmeOrderModel> callback) {
        // Sends no parameters; the request names no order, only the appCheckCameraPlatformOrder
        // endpoint.
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> map = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, ApiLookme.getCameraPlatformUrl() + "/appCheckCameraPlatformOrder", map, callback);
    }


    public static void getChargeRule(Context context, ApiBase.ResponseMoldel<LookmeChargeRule> callback) {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> map = RequestEntityBuilder2.build(params);
        // The method getChargeRule posts to the /getChapterRule endpoint.
        ApiBase2.post(context, ApiLookme.getCameraPlatformUrl() + "/getChapterRule", map, callback);
    }

    /**
     * 修改摄像头封面信息
     *
     * @param id     摄像头id
     * @param imgUrl 封面地址
     */
    public static void updateliveCover(String id, String imgUrl, ApiBase.ResponseMoldel<Object> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("liveCover", imgUrl);
        Map<String, Object> map = RequestEntityBuilder2.build(params);
        // The image address is sent under the key "liveCover"; no Context is passed, so the post
        // goes through the overload without one.
        ApiBase2.post(ApiLookme.getCameraPlatformUrl() + "/updateliveCover", map, callback);
    }

    /**
     * 记录用户观看
     */
    public static void addUserlook(ApiBase.ResponseMoldel<Object> callback) {
        // Sends an empty parameter map, and the callback result is typed as Object.
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> map = RequestEntityBuilder2.build(params);
        ApiBase2.post(ApiLookme.getCameraPlatformUrl() + "/addUserlook", map, callback);
    }

}
