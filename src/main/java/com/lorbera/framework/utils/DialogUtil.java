/*
 * Builds a screen's dialogs in code around one stored Context. At most one loading dialog is
 * tracked: showing another closes the old one first, and closeDialog dismisses it and forgets it.
 * Message and confirm dialogs are not kept. Every show method does nothing while the context is an
 * activity that is finishing.
 */
package com.lorbera.framework.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The loading, message and confirm dialogs of a screen. */
public class DialogUtil {
    private Context mContext;
    private AlertDialog loadingDialog;

    public DialogUtil(Context context) {
        mContext = context;
    }

    /**
     * A non-activity context always passes; an activity passes until it starts finishing, so no
     * dialog is added to a closing screen.
     */
    private boolean canShow() {
        return !(mContext instanceof Activity) || !((Activity) mContext).isFinishing();
    }

    public void showLoadingDialog() {
        showLoadingDialog("加载中...");
    }

    public void showLoadingDialog(String msg) {
        if (!canShow()) {
            return;
        }
        // Closing first keeps a single tracked loading dialog; without it the earlier one would
        // stay on screen with no reference left to dismiss it.
        closeDialog();
        LinearLayout layout = new LinearLayout(mContext);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int pad = DensityUtil.dip2px(mContext, 16);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(mContext));
        TextView text = new TextView(mContext);
        text.setText(msg);
        text.setPadding(pad, 0, 0, 0);
        layout.addView(text);
        // Not cancelable, so back presses and outside taps cannot hide it; only closeDialog does.
        loadingDialog = new AlertDialog.Builder(mContext).setView(layout).setCancelable(false).create();
        loadingDialog.show();
    }

    public void closeDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Cleared even when already hidden, so a second call is harmless.
            loadingDialog = null;
        }
    }

    public void showMsgDialog(String title, String msg) {
        showMsgDialog(title, msg, "确定", null);
    }

    public void showMsgDialog(String title, String msg, String buttonText) {
        showMsgDialog(title, msg, buttonText, null);
    }

    /** onDismiss runs when the dialog goes, however it is closed. */
    public void showMsgDialog(String title, String msg, Runnable onDismiss) {
        showMsgDialog(title, msg, "确定", onDismiss);
    }

    private void showMsgDialog(String title, String msg, String buttonText, final Runnable onDismiss) {
        if (!canShow()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(title).setMessage(msg)
                .setPositiveButton(buttonText, null).create();
        // A null button listener still lets the button close the dialog, and the dismiss listener
        // covers that and back presses alike.
        if (onDismiss != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onDismiss.run();
                }
            });
        }
        dialog.show();
    }

    public void showConfirmDialog(String title, String msg, Runnable onOk) {
        showConfirmDialog(title, msg, "确定", "取消", onOk);
    }

    /** onOk runs only when the positive button is pressed. */
    public void showConfirmDialog(String title, String msg, String okText, String cancelText, final Runnable onOk) {
        if (!canShow()) {
            return;
        }
        // Both buttons dismiss the dialog; cancel runs nothing, and onOk may be null.
        new AlertDialog.Builder(mContext).setTitle(title).setMessage(msg)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onOk != null) {
                            onOk.run();
                        }
                    }
                })
                .setNegativeButton(cancelText, null).create().show();
    }
}
