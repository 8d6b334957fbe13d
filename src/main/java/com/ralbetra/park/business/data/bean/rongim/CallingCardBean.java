/*
 * A chat message holding a guide's card, which travels two ways: encode and the byte[] constructor
 * turn it into and out of UTF-8 JSON through GsonUtils, while writeToParcel, the Parcel
 * constructor and CREATOR move it through a Parcel. The two paths are separate. A new field must
 * be added to the byte copy, to writeToParcel and to the Parcel constructor, and the last two must
 * keep the same order.
 */
package com.ralbetra.park.business.data.bean.rongim;

import android.annotation.SuppressLint;
import android.os.Parcel;

import com.ralbetra.park.publicview.utils.GsonUtils;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.Charset;

/**
 * 导购名片消息: a guide's calling card sent in a chat. The body travels as the Gson JSON of this object (UTF-8).
 */
@MessageTag(value = "IM:CardMsg", flag = 3)
@SuppressLint("ParcelCreator")
public class CallingCardBean extends MessageContent {
    private String guideImgUrl;
    private String guideName;
    private String guideMobile;
    private String shopName;
    private String shopAddress;
    private String shopUniqueId;
    /**
     * The one field that cannot be null; it stays 0 when the byte constructor decodes nothing.
     */
    private int tid;

    /**
     * Empty card for a sender to fill through the setters before encode.
     */
    public CallingCardBean() {
    }

    /**
     * Decodes into a second card and copies its fields over, since a constructor cannot take
     * another object's place; if decoding throws, the trace is printed and this card keeps null
     * strings and tid 0.
     */
    public CallingCardBean(byte[] data) {
        try {
            CallingCardBean bean = GsonUtils.INSTANCE.fromJson(new String(data, Charset.forName("UTF-8")), CallingCardBean.class);
            if (bean != null) {
                guideImgUrl = bean.guideImgUrl;
                guideName = bean.guideName;
                guideMobile = bean.guideMobile;
                shopName = bean.shopName;
                shopAddress = bean.shopAddress;
                shopUniqueId = bean.shopUniqueId;
                tid = bean.tid;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes: six strings, then tid.
     */
    public CallingCardBean(Parcel in) {
        guideImgUrl = in.readString();
        guideName = in.readString();
        guideMobile = in.readString();
        shopName = in.readString();
        shopAddress = in.readString();
        shopUniqueId = in.readString();
        tid = in.readInt();
    }

    @Override
    public byte[] encode() {
        // The body is this object's whole JSON, which the byte constructor reads back.
        return GsonUtils.INSTANCE.toJson(this).getBytes(Charset.forName("UTF-8"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(guideImgUrl);
        dest.writeString(guideName);
        dest.writeString(guideMobile);
        dest.writeString(shopName);
        dest.writeString(shopAddress);
        dest.writeString(shopUniqueId);
        dest.writeInt(tid);
    }

    /**
     * Android rebuilds cards from a Parcel through this, which calls the Parcel constructor.
     */
    public static final Creator<CallingCardBean> CREATOR = new Creator<CallingCardBean>() {
        @Override
        public CallingCardBean createFromParcel(Parcel in) {
            return new CallingCardBean(in);
        }

        @Override
        public CallingCardBean[] newArray(int size) {
            return new CallingCardBean[size];
        }
    };

    public String getGuideImgUrl() {
        return guideImgUrl;
    }

    public void setGuideImgUrl(String guideImgUrl) {
        this.guideImgUrl = guideImgUrl;
    }

    public String getGuideName() {
        return guideName;
    }

    public void setGuideName(String guideName) {
        this.guideName = guideName;
    }

    public String getGuideMobile() {
        return guideMobile;
    }

    public void setGuideMobile(String guideMobile) {
        this.guideMobile = guideMobile;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }

    public String getShopUniqueId() {
        return shopUniqueId;
    }

    public void setShopUniqueId(String shopUniqueId) {
        this.shopUniqueId = shopUniqueId;
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }
}
