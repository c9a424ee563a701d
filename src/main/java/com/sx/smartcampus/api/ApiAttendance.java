/*
 * Builds and sends the request for today's attendance: getAttendanceUrl puts the server host in
 * front of the parent attendance path, and getClockingInNowDay adds its endpoint, wraps a
 * parameter map with RequestEntityBuilder2 and posts it, passing the HomeAttendanceModel to the
 * callback.
 */
package com.sx.smartcampus.api;

import android.content.Context;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;
import com.sx.smartcampus.model.HomeAttendanceModel;

import java.util.HashMap;
import java.util.Map;

public class ApiAttendance {

    public static String getAttendanceUrl() {
        return BaseRequestConst.HOST_SERVER + "/sx/parent/cockingIn";
    }

    public static void getClockingInNowDay(Context context, ApiBase.ResponseMoldel<HomeAttendanceModel> responseMoldel) {
        // The map stays empty, so the request carries no fields of its own.
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> coreMap = RequestEntityBuilder2.build(params);
        String url = ApiAttendance.getAttendanceUrl() + "/getClockingInNowDay";
        ApiBase2.post(context, url, coreMap, responseMoldel);
    }

}
