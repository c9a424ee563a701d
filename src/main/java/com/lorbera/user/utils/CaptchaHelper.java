/*
 * Each call to captcha fetches a new key and image and keeps the key for verify. The one dialog is
 * created on the first fetch and refilled on later ones. From the dialog, confirm sends the
 * trimmed text with that key; a wrong answer toasts the message and fetches again, and tapping the
 * image refreshes it. A failed fetch closes and drops the dialog and passes the error to the
 * callback, and only a successful verify reaches onSuccess.
 */
package com.lorbera.user.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorbera.framework.ApiBase;
import com.lorbera.framework.utils.Callback;
import com.lorbera.framework.utils.DialogUtil;
import com.lorbera.user.R;
import com.lorbera.user.api.ApiUser;
import com.lorbera.user.model.CaptchaModel;

/**
 * Image captcha before a sensitive request: fetches a captcha (key + Base64 PNG), shows it in a
 * dialog, sends the typed code to verify, and calls back onSuccess once it is right. A tap on the
 * image fetches a new one; closing the dialog calls onFailure.
 */
public class CaptchaHelper {
    /** onFailure code when the user closes the captcha dialog. */
    public static final int CODE_CANCEL = -3;

    private Context mContext;
    private DialogUtil mDialog;
    private Callback mCallback;
    private AlertDialog mCaptchaDialog;
    private ImageView iv_captcha;
    private EditText et_captcha;
    /**
     * Key of the image on screen; each fetch replaces it, so verify always pairs the typed code
     * with the newest image.
     */
    private String key;

    public CaptchaHelper(Context context, DialogUtil dialog, Callback callback) {
        mContext = context;
        mDialog = dialog;
        mCallback = callback;
    }

    public void captcha() {
        mDialog.showLoadingDialog();
        ApiUser.captcha(mContext, new ApiBase.ResponseMoldel<CaptchaModel>() {
            @Override
            public void onSuccess(CaptchaModel data) {
                mDialog.closeDialog();
                key = data.getKey();
                // Must run before the image is set, because on the first fetch it is what assigns
                // iv_captcha and et_captcha.
                showCaptchaDialog();
                byte[] image = Base64.decode(data.getImage(), Base64.DEFAULT);
                iv_captcha.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
                // A refreshed image clears the old answer.
                et_captcha.setText("");
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                mDialog.closeDialog();
                mDialog.showMsgDialog(null, msg);
                if (mCaptchaDialog != null) {
                    mCaptchaDialog.cancel();
                    // Dropping the reference makes the next captcha call build a new dialog.
                    mCaptchaDialog = null;
                }
                mCallback.onFailure(errorCode, msg);
            }
        });
    }

    private void showCaptchaDialog() {
        if (mCaptchaDialog != null) {
            // A refresh reuses the open dialog and only swaps its image.
            return;
        }
        mCaptchaDialog = new AlertDialog.Builder(mContext).create();
        // The window's content is replaced only after show, so the custom layout is what stays on
        // screen.
        mCaptchaDialog.show();
        // Back and outside taps cannot close it; the close icon is the only way out, and it
        // reports CODE_CANCEL.
        mCaptchaDialog.setCancelable(false);
        Window window = mCaptchaDialog.getWindow();
        window.setContentView(R.layout.dialog_captcha);
        // An AlertDialog without buttons gets FLAG_ALT_FOCUSABLE_IM, which keeps the soft keyboard
        // away from et_captcha; clearing the flag lets the user type.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        iv_captcha = window.findViewById(R.id.iv_captcha);
        et_captcha = window.findViewById(R.id.et_captcha);
        iv_captcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captcha();
            }
        });
        window.findViewById(R.id.iv_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCaptchaDialog.cancel();
                mCallback.onFailure(CODE_CANCEL, null);
            }
        });
        window.findViewById(R.id.btn_captcha_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify(et_captcha.getText().toString().trim());
            }
        });
    }

    private void verify(String code) {
        // Empty or blank input only shows a toast and sends no request.
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(mContext, "请输入图片验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        mDialog.showLoadingDialog();
        ApiUser.verify(mContext, key, code, new ApiBase.ResponseMoldel<Object>() {
            @Override
            public void onSuccess(Object data) {
                mDialog.closeDialog();
                mCaptchaDialog.dismiss();
                mCallback.onSuccess(data);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                mDialog.closeDialog();
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                captcha();
            }
        });
    }
}
