/*
 * Carries a raw toy command string; ToyControlCommand.getCommandByCode can map it and returns null
 * for unknown codes.
 */
package com.beldatro.ailib.entities.events;

public class ToyControlEvent {

    private final String toyCmd;

    public ToyControlEvent(String toyCmd) {
        this.toyCmd = toyCmd;
    }

    public String getToyCmd() {
        return toyCmd;
    }
}
