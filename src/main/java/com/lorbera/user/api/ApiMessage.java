/*
 * Posts message requests to HOST_SERVER plus "/sx/parent/message": the unread count, the type
 * list, paged message lists, and read or delete changes. Each method builds a data map, passes it
 * to RequestEntityBuilder2.build and posts it with ApiBase2.post. setAllReaded and setReaded take
 * no Context and use the ApiBase2.post overload without one, while every other call passes its
 * Context through.
 */
package com.lorbera.user.api;

import android.content.Context;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;
import com.lorbera.user.model.MessageCountUnread;
import com.lorbera.user.model.MsgTypeResultModel;
import com.lorbera.user.model.NoticeAndMsgResultModel;

import java.util.HashMap;
import java.util.Map;

/**
 * The current student's messages, by message type.
 */
public class ApiMessage {
    public static String getMessageUrl() {
        return BaseRequestConst.HOST_SERVER + "/sx/parent/message";
    }

    public static void getUnreadCount(Context context, ApiBase.ResponseMoldel<MessageCountUnread> responseMoldel) {
        Map<String, Object> data = new HashMap<>();
        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context, getMessageUrl() + "/getUnreadCount", map, responseMoldel);
    }

    public static void getMessageTypeList(Context context, ApiBase.ResponseMoldel<MsgTypeResultModel> responseMoldel) {
        Map<String, Object> data = new HashMap<>();
        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context, getMessageUrl() + "/getMessageTypeList", map, responseMoldel);
    }

    /**
     * The page size is sent under the key "count", not "size"; whether page numbers start at 0 or
     * 1 is left to the server.
     */
    public static void appMessagePageList(Context context, int type, int page, int size, ApiBase.ResponseMoldel<NoticeAndMsgResultModel> responseMoldel) {
        Map<String, Object> data = new HashMap<>();
        data.put("type", type);
        data.put("page", page);
        data.put("count", size);
        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context, getMessageUrl() + "/appMessagePageList", map, responseMoldel);
    }

    /**
     * Takes the same type, page and count fields and returns the same result type as
     * appMessagePageList, but posts to a different endpoint.
     */
    public static void getMessageDetailList234(Context context, int type, int page, int size, ApiBase.ResponseMoldel<NoticeAndMsgResultModel> responseMoldel) {
        Map<String, Object> data = new HashMap<>();
        data.put("type", type);
        data.put("page", page);
        data.put("count", size);
        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context, getMessageUrl() + "/getMessageDetailList234", map, responseMoldel);
    }

    /**
     * Marks every message of the given type as read in a single request.
     */
    public static void setAllReaded(int type, ApiBase.ResponseMoldel<Object> responseMoldel) {
        Map<String, Object> data = new HashMap<>();
        data.put("type", type);
        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(getMessageUrl() + "/setAllReaded", map, responseMoldel);
    }

    /**
     * Marks one message read (MessageHelper.setMessageReaded).
     */
    public static void setReaded(String id, int type, ApiBase.ResponseMoldel<Object> responseMoldel) {
        Map<String, Object> data = new HashMap<>();
        data.put("id", id);
        data.put("type", type);
        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(getMessageUrl() + "/setReaded", map, responseMoldel);
    }

    /**
     * Sends the same id and type pair as setReaded, but posts to the delete endpoint.
     */
    public static void deleteMessage(Context context, String id, int type, ApiBase.ResponseMoldel<Object> responseMoldel) {
        Map<String, Object> data = new HashMap<>();
        data.put("id", id);
        data.put("type", type);
        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context, getMessageUrl() + "/deleteMessage", map, responseMoldel);
    }
}
