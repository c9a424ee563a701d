// Plain stand-in (stubs/java) for the IM service SDK's callback type (the IM service is not
// rebuilt): the answer to a login or logout.
package com.hyphenate;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
