/*
 * Consume or recharge request sent by the page; there are no setters, so the fields are filled
 * only by deserialisation, and the getters expose them to the host listener.
 */
package com.beldatro.ailib.entities;

/**
 * 网页发起的消费/充值请求
 */
public class ConsumeData {

    private String serverConsumeId;
    private int consumeType;
    private int serverCoin;
    private int clientCoin;
    private long createTime;

    public String getServerConsumeId() {
        return serverConsumeId;
    }

    public int getConsumeType() {
        return consumeType;
    }

    public int getServerCoin() {
        return serverCoin;
    }

    public int getClientCoin() {
        return clientCoin;
    }

    public long getCreateTime() {
        return createTime;
    }
}
