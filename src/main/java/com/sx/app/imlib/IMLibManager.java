package com.sx.app.imlib;

/**
 * The IM module's state: the chat login status that the main screen asks before it opens the talk
 * tab. HuanXinUtil sets it around each login and logout.
 */
public class IMLibManager {
    /** Not logged in to chat. */
    public static final int STATUS_NOT_LOGIN = 0;
    /** Logged in. */
    public static final int STATUS_LOGIN = 1;
    /** A login is running. */
    public static final int STATUS_LOGGING = 2;

    private static int huanxinLoginStatus = STATUS_NOT_LOGIN;

    public static int getHuanxinLoginStatus() {
        return huanxinLoginStatus;
    }

    public static void setHuanxinLoginStatus(int status) {
        huanxinLoginStatus = status;
    }
}
