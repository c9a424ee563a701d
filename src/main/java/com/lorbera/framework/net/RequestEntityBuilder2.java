package com.lorbera.framework.net;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the request map: the common parameters (token and the ids of the user and student) plus
 * the request's own data.
 */
public class RequestEntityBuilder2 {
    private static final Map<String, Object> commonParams = new HashMap<>();

    public static void setCommonParams(Map<String, Object> params) {
        commonParams.clear();
        if (params != null) {
            commonParams.putAll(params);
        }
    }

    public static Map<String, Object> build(Map<String, Object> data) {
        Map<String, Object> map = new HashMap<>(commonParams);
        if (data != null) {
            map.putAll(data);
        }
        return map;
    }
}
