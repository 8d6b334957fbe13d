/*
 * Part of the small working replacement for the RongCloud IM SDK (not served): a media message (语音).
 */
package io.rong.message;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:HQVCMsg", flag = 3)
public class HQVoiceMessage extends MediaMessageContent {
    public HQVoiceMessage() {
    }

    public HQVoiceMessage(byte[] data) {
        super(data);
    }

    public static final Creator<HQVoiceMessage> CREATOR = new Creator<HQVoiceMessage>() {
        @Override
        public HQVoiceMessage createFromParcel(android.os.Parcel in) {
            HQVoiceMessage message = new HQVoiceMessage();
            message.setUri(in.readString());
            message.setExtra(in.readString());
            return message;
        }

        @Override
        public HQVoiceMessage[] newArray(int size) {
            return new HQVoiceMessage[size];
        }
    };
}
