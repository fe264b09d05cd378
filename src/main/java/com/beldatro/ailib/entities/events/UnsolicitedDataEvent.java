/*
 * Wrapper that ToyManager.onUnsolicitedDataUpdate posts on the default EventBus for each device
 * reading.
 */
package com.beldatro.ailib.entities.events;

import com.beldatro.ailib.entities.UnsolicitedData;

public class UnsolicitedDataEvent {

    private final UnsolicitedData data;

    public UnsolicitedDataEvent(UnsolicitedData data) {
        this.data = data;
    }

    public UnsolicitedData getData() {
        return data;
    }
}
