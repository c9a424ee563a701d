/*
 * Builds the request bodies of the activity-order endpoints and posts them through ApiBase2, which
 * answers on the main thread with the parsed ChargeActivityOrderModel or a list of them. Each call
 * first merges its own fields with the common parameters from RequestEntityBuilder2.
 */
package com.lorbera.charge_activityes.api;

import android.content.Context;

import com.lorbera.charge_activityes.model.ChargeActivityOrderModel;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders for paid after-school activities.
 */
public class ApiActivityOrder {
    /**
     * Read at each call, so the URL follows later changes to BaseRequestConst.HOST_SERVER; while
     * that is still empty the result is only the path.
     */
    public static String getActivityOrderUrl() {
        return BaseRequestConst.HOST_SERVER + "/sx/parent/activityOrder";
    }

    /**
     * Places an order; the server keeps it and replies its order code and total price.
     */
    public static void afterSchoolActivitiesOrder(Context context, String orderNo, String activityId, double studentPrice, int studentNum,
                                                  double parentPrice, int parentNum, double totalPrice, String phone, String studentName,
                                                  ApiBase.ResponseMoldel<ChargeActivityOrderModel> responseMoldel) {
        Map<String, Object> data = new HashMap<>();
        data.put("order_no", orderNo);
        data.put("activity_id", activityId);
        data.put("student_price", studentPrice);
        data.put("student_number", studentNum);
        data.put("parent_price", parentPrice);
        data.put("parent_number", parentNum);
        // The total is sent as given; nothing here checks it against the unit prices and counts.
        data.put("price", totalPrice);
        data.put("phone", phone);
        data.put("student_name", studentName);
        // Keys in data override common parameters of the same name.
        Map<String, Object> map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context, getActivityOrderUrl() + "/afterSchoolActivitiesOrder", map, responseMoldel);
    }

    /**
     * The parent's activity orders, newest first.
     */
    public static void orderList(Context context, ApiBase.ResponseMoldel<List<ChargeActivityOrderModel>> responseMoldel) {
        // An empty map still yields a body that carries the common parameters, which is what
        // identifies the parent to the server.
        Map<String, Object> data = new HashMap<>();
        Map<String, Object> map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context, getActivityOrderUrl() + "/orderList", map, responseMoldel);
    }
}
