/*
 * Stand-in for the JPush SDK (push service, not served): there is no push server here. init, alias and tag calls
 * are recorded locally; each alias/tag call answers success to the app's JPushMessageReceivers (broadcast
 * INTENT_ACTION_OPERATOR_RESULT, which the receiver base class turns into onAliasOperatorResult/onTagOperatorResult).
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    /** the broadcast that carries an alias/tag operation result to the app's receivers */
    public static final String INTENT_ACTION_OPERATOR_RESULT = "cn.jpush.android.intent.OPERATOR_RESULT";
    static final String EXTRA_KIND = "kind";
    static final String EXTRA_SEQUENCE = "sequence";
    static final String EXTRA_ALIAS = "alias";

    private static boolean debugMode;
    private static boolean initialised;
    private static String alias;
    private static final Set<String> tags = new LinkedHashSet<>();
    private static BasicPushNotificationBuilder defaultBuilder;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        initialised = true;
    }

    public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
        defaultBuilder = builder;
    }

    public static synchronized void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
        answer(context, "alias", sequence, newAlias);
    }

    public static synchronized void deleteAlias(Context context, int sequence) {
        alias = null;
        answer(context, "alias", sequence, null);
    }

    public static synchronized void cleanTags(Context context, int sequence) {
        tags.clear();
        answer(context, "tags", sequence, null);
    }

    public static synchronized Set<String> getTags() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(tags));
    }

    private static void answer(Context context, String kind, int sequence, String aliasValue) {
        if (context == null) return;
        Intent intent = new Intent(INTENT_ACTION_OPERATOR_RESULT);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_KIND, kind);
        intent.putExtra(EXTRA_SEQUENCE, sequence);
        intent.putExtra(EXTRA_ALIAS, aliasValue);
        context.sendBroadcast(intent);
    }
}
