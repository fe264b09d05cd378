/*
 * Holds toy state shared across the SDK: the host's toy listener, the last DeviceInfo set and a
 * connection status starting at DISCONNECTED, plus a relay that posts device readings as
 * UnsolicitedDataEvent.
 */
package com.beldatro.ailib.manager;

import com.beldatro.ailib.callback.BeldaTroToyListener;
import com.beldatro.ailib.constants.DeviceStatus;
import com.beldatro.ailib.entities.DeviceInfo;
import com.beldatro.ailib.entities.UnsolicitedData;
import com.beldatro.ailib.entities.events.UnsolicitedDataEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 玩具设备：设备信息、状态、控制指令监听、主动上报数据
 */
public class ToyManager {

    private BeldaTroToyListener controlListener;
    /**
     * Null until the host sets it, so getDeviceInfo returns null before that.
     */
    private DeviceInfo deviceInfo;
    private DeviceStatus deviceStatus = DeviceStatus.DISCONNECTED;

    public void setControlListener(BeldaTroToyListener controlListener) {
        this.controlListener = controlListener;
    }

    public BeldaTroToyListener getControlListener() {
        return controlListener;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceStatus(DeviceStatus deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public void onUnsolicitedDataUpdate(UnsolicitedData data) {
        // A new event per reading, e.g. data 1.5 with type 2, which PluginTest sees reach the page
        // as JSON.
        EventBus.getDefault().post(new UnsolicitedDataEvent(data));
    }
}
