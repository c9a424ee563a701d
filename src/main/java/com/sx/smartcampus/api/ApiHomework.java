/*
 * Fetches homework by subject type: the private getHomeworkUrl builds the base path, and
 * getSubjectHomework adds the endpoint, sends the type and passes the list of HomeworkModel back
 * through the callback.
 */
package com.sx.smartcampus.api;

import android.content.Context;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;
import com.sx.smartcampus.model.HomeworkModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiHomework {

    /**
     * Because it is private, the base path can be reached only through this class's request
     * method.
     */
    private static String getHomeworkUrl() {
        return BaseRequestConst.HOST_SERVER + "/parent/homework";
    }

    public static void getSubjectHomework(Context context, int type, ApiBase.ResponseMoldel<List<HomeworkModel>> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        Map<String, Object> map = RequestEntityBuilder2.build(params);
        ApiBase2.post(context, ApiHomework.getHomeworkUrl() + "/getSubjectHomework", map, callback);
    }

}
