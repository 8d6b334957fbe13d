/*
 * Part of the small working replacement for the RongCloud IM SDK (not served): a media message (小视频).
 */
package io.rong.message;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:SightMsg", flag = 3)
public class SightMessage extends MediaMessageContent {
    public SightMessage() {
    }

    public SightMessage(byte[] data) {
        super(data);
    }

    public static final Creator<SightMessage> CREATOR = new Creator<SightMessage>() {
        @Override
        public SightMessage createFromParcel(android.os.Parcel in) {
            SightMessage message = new SightMessage();
            message.setUri(in.readString());
            message.setExtra(in.readString());
            return message;
        }

        @Override
        public SightMessage[] newArray(int size) {
            return new SightMessage[size];
        }
    };
}
