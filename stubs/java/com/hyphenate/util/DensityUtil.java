// Plain stand-in (stubs/java) for the IM service SDK's DensityUtil (the IM SDK is not rebuilt):
// dp to pixels with the screen density.
package com.hyphenate.util;

import android.content.Context;

public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
