/*
 * Host callbacks for toy control command strings and for requests to connect the device.
 */
package com.beldatro.ailib.callback;

public interface BeldaTroToyListener {

    void onToyControlCommand(String command);

    void requestConnectDevice();
}
