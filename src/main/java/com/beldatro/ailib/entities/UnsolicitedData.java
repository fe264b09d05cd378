/*
 * Immutable reading pushed by the device: a numeric value and an int type code, posted inside
 * UnsolicitedDataEvent; PluginTest expects {"data":1.5,"unsolicitedType":2} at the page.
 */
package com.beldatro.ailib.entities;

/**
 * 设备主动上报的数据
 */
public class UnsolicitedData {

    private final double data;
    private final int unsolicitedType;

    public UnsolicitedData(double data, int unsolicitedType) {
        this.data = data;
        this.unsolicitedType = unsolicitedType;
    }

    public double getData() {
        return data;
    }

    public int getUnsolicitedType() {
        return unsolicitedType;
    }
}
