// Plain stand-in (stubs/java) for the IM demo helper module (the IM service is not rebuilt): it
// keeps the activities that are in front (the notifier would stay silent while one is) and a
// notifier that only logs, as no message ever arrives.
package com.hyphenate.chatuidemo;

import android.app.Activity;
import android.util.Log;

import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

public class ImHelper {

    private static final String TAG = "ImHelper";
    private static final ImHelper INSTANCE = new ImHelper();

    private final List<Activity> activityList = new ArrayList<>();
    private final Notifier notifier = new Notifier();

    public static ImHelper getInstance() {
        return INSTANCE;
    }

    public void pushActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(0, activity);
        }
    }

    public void popActivity(Activity activity) {
        activityList.remove(activity);
    }

    public Notifier getNotifier() {
        return notifier;
    }

    public class Notifier {
        public void vibrateAndPlayTone(EMMessage message) {
            Log.i(TAG, "new message; activities in front: " + activityList.size());
        }
    }
}
