/*
 * Immutable triple with no getters, used only in serialised form; PluginTest expects the keys
 * appId, userId and userSign in that order.
 */
package com.beldatro.ailib.entities;

/**
 * 登录信息，以JSON交给网页（setToken）
 */
public class LoginInfo {

    private final String appId;
    private final String userId;
    private final String userSign;

    public LoginInfo(String appId, String userId, String userSign) {
        this.appId = appId;
        this.userId = userId;
        this.userSign = userSign;
    }
}
