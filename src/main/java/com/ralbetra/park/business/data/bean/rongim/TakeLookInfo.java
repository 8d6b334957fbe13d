/*
 * Carries a viewing-request record as a custom RongCloud IM message content tagged
 * "IM:RealtimeMsg". The same fourteen fields travel through two channels. encode and the byte[]
 * constructor turn them into and out of UTF-8 JSON through GsonUtils. writeToParcel and the Parcel
 * constructor, reached through CREATOR, copy them across an Android Parcel. The fields are plain
 * mutable state with getters and setters, and nothing validates them, so null strings and zero
 * numbers pass through both channels unchanged.
 */
package com.ralbetra.park.business.data.bean.rongim;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralbetra.park.business.data.bean.Label;
import com.ralbetra.park.publicview.utils.GsonUtils;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 看房申请的信息
 */
@MessageTag(value = "IM:RealtimeMsg", flag = 3)
@SuppressLint("ParcelCreator")
public class TakeLookInfo extends MessageContent {

    private String shopUniqueId;
    private String shopName;
    private String address;
    private int timeout;
    private long startTime;//看房开始时间，时间戳
    private long realTimeId;//实时数据列表的数据id
    private long userId;
    private List<Label> labelList;
    private String username;//名字
    private String avatarUrl;//头像
    private String imAccount;//IM账号
    private String previewImgUrl; //图片
    private String from;
    private int tid;


    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getShopUniqueId() {
        return shopUniqueId;
    }

