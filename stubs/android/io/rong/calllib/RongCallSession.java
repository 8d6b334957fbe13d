/*
 * Part of the small working replacement for the RongCloud call SDK (not served): one call.
 */
package io.rong.calllib;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.Conversation;

public class RongCallSession {
    private final String callId;
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final String callerUserId;
    private final List<String> userIds;
    private final RongCallCommon.CallMediaType mediaType;
    private final String extra;

    public RongCallSession(String callId, Conversation.ConversationType conversationType, String targetId, String callerUserId,
                           List<String> userIds, RongCallCommon.CallMediaType mediaType, String extra) {
        this.callId = callId;
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.callerUserId = callerUserId;
        this.userIds = userIds == null ? new ArrayList<String>() : new ArrayList<>(userIds);
        this.mediaType = mediaType;
        this.extra = extra;
    }

    public String getCallId() {
        return callId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getCallerUserId() {
        return callerUserId;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public RongCallCommon.CallMediaType getMediaType() {
        return mediaType;
    }

    public String getExtra() {
        return extra;
    }
}
