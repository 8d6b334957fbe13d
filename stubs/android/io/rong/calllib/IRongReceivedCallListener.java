/*
 * Part of the small working replacement for the RongCloud call SDK (not served): told of incoming calls.
 */
package io.rong.calllib;

public interface IRongReceivedCallListener {
    void onReceivedCall(RongCallSession callSession);

    void onCheckPermission(RongCallSession callSession);
}
