package com.lorbera.user;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens of the login / registration / binding flow, so that the main page can close
 * them all once it opens.
 */
public class ActivityManagerLoginRelated {

    private static final ActivityManagerLoginRelated instance = new ActivityManagerLoginRelated();

    private final List<Activity> activities = new ArrayList<>();

    public static ActivityManagerLoginRelated getInstance() {
        return instance;
    }

    public void pushActivity(Activity activity) {
        activities.add(activity);
    }

    public void popActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
