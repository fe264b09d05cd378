/*
 * Immutable init settings with a getter for appId only; BeforeInitTest expects an empty appId to
 * fail init with code 1002.
 */
package com.beldatro.ailib.entities;

import com.beldatro.ailib.constants.LogLevel;

public class InitConfigParams {

    private final String appId;
    private final LogLevel logLevel;

    public InitConfigParams(String appId, LogLevel logLevel) {
        this.appId = appId;
        this.logLevel = logLevel;
    }

    public String getAppId() {
        return appId;
    }
}
