/*
 * Part of the small working replacement for the RongCloud call SDK (not served). There is no media service
 * here: a started call stays outgoing (its listeners hear onCallOutgoing) until it is hung up, and accepting
 * an incoming session reports it connected with no video views. Local audio/video switches are kept.
 */
package io.rong.calllib;

import java.util.List;
import java.util.UUID;

import cn.rongcloud.rtc.RongRTCConfig;
import io.rong.callkit.RongCallProxy;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class RongCallClient {
    private static final RongCallClient INSTANCE = new RongCallClient();
    private RongCallSession callSession;
    private boolean localVideoEnabled = true;
    private boolean localAudioEnabled = true;
    private boolean speakerphone;
    private RongRTCConfig rtcConfig;

    public static RongCallClient getInstance() {
        return INSTANCE;
    }

    public RongCallSession getCallSession() {
        return callSession;
    }

    public boolean isLocalVideoEnabled() {
        return localVideoEnabled;
    }

    public boolean isLocalAudioEnabled() {
        return localAudioEnabled;
    }

    public void setEnableLocalVideo(boolean enabled) {
        localVideoEnabled = enabled;
    }

    public void setEnableLocalAudio(boolean enabled) {
        localAudioEnabled = enabled;
    }

    public void setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
    }

    public void switchCamera() {
        // one camera side or the other: nothing to switch without a camera
    }

    public void setRTCConfig(RongRTCConfig.Builder builder) {
        rtcConfig = builder == null ? null : builder.build();
    }

    public String startCall(Conversation.ConversationType type, String targetId, List<String> userIds,
                            List<String> observerUserIds, RongCallCommon.CallMediaType mediaType, String extra) {
        callSession = new RongCallSession(UUID.randomUUID().toString(), type, targetId,
                RongIMClient.getInstance().getCurrentUserId(), userIds, mediaType, extra);
        RongCallProxy.getInstance().onCallOutgoing(callSession, null);
        return callSession.getCallId();
    }

    public void acceptCall(String callId) {
        if (callSession != null && callSession.getCallId().equals(callId)) {
            RongCallProxy.getInstance().onCallConnected(callSession, null);
        }
    }

    public void hangUpCall(String callId) {
        RongCallSession session = callSession;
        if (session != null && (callId == null || session.getCallId().equals(callId))) {
            callSession = null;
            RongCallProxy.getInstance().onCallDisconnected(session, RongCallCommon.CallDisconnectedReason.HANGUP);
        }
    }
}
