/*
 * Bridges payment traffic in both directions: page requests pass through to the host's
 * BeldaTroSDKPaymentListener, and the host's recharge result goes back as a PaymentResultEvent on
 * the default EventBus.
 */
package com.beldatro.ailib.manager;

import com.beldatro.ailib.callback.BeldaTroSDKPaymentListener;
import com.beldatro.ailib.entities.ChatConsumeRecords;
import com.beldatro.ailib.entities.ConsumeData;
import com.beldatro.ailib.entities.events.PaymentResultEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 支付：把网页的消费、充值、未支付记录交给接入方，把充值结果通知网页
 */
public class PaymentManager {

    /**
     * Null until the host sets it; while it is null, all three forwarding methods drop their calls
     * without any error.
     */
    private BeldaTroSDKPaymentListener paymentListener;

    public void setPaymentListener(BeldaTroSDKPaymentListener paymentListener) {
        this.paymentListener = paymentListener;
    }

    public void notifyRechargeResult(boolean success, int code, String message) {
        // Posted whether or not a payment listener is set; only EventBus subscribers see the
        // result.
        EventBus.getDefault().post(new PaymentResultEvent(success, code, message));
    }

    public void requestConsume(ConsumeData consumeData) {
        if (paymentListener != null) {
            paymentListener.requestConsume(consumeData);
        }
    }

    public void doRecharge(ConsumeData consumeData) {
        if (paymentListener != null) {
            paymentListener.doRecharge(consumeData);
        }
    }

    public void onUnPayChatRecords(ChatConsumeRecords records) {
        if (paymentListener != null) {
            paymentListener.onUnPayChatRecords(records);
        }
    }
}
