/*
 * Builder for a runtime permission request: callers set texts and a callback, then request()
 * checks every permission against the SDK context and either calls onGranted at once or parks
 * itself in the static pending slot and starts PermissionActivity. Only one request can wait in
 * the slot; a second request before the activity reads it replaces the first.
 */
package com.beldatro.ailib.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.beldatro.ailib.BeldaTroSdkContext;

/**
 * 申请运行时权限：已全部授权则直接回调，否则由 PermissionActivity 向用户说明并申请
 */
public class PermissionRequester {

    /**
     * Single hand-off slot, read and cleared by PermissionActivity.onCreate.
     */
    static PermissionRequester pending;

    final String[] permissions;
    String settingsTip;
    String description;
    String title;
    PermissionCallback callback;

    private PermissionRequester(String[] permissions) {
        this.permissions = permissions;
    }

    public static PermissionRequester newInstance(String... permissions) {
        return new PermissionRequester(permissions);
    }

    public PermissionRequester settingsTip(String settingsTip) {
        this.settingsTip = settingsTip;
        return this;
    }

    public PermissionRequester description(String description) {
        this.description = description;
        return this;
    }

    public PermissionRequester title(String title) {
        this.title = title;
        return this;
    }

    /**
     * Needs to be set before request(), which calls it without a null check.
     */
    public PermissionRequester callback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    public void request() {
        Context context = BeldaTroSdkContext.getInstance().getContext();
        if (allGranted(context)) {
            callback.onGranted();
            return;
        }
        pending = this;
        Intent intent = new Intent(context, PermissionActivity.class);
        // The SDK context need not be an Activity, and starting an activity from any other context
        // requires the new-task flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * True for an empty array; otherwise returns false at the first permission not granted.
     */
    boolean allGranted(Context context) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
