/*
 * Fetches a student's growth record summary from the parent growth record path, sending only the
 * student id and passing a GrowthRecordResultModel back through the callback.
 */
package com.sx.smartcampus.api;

import android.content.Context;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;
import com.sx.smartcampus.model.GrowthRecordResultModel;

import java.util.HashMap;
import java.util.Map;

public class ApiGrowth {

    /**
     * Unlike several other base paths here, this one has no /sx prefix, so it resolves to the host
     * plus /parent/growthRecord.
     */
    public static String getGrowthUrl() {
        return BaseRequestConst.HOST_SERVER + "/parent/growthRecord";
    }

    public static void getStudentAverageRecordFive(Context context, String studentId, ApiBase.ResponseMoldel<GrowthRecordResultModel> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("studentId", studentId);
        Map<String, Object> map = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, ApiGrowth.getGrowthUrl() + "/getStudentAverageRecordFive", map, callback);
    }

}
