/*
 * A chat message holding a goods card, carried either as UTF-8 JSON through GsonUtils (encode and
 * the byte[] constructor) or through a Parcel (writeToParcel and the Parcel constructor). The byte
 * constructor hands the decoded card to copyFrom, which skips a null result. The parcel path
 * writes the label list with writeList and the boxed tagId with writeValue so that a null survives
 * the trip. The read side must mirror the write side field for field and in the same order.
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
 * 商品卡片消息: a goods card sent in a chat. The body travels as the Gson JSON of this object (UTF-8).
 */
@MessageTag(value = "IM:GoodsMsg", flag = 3)
@SuppressLint("ParcelCreator")
public class CustomGoodsBean extends MessageContent {
    private String goodsName;
    private String address;
    private String shopName;
    private String shopUniqueId;
    private String previewImgUrl;
    private String goodsPrice;
    private String fixedAmount;
    private String discountRate;
    /**
     * Parcelled with writeList, so each Label must be a value Parcel.writeValue can write.
     */
    private List<Label> labelList;
    /**
     * Boxed so it can be absent: writeValue and readValue carry a null through a parcel, which
     * writeLong could not.
     */
    private Long tagId;
    private int tid;

    public CustomGoodsBean() {
    }

    /**
     * If decoding throws, the trace is printed and every field keeps its default: null, and tid 0.
     */
    public CustomGoodsBean(byte[] data) {
        try {
            CustomGoodsBean bean = GsonUtils.INSTANCE.fromJson(new String(data, Charset.forName("UTF-8")), CustomGoodsBean.class);
            copyFrom(bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must read in the order writeToParcel writes: eight strings, the list, tagId, then tid.
     */
    public CustomGoodsBean(Parcel in) {
        goodsName = in.readString();
        address = in.readString();
        shopName = in.readString();
        shopUniqueId = in.readString();
        previewImgUrl = in.readString();
        goodsPrice = in.readString();
        fixedAmount = in.readString();
        discountRate = in.readString();
        // Gives a new ArrayList, or null if null was written; Label's class loader lets the
        // entries be rebuilt.
        labelList = in.readArrayList(Label.class.getClassLoader());
        // readValue returns null for a null written by writeValue, so an absent tagId stays absent
        // after the cast.
        tagId = (Long) in.readValue(Long.class.getClassLoader());
        tid = in.readInt();
    }

    /**
     * Takes every field from a decoded card, sharing its label list rather than copying it; a null
     * card changes nothing.
     */
    private void copyFrom(CustomGoodsBean bean) {
        if (bean == null) {
            return;
        }
        goodsName = bean.goodsName;
        address = bean.address;
        shopName = bean.shopName;
        shopUniqueId = bean.shopUniqueId;
        previewImgUrl = bean.previewImgUrl;
        goodsPrice = bean.goodsPrice;
        fixedAmount = bean.fixedAmount;
        discountRate = bean.discountRate;
        labelList = bean.labelList;
        tagId = bean.tagId;
        tid = bean.tid;
    }

    @Override
    public byte[] encode() {
        // The body is the whole object's JSON, which the byte constructor reads back through
        // copyFrom.
        return GsonUtils.INSTANCE.toJson(this).getBytes(Charset.forName("UTF-8"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(goodsName);
        dest.writeString(address);
        dest.writeString(shopName);
        dest.writeString(shopUniqueId);
        dest.writeString(previewImgUrl);
        dest.writeString(goodsPrice);
        dest.writeString(fixedAmount);
        dest.writeString(discountRate);
        // A null list is written as such and reads back as null.
        dest.writeList(labelList);
        dest.writeValue(tagId);
        dest.writeInt(tid);
    }

    /**
     * Android rebuilds goods cards from a Parcel here, through the Parcel constructor.
     */
    public static final Creator<CustomGoodsBean> CREATOR = new Creator<CustomGoodsBean>() {
        @Override
        public CustomGoodsBean createFromParcel(Parcel in) {
            return new CustomGoodsBean(in);
        }

        @Override
        public CustomGoodsBean[] newArray(int size) {
            return new CustomGoodsBean[size];
        }
    };

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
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

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getFixedAmount() {
        return fixedAmount;
    }

    public void setFixedAmount(String fixedAmount) {
        this.fixedAmount = fixedAmount;
    }

    public String getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(String discountRate) {
        this.discountRate = discountRate;
    }

    public List<Label> getLabelList() {
        return labelList;
    }

    public void setLabelList(List<Label> labelList) {
        this.labelList = labelList;
    }

    public Long getTagId() {
        return tagId;
    }

    public void setTagId(Long tagId) {
        this.tagId = tagId;
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    @Override
    public String toString() {
        // Shows only name, shop, ids, price and tid; address, image, amount, rate and labels are
        // left out.
        return "CustomGoodsBean{goodsName='" + goodsName + "', shopName='" + shopName + "', shopUniqueId='" + shopUniqueId
                + "', tagId=" + tagId + ", goodsPrice='" + goodsPrice + "', tid=" + tid + "}";
    }
}
