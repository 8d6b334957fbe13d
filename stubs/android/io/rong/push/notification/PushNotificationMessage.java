/*
 * Part of the small working replacement for the RongCloud push SDK (not served): the fields of a push
 * notification, read from the broadcast's extras of the same names.
 */
package io.rong.push.notification;

import android.os.Bundle;

/**
 * Unlike the RongCloud class, this stub is not Parcelable and has no setters, so its fields are
 * filled only by fromBundle and stay null otherwise.
 */
public class PushNotificationMessage {
    private String objectName;
    private String senderId;
    private String senderName;
    private String targetId;
    private String targetUserName;
    private String toId;
    private String pushTitle;
    private String pushContent;
    private String pushData;
    private String extra;
    private String pushId;

    public PushNotificationMessage() {
    }

    public static PushNotificationMessage fromBundle(Bundle b) {
        PushNotificationMessage m = new PushNotificationMessage();
        if (b != null) {
            m.objectName = b.getString("objectName");
            m.senderId = b.getString("senderId");
            m.senderName = b.getString("senderName");
            m.targetId = b.getString("targetId");
            m.targetUserName = b.getString("targetUserName");
            m.toId = b.getString("toId");
            m.pushTitle = b.getString("pushTitle");
            m.pushContent = b.getString("pushContent");
            m.pushData = b.getString("pushData");
            m.extra = b.getString("extra");
            m.pushId = b.getString("pushId");
        }
        return m;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetUserName() {
        return targetUserName;
    }

    public String getToId() {
        return toId;
    }

    public String getPushTitle() {
        return pushTitle;
    }

    public String getPushContent() {
        return pushContent;
    }

    public String getPushData() {
        return pushData;
    }

    public String getExtra() {
        return extra;
    }

    public String getPushId() {
        return pushId;
    }
}
