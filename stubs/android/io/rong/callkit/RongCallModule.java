/*
 * Part of the small working replacement for the RongCloud call kit (not served): the listeners of incoming calls.
 */
package io.rong.callkit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.calllib.IRongReceivedCallListener;
import io.rong.calllib.RongCallSession;

public class RongCallModule {
    private static final List<IRongReceivedCallListener> listeners = new CopyOnWriteArrayList<>();

    public static void addReceivedCallListener(IRongReceivedCallListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeReceivedCallListener(IRongReceivedCallListener listener) {
        listeners.remove(listener);
    }

    /** Hands an incoming call to the listeners. */
    public static void onReceivedCall(RongCallSession session) {
        for (IRongReceivedCallListener listener : listeners) {
            listener.onReceivedCall(session);
        }
    }
}
