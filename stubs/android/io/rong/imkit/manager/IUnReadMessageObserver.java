/*
 * Part of the small working replacement for the RongCloud IM kit (not served): told the unread count of the
 * conversation types it watches.
 */
package io.rong.imkit.manager;

public interface IUnReadMessageObserver {
    void onCountChanged(int count);
}
