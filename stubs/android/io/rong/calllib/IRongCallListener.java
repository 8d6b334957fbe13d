/*
 * Part of the small working replacement for the RongCloud call SDK (not served): told of a call's progress.
 */
package io.rong.calllib;

import android.view.SurfaceView;

import java.util.HashMap;

public interface IRongCallListener {
    void onCallOutgoing(RongCallSession callSession, SurfaceView localVideo);

    void onCallConnected(RongCallSession callSession, SurfaceView localVideo);

    void onCallDisconnected(RongCallSession callSession, RongCallCommon.CallDisconnectedReason reason);

    void onRemoteUserRinging(String userId);

    void onRemoteUserInvited(String userId, RongCallCommon.CallMediaType mediaType);

    void onRemoteUserJoined(String userId, RongCallCommon.CallMediaType mediaType, int userType, SurfaceView remoteVideo);

    void onRemoteUserLeft(String userId, RongCallCommon.CallDisconnectedReason reason);

    void onRemoteUserPublishVideoStream(String userId, String streamId, String tag, SurfaceView surfaceView);

    void onRemoteUserUnpublishVideoStream(String userId, String streamId, String tag);

    void onMediaTypeChanged(String userId, RongCallCommon.CallMediaType mediaType, SurfaceView video);

    void onError(RongCallCommon.CallErrorCode errorCode);

    void onRemoteCameraDisabled(String userId, boolean disabled);

    void onRemoteMicrophoneDisabled(String userId, boolean disabled);

    void onNetworkSendLost(int lossRate, int delay);

    void onNetworkReceiveLost(String userId, int lossRate);

    void onAudioLevelSend(String audioLevel);

    void onAudioLevelReceive(HashMap<String, String> audioLevel);

    void onFirstRemoteVideoFrame(String userId, int height, int width);
}