    public void setShopUniqueId(String shopUniqueId) {
        this.shopUniqueId = shopUniqueId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getRealTimeId() {
        return realTimeId;
    }

    public void setRealTimeId(long realTimeId) {
        this.realTimeId = realTimeId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes the caller makes to it show up
     * in this object and in the next encode.
     */
    public List<Label> getLabels() {
        return labelList;
    }

    public void setLabels(List<Label> labels) {
        this.labelList = labels;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getImAccount() {
        return imAccount;
    }

    public void setImAccount(String imAccount) {
        this.imAccount = imAccount;
    }

    public String getPreviewImgUrl() {
        return previewImgUrl;
    }

    public void setPreviewImgUrl(String previewImgUrl) {
        this.previewImgUrl = previewImgUrl;
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public TakeLookInfo() {
    }

    /**
     * Rebuilds the content from encode's output: it decodes the bytes as UTF-8, lets GsonUtils
     * parse a temporary TakeLookInfo, then copies each field across. If parsing throws, or yields
     * null so that the first getter throws, the exception is printed and every field keeps its
     * default of null or 0.
     */
    public TakeLookInfo(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // jsonStr is null only when UTF-8 decoding failed; parsing is then skipped and the object
        // stays empty.
        if (jsonStr != null) {
            try {
                TakeLookInfo takeLookInfo = GsonUtils.INSTANCE.fromJson(jsonStr, TakeLookInfo.class);
                this.shopUniqueId = takeLookInfo.getShopUniqueId();
                this.shopName = takeLookInfo.getShopName();
                this.address = takeLookInfo.getAddress();
                this.timeout = takeLookInfo.getTimeout();
                this.startTime = takeLookInfo.getStartTime();
                this.realTimeId = takeLookInfo.getRealTimeId();
                this.userId = takeLookInfo.getUserId();
                this.labelList = takeLookInfo.getLabels();
                this.username = takeLookInfo.getUsername();
                this.avatarUrl = takeLookInfo.getAvatarUrl();
                this.imAccount = takeLookInfo.getImAccount();
                this.previewImgUrl = takeLookInfo.getPreviewImgUrl();
                this.from = takeLookInfo.getFrom();
                this.tid = takeLookInfo.getTid();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets every field directly. startTime, realTimeId and userId arrive as boxed Longs and are
     * unboxed into primitive fields, so passing null for any of them throws NullPointerException.
     */
    public TakeLookInfo(String shopUniqueId, String shopName, String address, int timeOut,
                        Long startTime, Long realTimeId, Long userId,
                        List<Label> labelList, String username, String avatarUrl, String imAccount, String previewImgUrl, String from, int tid) {
        super();
        this.shopUniqueId = shopUniqueId;
        this.shopName = shopName;
        this.address = address;
        this.timeout = timeOut;
        this.realTimeId = realTimeId;
        this.startTime = startTime;
        this.userId = userId;
        this.labelList = labelList;
        this.username = username;
        this.avatarUrl = avatarUrl;
        this.imAccount = imAccount;
        this.previewImgUrl = previewImgUrl;
        this.from = from;
        this.tid = tid;
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel values carry no names,
     * so adding, removing or reordering a field in one method but not the other misaligns every
     * later read.
     */
    public TakeLookInfo(Parcel in) {
        this.shopUniqueId = in.readString();
        this.shopName = in.readString();
        this.address = in.readString();
        this.timeout = in.readInt();
        this.startTime = in.readLong();
        this.realTimeId = in.readLong();
        this.userId = in.readLong();
        // Reads back the list written by writeList, rebuilding the elements with Label's class
        // loader; a list written as null comes back as null.
        this.labelList = in.readArrayList(Label.class.getClassLoader());
        this.username = in.readString();
        this.avatarUrl = in.readString();
        this.imAccount = in.readString();
        this.previewImgUrl = in.readString();
        this.from = in.readString();
        this.tid = in.readInt();
    }

    /**
     * Builds a fresh copy from the same fourteen fields and serializes it to JSON with GsonUtils.
     * It returns the UTF-8 bytes, the form the byte[] constructor reads back, and returns null
     * only if UTF-8 encoding fails.
     */
    @Override
    public byte[] encode() {
        TakeLookInfo takeLookInfo = new TakeLookInfo(this.shopUniqueId, this.shopName, this.address,
                this.timeout, this.startTime, this.realTimeId, this.userId,
                this.labelList, this.username, this.avatarUrl, this.imAccount, this.previewImgUrl, this.from, this.tid);
        String jsonStr = GsonUtils.INSTANCE.toJson(takeLookInfo);
        try {
            return jsonStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * No file descriptors are written into the parcel, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.shopUniqueId);
        dest.writeString(this.shopName);
        dest.writeString(this.address);
        dest.writeInt(this.timeout);
        dest.writeLong(this.startTime);
        dest.writeLong(this.realTimeId);
        dest.writeLong(this.userId);
        dest.writeList(this.labelList);
        dest.writeString(this.username);
        dest.writeString(this.avatarUrl);
        dest.writeString(this.imAccount);
        dest.writeString(this.previewImgUrl);
        dest.writeString(this.from);
        dest.writeInt(this.tid);
    }

    /**
     * Parcelable rebuilds instances through this creator; createFromParcel delegates to the Parcel
     * constructor, so both paths share one field order.
     */
    public static final Creator<TakeLookInfo> CREATOR =
            new Parcelable.Creator<TakeLookInfo>() {
                @Override
                public TakeLookInfo createFromParcel(Parcel in) {
                    return new TakeLookInfo(in);
                }

                public TakeLookInfo[] newArray(int size) {
                    return new TakeLookInfo[size];
                }
            };


    @Override
    public String toString() {
        return "TakeLookInfo{" +
                "shopUniqueId='" + shopUniqueId + '\'' +
                ", shopName='" + shopName + '\'' +
                ", address='" + address + '\'' +
                ", username='" + username + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", imAccount='" + imAccount + '\'' +
                ", previewImgUrl='" + previewImgUrl + '\'' +
                ", timeout=" + timeout +
                ", startTime=" + startTime +
                ", realTimeId=" + realTimeId +
                ", userId=" + userId +
                ", labels=" + labelList +
                '}';
    }
}
