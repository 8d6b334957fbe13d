/*
 * Part of the small working replacement for the RongCloud push SDK (not served): keeps the push configuration;
 * no vendor push channel exists here.
 */
package io.rong.push;

import io.rong.push.pushconfig.PushConfig;

public class RongPushClient {
    private static PushConfig pushConfig;

    public static void setPushConfig(PushConfig config) {
        pushConfig = config;
    }

    public static PushConfig getPushConfig() {
        return pushConfig;
    }
}
