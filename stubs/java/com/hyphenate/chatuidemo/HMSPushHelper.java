// Plain stand-in (stubs/java) for the IM demo module's Huawei push helper (the push service is not
// rebuilt): the push token is made once, kept locally in SharedPreferences and logged; nothing is
// sent.
package com.hyphenate.chatuidemo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class HMSPushHelper {

    private static final String TAG = "HMSPushHelper";
    private static final HMSPushHelper INSTANCE = new HMSPushHelper();

    public static HMSPushHelper getInstance() {
        return INSTANCE;
    }

    public void getHMSToken(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("hms_push", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        Log.i(TAG, "HMS push token (kept locally): " + token);
    }
}
