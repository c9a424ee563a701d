/*
 * Asks the server for the canteen menu of one month and passes it back as a FoodMenuModel through
 * the callback, posting to the canteen menu path on the configured host.
 */
package com.sx.smartcampus.api;

import android.content.Context;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;
import com.sx.smartcampus.model.FoodMenuModel;

import java.util.HashMap;
import java.util.Map;

public class ApiFoodMenu {

    public static String getMenuUrl() {
        return BaseRequestConst.HOST_SERVER + "/sx/parent/canteenMenu";
    }

    /**
     * @param time      月份
     */
    public static void getCanteenMenuByMonth(Context context, String time, ApiBase.ResponseMoldel<FoodMenuModel> callback) {
        Map<String, Object> params = new HashMap<>();
        // The parameter named time is sent under the key "month"; its format is not checked here.
        params.put("month", time);
        Map<String, Object> map = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, ApiFoodMenu.getMenuUrl() + "/getCanteenMenuByMonth", map, callback);
    }

}
