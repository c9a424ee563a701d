/*
 * Wraps the parent deposit endpoints under HOST_SERVER plus "/sx/parent/deposit". Each method puts
 * its own fields into a data map, passes it to RequestEntityBuilder2.build and posts the built map
 * with ApiBase2.post to getDepositUrl() plus the endpoint's path. The reply reaches the given
 * ResponseMoldel typed by its parameter, for example DepositModel for checkDeposit or a list of
 * OrderModel for getListOrder. Methods without arguments send an empty data map.
 */
package com.lorbera.user.api;

import android.content.Context;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;
import com.lorbera.user.model.DepositModel;
import com.lorbera.user.model.DepositOrderModel;
import com.lorbera.user.model.DepositStatusModel;
import com.lorbera.user.model.OrderModel;
import com.lorbera.user.model.RateModel;
import com.lorbera.user.model.StudentDepositResultModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Deposits, card reissue, orders and refunds of the current student (the server takes the
 * student from the common params).
 */
public class ApiDeposit {
    /**
     * Base for every endpoint in this class; each method appends its own path segment to it.
     */
    public static String getDepositUrl() {
        return BaseRequestConst.HOST_SERVER + "/sx/parent/deposit";
    }

    public static void checkDeposit(Context context, ApiBase.ResponseMoldel<DepositModel> responseMoldel) {
        Map<String, Object> data = new HashMap<>();
        // An empty data map is still passed through build, so the request carries whatever build
        // adds.
        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context, getDepositUrl() + "/checkDeposit", map, responseMoldel);
    }

    public static void listDepositType(Context context, ApiBase.ResponseMoldel<StudentDepositResultModel> responseMoldel) {
        Map<String, Object> data = new HashMap<>();
        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context, getDepositUrl() + "/listDepositType", map, responseMoldel);
    }

    public static void checkCardReturnToSchool(Context context, ApiBase.ResponseMoldel<Integer> responseMoldel) {
        Map<String, Object> data = new HashMap<>();
        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context, getDepositUrl() + "/checkCardReturnToSchool", map, responseMoldel);
    }

    /**
     * @param ids one deposit type id, or two joined by a comma
     */
    public static void placeOrderDeposit(Context context, String ids, double price, ApiBase.ResponseMoldel<DepositOrderModel> responseMoldel) {
        Map<String, Object> data = new HashMap<>();
        // The string goes out as given; nothing here checks its format or the number of ids.
        data.put("ids", ids);
        // Sent as a double exactly as passed; no rounding or currency formatting is applied here.
        data.put("price", price);
        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context, getDepositUrl() + "/placeOrderDeposit", map, responseMoldel);
    }

    public static void getListOrder(Context context, ApiBase.ResponseMoldel<List<OrderModel>> responseMoldel) {
        Map<String, Object> data = new HashMap<>();
        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context, getDepositUrl() + "/getListOrder", map, responseMoldel);
    }

    /**
     * Both type and id go out as strings, unlike getDepositStatus, which sends its type as an int.
     */
    public static void getRateList(Context context, String type, String id, ApiBase.ResponseMoldel<List<RateModel>> responseMoldel) {
        Map<String, Object> data = new HashMap<>();
        data.put("type", type);
        data.put("id", id);
        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context, getDepositUrl() + "/getRateList", map, responseMoldel);
    }

    /**
     * @param cardType 1 一卡通 2 定位卡
     */
    public static void getDepositStatus(Context context, int cardType, ApiBase.ResponseMoldel<DepositStatusModel> responseMoldel) {
        Map<String, Object> data = new HashMap<>();
        // The card type is sent under the key "type", not "cardType".
        data.put("type", cardType);
        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context, getDepositUrl() + "/getDepositStatus", map, responseMoldel);
    }

    public static void PlaceOrderSupply(Context context, int type, double price, ApiBase.ResponseMoldel<DepositOrderModel> responseMoldel) {
        Map<String, Object> data = new HashMap<>();
        // Same request shape as placeOrderDeposit except that an int type replaces the ids string;
        // both replies are read as DepositOrderModel.
        data.put("type", type);
        data.put("price", price);
        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context, getDepositUrl() + "/placeOrderSupply", map, responseMoldel);
    }

    /**
     * The server sends the code to the logged-in account's phone.
     */
    public static void getCode(Context context, ApiBase.ResponseMoldel<Object> responseMoldel) {
        Map<String, Object> data = new HashMap<>();
        // Carries no fields of its own.
        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context, getDepositUrl() + "/getCode", map, responseMoldel);
    }

    /**
     * reason and payType go out as numbers while type goes out as a string; no value is checked
     * locally before posting.
     */
    public static void refundApply(Context context, int reason, String code, int payType, String type, ApiBase.ResponseMoldel<Object> responseMoldel) {
        Map<String, Object> data = new HashMap<>();
        data.put("reason", reason);
        data.put("code", code);
        data.put("payType", payType);
        data.put("type", type);
        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context, getDepositUrl() + "/refundApply", map, responseMoldel);
    }

    /**
     * The reply data is read as a single String.
     */
    public static void getAccountAuth(Context context, ApiBase.ResponseMoldel<String> responseMoldel) {
        Map<String, Object> data = new HashMap<>();
        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context, getDepositUrl() + "/getAccountAuth", map, responseMoldel);
    }
}
