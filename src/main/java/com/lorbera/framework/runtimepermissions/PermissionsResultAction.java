package com.lorbera.framework.runtimepermissions;

/** What to do once the asked permissions are all granted, or one is denied. */
public abstract class PermissionsResultAction {
    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
