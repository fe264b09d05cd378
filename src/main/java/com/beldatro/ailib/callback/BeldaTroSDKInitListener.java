/*
 * Callbacks through which BeldaTroDalteTra reports init and login outcomes, with a code and
 * message on failure.
 */
package com.beldatro.ailib.callback;

public interface BeldaTroSDKInitListener {

    void onInitSuccess();

    void onInitFailed(String code, String message);

    void onLoginSuccess();

    void onLoginFailed(String code, String message);
}
