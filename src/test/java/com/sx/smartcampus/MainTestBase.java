package com.sx.smartcampus;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.sx.smartcampus.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the main screen tests: start it as a seeded parent, and what it started. */
public abstract class MainTestBase extends StandInTestBase {

    protected static ActivityController<MainActivity> mainAs(String phone, Intent intent) {
        loginAs(phone, "abc123");
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    protected static Intent main() {
        return new Intent(app(), MainActivity.class);
    }

    /** Waits until the screen has started an activity of class cls, skipping others. */
    protected static Intent waitStarted(Activity a, Class<?> cls) {
        final Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent i = shadowOf(a).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) next[0] = i;
            return next[0] != null;
        });
        return next[0];
    }

    /** Waits for a shown dialog that holds a view with this id. */
    protected static Dialog waitDialogWith(int id) {
        final Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(id) != null) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
