/*
 * Asks only for permissions not yet granted. Each request becomes a Pending that is held until the
 * results grant all its permissions or deny one. The waiting action is finished once, with
 * onGranted or onDenied.
 */
package com.lorbera.framework.runtimepermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Asks for the runtime permissions that are not yet granted and tells each waiting action the
 * outcome; the activity hands the results on through notifyPermissionsChange.
 */
public class PermissionsManager {
    /**
     * Every request uses this code, and notifyPermissionsChange takes none, so results are matched
     * to pendings by permission name.
     */
    private static final int REQUEST_CODE = 1;
    private static PermissionsManager instance;

    private final List<Pending> pendings = new ArrayList<>();

    private static class Pending {
        final List<String> waiting = new ArrayList<>();
        final PermissionsResultAction action;

        Pending(PermissionsResultAction action) {
            this.action = action;
        }
    }

    public static PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
                                                                    PermissionsResultAction action) {
        Pending pending = new Pending(action);
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                pending.waiting.add(permission);
            }
        }
        // If all are granted already, onGranted runs at once and no dialog appears.
        if (pending.waiting.isEmpty()) {
            if (action != null) {
                action.onGranted();
            }
            return;
        }
        pendings.add(pending);
        ActivityCompat.requestPermissions(activity, pending.waiting.toArray(new String[0]), REQUEST_CODE);
    }

    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        Iterator<Pending> it = pendings.iterator();
        while (it.hasNext()) {
            Pending pending = it.next();
            // Bounded by both arrays; an empty result, as when the request is interrupted, leaves
            // every pending waiting.
            for (int i = 0; i < permissions.length && i < results.length; i++) {
                if (!pending.waiting.contains(permissions[i])) {
                    continue;
                }
                if (results[i] == PackageManager.PERMISSION_GRANTED) {
                    pending.waiting.remove(permissions[i]);
                } else {
                    // The first denial ends this pending: it is dropped, onDenied gets that one
                    // permission, and break skips the rest.
                    it.remove();
                    if (pending.action != null) {
                        pending.action.onDenied(permissions[i]);
                    }
                    break;
                }
            }
            // The contains test keeps a pending already dropped for a denial from being granted
            // too, or removed a second time, which the iterator would reject. Example: with CAMERA
            // and STORAGE waiting, results grant CAMERA and deny STORAGE; CAMERA leaves the list,
            // then STORAGE ends the pending with onDenied(STORAGE).
            if (pending.waiting.isEmpty() && pendings.contains(pending)) {
                it.remove();
                if (pending.action != null) {
                    pending.action.onGranted();
                }
            }
        }
    }
}
