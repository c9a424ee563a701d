/*
 * Starts whatever activity the manifest marks as launcher and, if it starts another screen,
 * follows to that one. It prints the visible texts of that screen and asserts that with no stored
 * user it is the login screen. A system property can send the run to another server instead of the
 * in-process one.
 */
package com.sx.smartcampus;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.user.ui.activity.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app in its host: starts the manifest's launcher through the Application start and prints
 * what the first screen shows (README: run it with -Dsmartcampus.server=URL against a running stand-in).
 */
public class AppStartTest extends StandInTestBase {

    @Test
    public void launcherWithNoStoredUserShowsLogin() throws Exception {
        // When the smartcampus.server property is set and non-empty, it replaces the host the app
        // talks to for this run.
        String external = System.getProperty("smartcampus.server");
        if (external != null && !external.isEmpty()) {
            BaseRequestConst.HOST_SERVER = external;
        }
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The class is loaded by name from the launch intent, so the test follows the manifest
        // rather than a fixed activity.
        ActivityController<? extends Activity> launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).create();
        Activity activity = launcher.get();
        // A launcher that finishes during onCreate is not driven further through its lifecycle.
        if (!activity.isFinishing()) {
            launcher.start().postCreate(null).resume().visible();
        }
        // Only the first started activity is followed, and it is fully set up so its views exist
        // to be read.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        StringBuilder shown = new StringBuilder();
        texts(activity.getWindow().getDecorView(), shown);
        System.out.println("First screen: " + activity.getClass().getSimpleName() + " against "
                + BaseRequestConst.HOST_SERVER + "\n" + shown);
        assertEquals(LoginActivity.class, activity.getClass());
    }

    /**
     * Walks the tree depth first. A view that is not visible cuts off its whole subtree, and empty
     * texts are skipped.
     */
    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
