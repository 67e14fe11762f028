/*
 * Stand-in for the OPPO HeyTap MSP push SDK, which cannot be had on this machine.
 * Only the classes and members the app calls. With no vendor push service here it hands
 * out no token: its availability checks say no and its token requests fail or come back empty.
 */
package com.heytap.msp.push.mode;

public class DataMessage {
    private String title;
    private String content;
    private int type;
    private String messageID;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public String getMessageID() {
        return messageID;
    }
}
