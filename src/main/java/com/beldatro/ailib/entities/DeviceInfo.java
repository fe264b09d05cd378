/*
 * Write-only device description: the host fills name, advertising flag and motor types, and the
 * serialised form goes to the page, e.g.
 * {"btName":"Toy-01","advertising":true,"motorTypes":[1,2]}.
 */
package com.beldatro.ailib.entities;

import java.util.List;

/**
 * 设备信息，以JSON交给网页（setDeviceInfo）
 */
public class DeviceInfo {

    private String btName;
    private boolean advertising;
    private List<Integer> motorTypes;

    public void setBtName(String btName) {
        this.btName = btName;
    }

    public void setAdvertising(boolean advertising) {
        this.advertising = advertising;
    }

    public void setMotorTypes(List<Integer> motorTypes) {
        this.motorTypes = motorTypes;
    }
}
