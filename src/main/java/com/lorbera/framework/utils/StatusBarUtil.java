/*
 * Switches the status bar icons between dark and light by setting or clearing the light-status-bar
 * flag on the decor view, keeping all other flags. Below API 23, or for a null activity, both do
 * nothing. The height comes from the system dimension, or 0 where it is not found.
 */
package com.lorbera.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

/** Status bar icons dark (light mode) or light (dark mode), and its height. */
public class StatusBarUtil {
    public static void setLightMode(Activity activity) {
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static void setDarkMode(Activity activity) {
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
