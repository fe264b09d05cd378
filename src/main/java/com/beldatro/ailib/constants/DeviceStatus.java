/*
 * Two connection states; ToyManager starts at DISCONNECTED until setDeviceStatus changes it.
 */
package com.beldatro.ailib.constants;

public enum DeviceStatus {
    CONNECTED, DISCONNECTED
}
