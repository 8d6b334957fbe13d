/*
 * Wraps a string payload and an integer type in a custom RongCloud IM message content tagged
 * "IM:TakeLookMsg". encode writes both as a two-key JSON object in UTF-8 bytes, and the byte[]
 * constructor reads them back. writeToParcel and the Parcel constructor, reached via CREATOR,
 * carry the same two fields across a Parcel in the same order.
 */
package com.ralbetra.park.business.data.bean.rongim;

import android.annotation.SuppressLint;
import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "IM:TakeLookMsg", flag = 16)
@SuppressLint("ParcelCreator")
public class TakeLookMessage extends MessageContent {

    public TakeLookMessage() {
    }

    /**
     * 看房数据
     */
    private String data;
    /**
     * 消息类型
     */
    private int msgType;


    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public TakeLookMessage(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // Keys missing from the JSON leave data null and msgType 0; malformed JSON is printed and
        // also leaves those defaults.
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("data")) {
                this.data = jsonObj.optString("data");
            }
            if (jsonObj.has("msgType")) {
                this.msgType = jsonObj.optInt("msgType");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads in the same order writeToParcel writes: data first, then msgType.
     */
    public TakeLookMessage(Parcel in) {
        this.data = in.readString();
        this.msgType = in.readInt();
    }

    @Override
    public byte[] encode() {

        JSONObject jsonObj = new JSONObject();
        try {
            // org.json removes a key when it is put with a null value, so a null data is sent
            // without a "data" key and decodes back to null.
            jsonObj.put("data", this.data);
            jsonObj.put("msgType", this.msgType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.data);
        dest.writeInt(this.msgType);
    }

    public static final Creator<TakeLookMessage> CREATOR = new Creator<TakeLookMessage>() {
        @Override
        public TakeLookMessage createFromParcel(Parcel in) {
            return new TakeLookMessage(in);
        }

        public TakeLookMessage[] newArray(int size) {
            return new TakeLookMessage[size];
        }
    };


}
