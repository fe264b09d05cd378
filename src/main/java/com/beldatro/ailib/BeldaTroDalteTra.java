/*
 * Process-wide SDK entry point: init, then login, then enterAI. init checks that
 * BeldaTroSdkContext already holds a context and that an appId is present, creates the managers
 * and reports to the listener. login reuses that listener and needs a successful init plus a
 * non-empty user ID and signature. Failures are reported through the listener as codes below.
 */
package com.beldatro.ailib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.beldatro.ailib.callback.BeldaTroSDKInitListener;
import com.beldatro.ailib.entities.InitConfigParams;
import com.beldatro.ailib.entities.LoginInfo;
import com.beldatro.ailib.manager.PaymentManager;
import com.beldatro.ailib.manager.ToyManager;

/**
 * SDK入口：初始化、登录、进入AI界面
 */
public class BeldaTroDalteTra {

    /**
     * Codes starting with 1 come from init, and codes starting with 2 come from login.
     */
    public static final String ERROR_NO_CONTEXT = "1001";
    public static final String ERROR_EMPTY_APP_ID = "1002";
    public static final String ERROR_NOT_INIT = "2001";
    public static final String ERROR_EMPTY_USER = "2002";

    private static final BeldaTroDalteTra INSTANCE = new BeldaTroDalteTra();

    private InitConfigParams initConfigParams;
    private BeldaTroSDKInitListener initListener;
    private ToyManager toyManager;
    private PaymentManager paymentManager;
    private LoginInfo loginInfo;

    public static BeldaTroDalteTra getInstance() {
        return INSTANCE;
    }

    public void init(InitConfigParams params, BeldaTroSDKInitListener listener) {
        // Stored even when init fails, so a later login can still report its error.
        this.initListener = listener;
        if (BeldaTroSdkContext.getInstance().getContext() == null) {
            listener.onInitFailed(ERROR_NO_CONTEXT, "context is null");
            return;
        }
        if (params == null || TextUtils.isEmpty(params.getAppId())) {
            listener.onInitFailed(ERROR_EMPTY_APP_ID, "appId is empty");
            return;
        }
        this.initConfigParams = params;
        // The managers are created once. A repeated init replaces the params but keeps the same
        // managers.
        if (toyManager == null) {
            toyManager = new ToyManager();
            paymentManager = new PaymentManager();
        }
        listener.onInitSuccess();
    }

    public void login(String userId, String userSign) {
        // Login before any init call has nowhere to report, so it returns silently.
        if (initListener == null) {
            return;
        }
        if (toyManager == null) {
            initListener.onLoginFailed(ERROR_NOT_INIT, "sdk not initialized");
            return;
        }
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userSign)) {
            initListener.onLoginFailed(ERROR_EMPTY_USER, "userId or userSign is empty");
            return;
        }
        // Takes the appId from the last successful init.
        loginInfo = new LoginInfo(initConfigParams.getAppId(), userId, userSign);
        initListener.onLoginSuccess();
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public ToyManager getToyManager() {
        return toyManager;
    }

    public PaymentManager getPaymentManager() {
        return paymentManager;
    }

    public void enterAI(Context context) {
        Intent intent = new Intent(context, BeldaTroAIMainActivity.class);
        // Starting from a non-Activity context needs the new-task flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
