/*
 * Part of the JPush stand-in (not served): the base of the app's push receiver, a plain BroadcastReceiver. The
 * stand-in's alias/tag answers (JPushInterface.INTENT_ACTION_OPERATOR_RESULT) arrive here as
 * onAliasOperatorResult / onTagOperatorResult; no push server sends messages or notifications.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !JPushInterface.INTENT_ACTION_OPERATOR_RESULT.equals(intent.getAction())) return;
        JPushMessage message = new JPushMessage(intent.getStringExtra("alias"), JPushInterface.getTags(),
                intent.getIntExtra("sequence", 0), 0);
        if ("tags".equals(intent.getStringExtra("kind"))) {
            onTagOperatorResult(context, message);
        } else {
            onAliasOperatorResult(context, message);
        }
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
