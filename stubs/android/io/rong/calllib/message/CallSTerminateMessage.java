/*
 * Part of the small working replacement for the RongCloud call SDK (not served): the record of an ended call.
 * Wire body: {"mediaType": "AUDIO"|"VIDEO", "extra": text}.
 */
package io.rong.calllib.message;

import android.os.Parcel;

import org.json.JSONObject;

import java.nio.charset.Charset;

import io.rong.calllib.RongCallCommon;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:VSTMsg", flag = 3)
public class CallSTerminateMessage extends MessageContent {
    private RongCallCommon.CallMediaType mediaType = RongCallCommon.CallMediaType.AUDIO;
    private String extra;

    public CallSTerminateMessage() {
    }

    public CallSTerminateMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, Charset.forName("UTF-8")));
            mediaType = RongCallCommon.CallMediaType.valueOf(json.optString("mediaType", "AUDIO"));
            extra = json.has("extra") ? json.optString("extra") : null;
        } catch (Exception ignored) {
            // keeps the defaults
        }
    }

    public RongCallCommon.CallMediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(RongCallCommon.CallMediaType mediaType) {
        this.mediaType = mediaType;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public byte[] encode() {
        try {
            JSONObject json = new JSONObject();
            json.put("mediaType", mediaType.name());
            if (extra != null) {
                json.put("extra", extra);
            }
            return json.toString().getBytes(Charset.forName("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaType.name());
        dest.writeString(extra);
    }

    public static final Creator<CallSTerminateMessage> CREATOR = new Creator<CallSTerminateMessage>() {
        @Override
        public CallSTerminateMessage createFromParcel(Parcel in) {
            CallSTerminateMessage message = new CallSTerminateMessage();
            message.mediaType = RongCallCommon.CallMediaType.valueOf(in.readString());
            message.extra = in.readString();
            return message;
        }

        @Override
        public CallSTerminateMessage[] newArray(int size) {
            return new CallSTerminateMessage[size];
        }
    };
}
