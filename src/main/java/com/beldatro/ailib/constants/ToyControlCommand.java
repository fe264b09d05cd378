/*
 * Maps the short command codes sent by the web page to enum constants, each with a display title.
 */
package com.beldatro.ailib.constants;

/**
 * 网页发送的玩具控制指令
 */
public enum ToyControlCommand {
    VOLUME_UP("up", "音量增加"),
    VOLUME_DOWN("down", "音量减小");

    private final String code;
    private final String title;

    ToyControlCommand(String code, String title) {
        this.code = code;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Linear scan over the constants, e.g. "up" gives VOLUME_UP; an unknown code, or null, returns
     * null without throwing, because cmd.code is the receiver of equals.
     */
    public static ToyControlCommand getCommandByCode(String code) {
        for (ToyControlCommand cmd : values()) {
            if (cmd.code.equals(code)) {
                return cmd;
            }
        }
        return null;
    }
}
