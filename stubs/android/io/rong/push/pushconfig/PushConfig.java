/*
 * Part of the small working replacement for the RongCloud push SDK (not served): which vendor channels are
 * enabled, with their keys.
 */
package io.rong.push.pushconfig;

import java.util.HashMap;
import java.util.Map;

public class PushConfig {
    private final Map<String, String> keys;
    private final boolean hwEnabled;
    private final boolean vivoEnabled;

    private PushConfig(Builder builder) {
        keys = new HashMap<>(builder.keys);
        hwEnabled = builder.hwEnabled;
        vivoEnabled = builder.vivoEnabled;
    }

    public String getKey(String name) {
        return keys.get(name);
    }

    public boolean isHWEnabled() {
        return hwEnabled;
    }

    public boolean isVivoEnabled() {
        return vivoEnabled;
    }

    /**
     * This builder has no FCM switch, which the RongCloud builder has, so the FCM channel cannot
     * be configured through this stub.
     */
    public static class Builder {
        private final Map<String, String> keys = new HashMap<>();
        private boolean hwEnabled;
        private boolean vivoEnabled;

        public Builder enableMiPush(String appId, String appKey) {
            keys.put("miAppId", appId);
            keys.put("miAppKey", appKey);
            return this;
        }

        public Builder enableHWPush(boolean enable) {
            hwEnabled = enable;
            return this;
        }

        public Builder enableMeiZuPush(String appId, String appKey) {
            keys.put("mzAppId", appId);
            keys.put("mzAppKey", appKey);
            return this;
        }

        public Builder enableOppoPush(String appKey, String appSecret) {
            keys.put("oppoAppKey", appKey);
            keys.put("oppoAppSecret", appSecret);
            return this;
        }

        public Builder enableVivoPush(boolean enable) {
            vivoEnabled = enable;
            return this;
        }

        public PushConfig build() {
            return new PushConfig(this);
        }
    }
}
