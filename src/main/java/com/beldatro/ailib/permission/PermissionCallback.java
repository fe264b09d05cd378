package com.beldatro.ailib.permission;

/**
 * Permission outcome; onDenied defaults to doing nothing, so callers may handle grants only.
 */
public interface PermissionCallback {

    void onGranted();

    default void onDenied() {
    }
}
