/*
 * Holds one notification: its numeric id, module, message text, time and status, all as passed to
 * the constructor. Time and status stay plain strings, so any parsing or ordering by time is left
 * to callers.
 */
package models;

public class NotificationModel {
    int iNotId;
    String sNotModule;
    String sNotMessage;
    String sNotTime;
    String sStatus;

    public NotificationModel(int iNotId, String sNotModule, String sNotMessage, String sNotTime, String sStatus) {
        this.iNotId = iNotId;
        this.sNotModule = sNotModule;
        this.sNotMessage = sNotMessage;
        this.sNotTime = sNotTime;
        this.sStatus = sStatus;
    }

    public int getiNotId() {
        return iNotId;
    }

    public String getsNotModule() {
        return sNotModule;
    }

    public String getsNotMessage() {
        return sNotMessage;
    }

    public String getsNotTime() {
        return sNotTime;
    }

    public String getsStatus() { return sStatus; }
}
