/*
 * A chat message holding a shop card. Encode and the byte[] constructor turn it into and out of
 * UTF-8 JSON through GsonUtils, while writeToParcel and the Parcel constructor move it through a
 * Parcel. The byte path copies fields from a decoded second card. The parcel path works only while
 * both sides keep one field order.
 */
package com.ralbetra.park.business.data.bean.rongim;

import android.annotation.SuppressLint;
import android.os.Parcel;

import com.ralbetra.park.business.data.bean.Label;
import com.ralbetra.park.publicview.utils.GsonUtils;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.Charset;
import java.util.List;

/**
 * 店铺卡片消息: a shop card sent in a chat. The body travels as the Gson JSON of this object (UTF-8).
 */
@MessageTag(value = "IM:ShopMsg", flag = 3)
@SuppressLint("ParcelCreator")
public class CustomShopBean extends MessageContent {
    private String shopName;
    private String address;
    private String shopUniqueId;
    private String previewImgUrl;
    private List<Label> labelList;
    /**
     * The one field that cannot be null; it stays 0 whenever nothing is decoded.
     */
    private int tid;

    public CustomShopBean() {
    }

    /**
     * Copies a decoded card field by field; a null result or a thrown error leaves null strings,
     * no list and tid 0, with the trace printed for the error.
     */
    public CustomShopBean(byte[] data) {
        try {
            CustomShopBean bean = GsonUtils.INSTANCE.fromJson(new String(data, Charset.forName("UTF-8")), CustomShopBean.class);
            if (bean != null) {
                shopName = bean.shopName;
                address = bean.address;
                shopUniqueId = bean.shopUniqueId;
                previewImgUrl = bean.previewImgUrl;
                labelList = bean.labelList;
                tid = bean.tid;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must read in the order writeToParcel writes: four strings, the label list, then tid.
     */
    public CustomShopBean(Parcel in) {
        shopName = in.readString();
        address = in.readString();
        shopUniqueId = in.readString();
        previewImgUrl = in.readString();
        // Yields a new ArrayList, or null if null was written; Label's class loader is needed to
        // rebuild the entries.
        labelList = in.readArrayList(Label.class.getClassLoader());
        tid = in.readInt();
    }

    @Override
    public byte[] encode() {
        // The body is the whole object's JSON, read back by the byte constructor.
        return GsonUtils.INSTANCE.toJson(this).getBytes(Charset.forName("UTF-8"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shopName);
        dest.writeString(address);
        dest.writeString(shopUniqueId);
        dest.writeString(previewImgUrl);
        // Parcel.writeList writes each Label through writeValue, so Label must be a type
        // writeValue accepts.
        dest.writeList(labelList);
        dest.writeInt(tid);
    }

    public static final Creator<CustomShopBean> CREATOR = new Creator<CustomShopBean>() {
        @Override
        public CustomShopBean createFromParcel(Parcel in) {
            return new CustomShopBean(in);
        }

        @Override
        public CustomShopBean[] newArray(int size) {
            return new CustomShopBean[size];
        }
    };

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

    public String getShopUniqueId() {
        return shopUniqueId;
    }

    public void setShopUniqueId(String shopUniqueId) {
        this.shopUniqueId = shopUniqueId;
    }

    public String getPreviewImgUrl() {
        return previewImgUrl;
    }

    public void setPreviewImgUrl(String previewImgUrl) {
        this.previewImgUrl = previewImgUrl;
    }

    public List<Label> getLabelList() {
        return labelList;
    }

    public void setLabelList(List<Label> labelList) {
        this.labelList = labelList;
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    @Override
    public String toString() {
        // Leaves out the image and the label list.
        return "CustomShopBean{shopName='" + shopName + "', address='" + address + "', shopUniqueId='" + shopUniqueId
                + "', tid=" + tid + "}";
    }
}
