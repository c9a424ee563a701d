// Plain stand-in (stubs/java) for the ads SDK's ad loader (the ads service is not rebuilt): no ad
// is ever filled, so each load reports an error to its listener on the main thread.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public class TTAdNative {

    public static final int ERROR_NO_AD = 1;

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    TTAdNative() {
    }

    public void loadBannerExpressAd(final AdSlot adSlot, final NativeExpressAdListener listener) {
        Log.i("TTAdNative", "no ad for code id " + adSlot.codeId + " (ads stand-in)");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(ERROR_NO_AD, "no ad filled");
            }
        });
    }
}
