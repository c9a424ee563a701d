/*
 * Handles pickup relay records on the parent agent relay path: confirmAgentRelay confirms one
 * record by id, insertAgentRelay publishes a new one with a date, text and optional picture link,
 * and selectAgentRelayList pages through a student's records. All three build a parameter map,
 * wrap it with RequestEntityBuilder2 and post it with the caller's Context.
 */
package com.sx.smartcampus.api;

import android.content.Context;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;
import com.sx.smartcampus.model.PickupResultModel;

import java.util.HashMap;
import java.util.Map;

public class ApiPickup {

    public static String getAgentRelayUrl() {
        return BaseRequestConst.HOST_SERVER + "/parent/agentRelay";
    }

    public static void confirmAgentRelay(Context context, String id, ApiBase.ResponseMoldel<Object> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        Map<String, Object> map = RequestEntityBuilder2.build(params);
        // The confirm result is typed as Object, so callers get no typed payload back.
        ApiBase2.post(context, ApiPickup.getAgentRelayUrl() + "/confirmAgentRelay", map, callback);
    }

    /**
     * 待接信息发布
     *
     * @param relayDate 待接人时间
     * @param content   待接人信息
     * @param relayPicSt 图片链接，为 null 时传空串
     */
    public static void insertAgentRelay(Context context, String relayDate, String content, String relayPicSt, ApiBase.ResponseMoldel<Object> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("relayDate", relayDate);
        params.put("content", content);
        // A null link becomes "", so the relayPicSt key is always present; an empty string is sent
        // unchanged.
        params.put("relayPicSt", null == relayPicSt ? "" : relayPicSt);
        Map<String, Object> map = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, ApiPickup.getAgentRelayUrl() + "/insertAgentRelay", map, callback);
    }

    /**
     * 分页获取待接信息
     *
     * @param studentId 学生id
     * @param page      页数
     * @param count     每页数量
     */
    public static void selectAgentRelayList(Context context, String studentId, int page, int count, ApiBase.ResponseMoldel<PickupResultModel> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("studentId", studentId);
        // page and count are passed through without range checks, so zero or negative values reach
        // the server as given.
        params.put("page", page);
        params.put("count", count);
        Map<String, Object> map = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, ApiPickup.getAgentRelayUrl() + "/selectAgentRelayList", map, callback);
    }

}
