/*
 * Immutable recharge outcome with success flag, code and message, posted by
 * PaymentManager.notifyRechargeResult; it has no getters.
 */
package com.beldatro.ailib.entities.events;

public class PaymentResultEvent {

    private final boolean success;
    private final int code;
    private final String message;

    public PaymentResultEvent(boolean success, int code, String message) {
        this.success = success;
        this.code = code;
        this.message = message;
    }
}
