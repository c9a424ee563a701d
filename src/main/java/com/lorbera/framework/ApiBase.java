package com.lorbera.framework;

/**
 * The reply envelope {"code", "msg", "data"} and its codes, shared with the server.
 */
public class ApiBase {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_TOKEN_INVALID = 401;
    /** Client side: no connection or an HTTP error. */
    public static final int CODE_NET_ERROR = -1;
    /** Client side: the reply could not be read. */
    public static final int CODE_DATA_ERROR = -2;

    /**
     * Callback of one request; T is read from the anonymous subclass and the reply's data is
     * parsed into it.
     */
    public static abstract class ResponseMoldel<T> {
        public abstract void onSuccess(T data);

        public abstract void onFailure(int code, String msg);
    }
}
