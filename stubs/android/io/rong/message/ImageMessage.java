/*
 * Part of the small working replacement for the RongCloud IM SDK (not served): a media message (图片).
 */
package io.rong.message;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:ImgMsg", flag = 3)
public class ImageMessage extends MediaMessageContent {
    public ImageMessage() {
    }

    public ImageMessage(byte[] data) {
        super(data);
    }

    public static final Creator<ImageMessage> CREATOR = new Creator<ImageMessage>() {
        @Override
        public ImageMessage createFromParcel(android.os.Parcel in) {
            ImageMessage message = new ImageMessage();
            message.setUri(in.readString());
            message.setExtra(in.readString());
            return message;
        }

        @Override
        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };
}
