// Plain stand-in (stubs/java) for the ads SDK's manager, handed out by the framework's
// TTAdManagerHolder (the ads service is not rebuilt): it makes ad loaders that never fill and asks
// for no permission.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }

    public void requestPermissionIfNecessary(Context context) {
        Log.i("TTAdManager", "no permission asked (ads stand-in)");
    }
}
