/*
 * Requests the app's banner list from the parent banner path on the configured host, filtered by a
 * type the caller supplies, and passes the resulting list of BannerModel to the callback.
 */
package com.sx.smartcampus.api;

import android.content.Context;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.model.BannerModel;
import com.lorbera.framework.net.RequestEntityBuilder2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiBanner {

    public static String getBannerUrl() {
        return BaseRequestConst.HOST_SERVER + "/sx/parent/banner";
    }

    public static void getAppBannerList(Context context, int type, ApiBase.ResponseMoldel<List<BannerModel>> responseMoldel) {
        Map<String, Object> params = new HashMap<>();
        // The type value is passed through unchecked under the key "type".
        params.put("type", type);
        Map<String, Object> coreMap = RequestEntityBuilder2.build(params);
        String url = ApiBanner.getBannerUrl() + "/getAppBannerList";
        ApiBase2.post(context, url, coreMap, responseMoldel);
    }

}
