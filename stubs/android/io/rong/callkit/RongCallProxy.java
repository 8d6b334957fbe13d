/*
 * Part of the small working replacement for the RongCloud call kit (not served): passes call events on to
 * every registered call listener.
 */
package io.rong.callkit;

import android.view.SurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.calllib.IRongCallListener;
import io.rong.calllib.RongCallCommon;
import io.rong.calllib.RongCallSession;

public class RongCallProxy {
    private static final RongCallProxy INSTANCE = new RongCallProxy();
    private final List<IRongCallListener> listeners = new CopyOnWriteArrayList<>();

    public static RongCallProxy getInstance() {
        return INSTANCE;
    }

    public void addRongCallListener(IRongCallListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeRongCallListener(IRongCallListener listener) {
        listeners.remove(listener);
    }

    public void onCallOutgoing(RongCallSession session, SurfaceView localVideo) {
        for (IRongCallListener listener : listeners) {
            listener.onCallOutgoing(session, localVideo);
        }
    }

    public void onCallConnected(RongCallSession session, SurfaceView localVideo) {
        for (IRongCallListener listener : listeners) {
            listener.onCallConnected(session, localVideo);
        }
    }

    public void onCallDisconnected(RongCallSession session, RongCallCommon.CallDisconnectedReason reason) {
        for (IRongCallListener listener : listeners) {
            listener.onCallDisconnected(session, reason);
        }
    }
}
