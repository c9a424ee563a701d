/*
 * Sends two requests on the food source path: pageFoodSource fetches one page of records,
 * optionally within a time range, and getFoodSourceDetails fetches a single record by id. Each
 * builds a parameter map, wraps it with RequestEntityBuilder2 and posts it to the endpoint behind
 * the host prefix.
 */
package com.sx.smartcampus.api;

import android.content.Context;
import android.text.TextUtils;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;
import com.sx.smartcampus.model.FoodSourceDetailMoudel;
import com.sx.smartcampus.model.FoodSourceResultMoudel;

import java.util.HashMap;
import java.util.Map;

public class ApiFoodSource {

    public static String getSourceUrl() {
        return BaseRequestConst.HOST_SERVER + "/sx/parent/foodSource";
    }

    public static void pageFoodSource(Context context, int page, int count, String startTime, String endTime, ApiBase.ResponseMoldel<FoodSourceResultMoudel> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("count", count);
        // The range is sent only when both ends are non-empty; if, say, startTime is set but
        // endTime is null or "", neither key goes into the request.
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            params.put("startTime", startTime);
            params.put("endTime", endTime);
        }
        Map<String, Object> map = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, ApiFoodSource.getSourceUrl() + "/pageFoodSource", map, callback);
    }

    public static void getFoodSourceDetails(Context context, int id, ApiBase.ResponseMoldel<FoodSourceDetailMoudel> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        Map<String, Object> map = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, ApiFoodSource.getSourceUrl() + "/getFoodSourceDetails", map, callback);
    }

}
