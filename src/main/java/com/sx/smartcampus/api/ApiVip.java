/*
 * Wraps the camera value-added service endpoints under the platform camera VIP path: the service
 * agreement text, the list of plans, the user's current service, order creation and the current
 * activity. Each endpoint method builds a parameter map, wraps it with RequestEntityBuilder2 and
 * posts it with the caller's Context, and placeOrder only forwards to placeOrderSpecial with no
 * user ids.
 */
package com.sx.smartcampus.api;

import android.content.Context;
import android.text.TextUtils;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;
import com.sx.smartcampus.model.CameraVipTypeModel;
import com.sx.smartcampus.model.CameraVipUseModel;
import com.sx.smartcampus.model.LookmeVipActiveModel;
import com.sx.smartcampus.model.LookmeVipOrderModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiVip {

    public static String getVipUrl() {
        // This base path sits under /sx/platform, not the /sx/parent prefix that several other
        // request classes use.
        return BaseRequestConst.HOST_SERVER + "/sx/platform/cameraVipApp";
    }

    /**
     * 获取服务协议
     */
    public static void productServiceAgreement(Context context, ApiBase.ResponseMoldel<String> callback) {
        // Sends no parameters; the agreement comes back as a plain String.
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> map = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, ApiVip.getVipUrl() + "/productServiceAgreement", map, callback);
    }

    /**
     * getCameraVipTypeList
     * 摄像头增值服务套餐
     */
    public static void getCameraVipTypeList(Context context, ApiBase.ResponseMoldel<List<CameraVipTypeModel>> callback) {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> map = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, ApiVip.getVipUrl() + "/getCameraVipTypeList", map, callback);

    }

    /**
     * getCameraVipUser
     * 获取用户的摄像头增值服务信息
     */
    public static void getCameraVipUser(Context context, ApiBase.ResponseMoldel<CameraVipUseModel> callback) {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> map = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, ApiVip.getVipUrl() + "/getCameraVipUser", map, callback);
    }

    /**
     * appGetCameraVipTypeOrder
     * 摄像头增值服务生成订单
     * key 用户key
     * cameraVipTypeId 套餐id
     * unitPrice 单价
     * num 数量
     * price 总价
     */
    public static void placeOrder(Context context, String key, String cameraVipTypeId,
                                  String unitPrice, int num, String price, ApiBase.ResponseMoldel<LookmeVipOrderModel> callback) {
        // Passing null for userIds means the TextUtils.isEmpty check in placeOrderSpecial leaves
        // the userIds key out.
        placeOrderSpecial(context, key, cameraVipTypeId, unitPrice, num, price, null, callback);
    }

    /**
     * appGetCameraVipTypeOrder
     * 摄像头增值服务生成订单
     * key 用户key
     * cameraVipTypeId 套餐id
     * unitPrice 单价
     * num 数量
     * price 总价
     * userIds 非空时附加到请求中
     */
    public static void placeOrderSpecial(Context context, String key, String cameraVipTypeId,
                                         String unitPrice, int num, String price, String userIds, ApiBase.ResponseMoldel<LookmeVipOrderModel> callback) {
        // Prices travel as strings while num is an int; nothing here checks that price equals
        // unitPrice times num, so for unitPrice "10" and num 3 any price string is sent as given.
        Map<String, Object> params = new HashMap<>();
        params.put("key", key);
        params.put("cameraVipTypeId", cameraVipTypeId);
        params.put("unitPrice", unitPrice);
        params.put("num", num);
        params.put("price", price);
        // Unlike the userId in ApiLookme.getCameraPlatformOrder, userIds is added before build, so
        // it passes through RequestEntityBuilder2 with the other fields; a null or "" value leaves
        // it out.
        if (!TextUtils.isEmpty(userIds)) {
            params.put("userIds", userIds);
        }
        Map<String, Object> map = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, ApiVip.getVipUrl() + "/appGetCameraVipTypeOrder", map, callback);
    }

    /**
     * 获取活动信息
     */
    public static void getCameraVipActive(Context context, ApiBase.ResponseMoldel<LookmeVipActiveModel> callback) {
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> map = RequestEntityBuilder2.build(params);
        // Posts to /getCameraVipActivity with no parameters.
        ApiBase2.post(context, ApiVip.getVipUrl() + "/getCameraVipActivity", map, callback);
    }

}
