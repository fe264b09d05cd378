/*
 * A consume record that also names the client user it belongs to.
 */
package com.beldatro.ailib.entities;

/**
 * 一条未支付的聊天消费记录
 */
public class ChatTokenConsumeData extends ConsumeData {

    private String clientUserId;

    public String getClientUserId() {
        return clientUserId;
    }
}
