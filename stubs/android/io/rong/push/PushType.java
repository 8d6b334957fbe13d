/*
 * Part of the small working replacement for the RongCloud push SDK (not served): the push channel of a
 * notification.
 */
package io.rong.push;

public enum PushType {
    RONG, XIAOMI, HUAWEI, MEIZU, OPPO, VIVO, FCM, UNKNOWN
}
