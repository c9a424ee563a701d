package com.lorbera.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.sx.server.StandInServer;
import com.sx.smartcampus.StandInTestBase;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the login / binding screen tests: typing, the stand-in's SMS codes and captcha, what a screen showed. */
public abstract class UserFlowTestBase extends StandInTestBase {

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The message of the latest AlertDialog that shows one, or null. */
    protected static String dialogMsg() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }

    protected static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Waits for the next started activity of the screen. */
    protected static Intent waitStarted(Activity a) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = started(a)) != null);
        return next[0];
    }

    /** The code the stand-in's SMS gateway sent to phone for type (as printed on its console). */
    @SuppressWarnings("unchecked")
    protected static String smsCode(String phone, int type) throws Exception {
        Field f = StandInServer.class.getDeclaredField("smsCodes");
        f.setAccessible(true);
        return ((Map<String, String>) f.get(server)).get(phone + ":" + type);
    }

    /** Waits for the captcha dialog and types the stand-in's code for it. */
    protected static void solveCaptcha() {
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.et_captcha) != null && server.state().has("captchas")
                    && server.state().getAsJsonObject("captchas").size() > 0;
        });
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        JsonObject captchas = server.state().getAsJsonObject("captchas");
        ((EditText) d.findViewById(R.id.et_captcha)).setText(captchas.entrySet().iterator().next().getValue().getAsString());
        d.findViewById(R.id.btn_captcha_confirm).performClick();
    }

    protected static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
