/*
 * Part of the small working replacement for the RongCloud push SDK (not served): a receiver of push
 * notifications. Action io.rong.push.intent.MESSAGE_ARRIVED calls onNotificationMessageArrived, action
 * io.rong.push.intent.MESSAGE_CLICKED calls onNotificationMessageClicked; extra "pushType" names the channel.
 */
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.rong.push.PushType;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
    public static final String ACTION_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        PushNotificationMessage message = PushNotificationMessage.fromBundle(intent.getExtras());
        PushType type = PushType.RONG;
        String name = intent.getStringExtra("pushType");
        if (name != null) {
            try {
                type = PushType.valueOf(name);
            } catch (IllegalArgumentException e) {
                type = PushType.UNKNOWN;
            }
        }
        if (ACTION_ARRIVED.equals(intent.getAction())) {
            onNotificationMessageArrived(context, type, message);
        } else if (ACTION_CLICKED.equals(intent.getAction())) {
            onNotificationMessageClicked(context, type, message);
        }
    }

    /** @return true when the receiver handled the notification itself. */
    public abstract boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage message);

    public abstract boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage message);
}
