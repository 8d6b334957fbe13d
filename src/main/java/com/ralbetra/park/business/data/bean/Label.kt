/*
 * Holds one label's id, type, name and color code and makes it Parcelable so it can pass through a
 * Parcel, with writeToParcel and the parcel constructor forming a matched pair.
 */
package com.ralbetra.park.business.data.bean

import android.os.Parcel
import android.os.Parcelable

class Label
(
        /**
         * labelId
         * 55 共创者
         */
        val id: Int,
        /**
         *labelType 入驻商/常客标签类型
         * 1入住商 2常客
         */
        val labelType: Int,
        /**
         * labelName
         * 其他
         */
        val labelName: String,
        /**
         * labelColor
         * 样式颜色 0绿色 1黄色 2蓝色 3红色 4灰色
         */
        val labelColor: Int
) : Parcelable {
    // Reads the fields in the exact order writeToParcel writes them; concatenating with an empty
    // string keeps labelName non-null.
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            "" + parcel.readString(),
            parcel.readInt())

    // Field order here must match the parcel constructor, or values shift into the wrong fields.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(labelType)
        parcel.writeString(labelName)
        parcel.writeInt(labelColor)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Label> {
        override fun createFromParcel(parcel: Parcel): Label {
            return Label(parcel)
        }

        override fun newArray(size: Int): Array<Label?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "Label(id=$id, labelType=$labelType, labelName='$labelName', labelColor=$labelColor)"
    }


}
