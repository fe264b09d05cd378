/*
 * Callbacks through which the host app receives consume requests, recharge requests and unpaid
 * chat records from the page; PaymentManager forwards to each one.
 */
package com.beldatro.ailib.callback;

import com.beldatro.ailib.entities.ChatConsumeRecords;
import com.beldatro.ailib.entities.ConsumeData;

public interface BeldaTroSDKPaymentListener {

    void doRecharge(ConsumeData consumeData);

    void onUnPayChatRecords(ChatConsumeRecords chatConsumeRecords);

    void requestConsume(ConsumeData consumeData);
}
