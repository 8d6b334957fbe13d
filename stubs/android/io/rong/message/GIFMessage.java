/*
 * Part of the small working replacement for the RongCloud IM SDK (not served): a media message (GIF).
 */
package io.rong.message;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:GIFMsg", flag = 3)
public class GIFMessage extends MediaMessageContent {
    public GIFMessage() {
    }

    public GIFMessage(byte[] data) {
        super(data);
    }

    public static final Creator<GIFMessage> CREATOR = new Creator<GIFMessage>() {
        @Override
        public GIFMessage createFromParcel(android.os.Parcel in) {
            GIFMessage message = new GIFMessage();
            message.setUri(in.readString());
            message.setExtra(in.readString());
            return message;
        }

        @Override
        public GIFMessage[] newArray(int size) {
            return new GIFMessage[size];
        }
    };
}
