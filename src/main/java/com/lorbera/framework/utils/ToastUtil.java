/*
 * Shows toasts through one stored Context. The message may be a string or a string resource id,
 * and both short forms use Toast.LENGTH_SHORT.
 */
package com.lorbera.framework.utils;

import android.content.Context;
import android.widget.Toast;

/** Short messages of a screen. */
public class ToastUtil {
    private Context mContext;

    public ToastUtil(Context context) {
        mContext = context;
    }

    public void showMessage(String msg) {
        showMessage(msg, Toast.LENGTH_SHORT);
    }

    public void showMessage(int resId) {
        showMessage(mContext.getString(resId), Toast.LENGTH_SHORT);
    }

    public void showMessage(String msg, int duration) {
        Toast.makeText(mContext, msg, duration).show();
    }
}
