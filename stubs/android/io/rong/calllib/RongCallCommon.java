/*
 * Part of the small working replacement for the RongCloud call SDK (not served): call media types, end
 * reasons and errors.
 */
package io.rong.calllib;

public class RongCallCommon {
    public enum CallMediaType {
        AUDIO, VIDEO
    }

    public enum CallDisconnectedReason {
        CANCEL, REJECT, HANGUP, BUSY_LINE, NO_RESPONSE, REMOTE_CANCEL, REMOTE_REJECT, REMOTE_HANGUP, NETWORK_ERROR
    }

    public enum CallErrorCode {
        ENGINE_NOT_FOUND, NETWORK_UNAVAILABLE, UNKNOWN
    }
}
