/*
 * Reads and changes profile visibility settings at HOST_SERVER plus "/sx/parent/familySchool".
 * getUserWhite fetches the setting for one type into a UserWhiteModel; updateUserWhite posts a new
 * state for that type and reads its reply as a plain Object. Both go through
 * RequestEntityBuilder2.build and ApiBase2.post.
 */
package com.lorbera.user.api;

import android.content.Context;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;
import com.lorbera.user.model.UserWhiteModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Whether a profile item is shown to other parents: type 1 the profile, 2 the work unit, 3 the
 * address; state 1 shown, 0 hidden.
 */
public class ApiFamilySchool {
    public static String getFamilySchoolUrl() {
        return BaseRequestConst.HOST_SERVER + "/sx/parent/familySchool";
    }

    public static void getUserWhite(Context context, int type, ApiBase.ResponseMoldel<UserWhiteModel> responseMoldel) {
        Map<String, Object> data = new HashMap<>();
        data.put("type", type);
        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context, getFamilySchoolUrl() + "/getUserWhite", map, responseMoldel);
    }

    /**
     * Neither type nor state is checked here; values outside the documented codes are sent as
     * given.
     */
    public static void updateUserWhite(Context context, int type, int state, ApiBase.ResponseMoldel<Object> responseMoldel) {
        Map<String, Object> data = new HashMap<>();
        data.put("type", type);
        data.put("state", state);
        Map map = RequestEntityBuilder2.build(data);
        ApiBase2.post(context, getFamilySchoolUrl() + "/updateUserWhite", map, responseMoldel);
    }
}
