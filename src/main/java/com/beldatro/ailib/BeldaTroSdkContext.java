/*
 * Holds the application context the SDK uses, storing the application context rather than the one
 * passed in; initContext must run before BeldaTroDalteTra.init.
 */
package com.beldatro.ailib;

import android.content.Context;

/**
 * 保存SDK使用的应用Context
 */
public class BeldaTroSdkContext {

    private static final BeldaTroSdkContext INSTANCE = new BeldaTroSdkContext();

    private Context context;

    public static BeldaTroSdkContext getInstance() {
        return INSTANCE;
    }

    public void initContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
