package com.sx.server;

import com.lorbera.framework.ApiBase;

/** Backend stand-in: an endpoint throws this to answer {code, msg, data:null} instead of success. */
public class ApiError extends RuntimeException {
    /** Business error whose Chinese msg the app shows as it is. */
    public static final int BUSINESS = 1000;

    public final int code;

    public ApiError(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public ApiError(String msg) {
        this(BUSINESS, msg);
    }

    public static ApiError tokenInvalid() {
        return new ApiError(ApiBase.CODE_TOKEN_INVALID, "登录已失效，请重新登录");
    }
}
