/*
 * Part of the small working replacement for the RongCloud IM SDK (not served): the base of the media
 * messages (image, voice, video, GIF). Wire body: {"uri": address, "extra": extra}.
 */
package io.rong.message;

import android.os.Parcel;

import org.json.JSONObject;

import java.nio.charset.Charset;

import io.rong.imlib.model.MessageContent;

public abstract class MediaMessageContent extends MessageContent {
    private String uri;
    private String extra;

    protected MediaMessageContent() {
    }

    protected MediaMessageContent(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, Charset.forName("UTF-8")));
            uri = json.has("uri") ? json.optString("uri") : null;
            extra = json.has("extra") ? json.optString("extra") : null;
        } catch (Exception ignored) {
            // an unreadable body leaves both fields empty
        }
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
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
            if (uri != null) {
                json.put("uri", uri);
            }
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
        dest.writeString(uri);
        dest.writeString(extra);
    }
}
