/*
 * City record read from JSON through its SerializedName keys and passed between Android components
 * as a Parcelable. writeToParcel and the Parcel constructor must use the same field order: the six
 * constructor fields, then type, then firstPinYin. type and firstPinYin sit outside the primary
 * constructor, so equals, hashCode and copy leave them out.
 */
package com.ralbetra.park.business.data.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CityVO(
    @SerializedName("cityName")
    val cityName: String,
    @SerializedName("cityNameOfPY")
    val cityNameOfPYFL: String,
    @SerializedName("cityNameOfPYFL")
    val cityNameOfPY: String,
    @SerializedName("id")
    val id: Long,
    @SerializedName("lon")
    val lon: Double,
    @SerializedName("lat")
    val lat: Double
) : Parcelable {
    var type = 0//0字母 1选项
    var firstPinYin: String? = null
    /**
     * Reads in exactly the order writeToParcel writes; toString() makes each read non-null, as the
     * String parameters require.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readLong(),
        parcel.readDouble(),
        parcel.readDouble()) {
        type = parcel.readInt()
        firstPinYin = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cityName)
        parcel.writeString(cityNameOfPYFL)
        parcel.writeString(cityNameOfPY)
        parcel.writeLong(id)
        parcel.writeDouble(lon)
        parcel.writeDouble(lat)
        parcel.writeInt(type)
        parcel.writeString(firstPinYin)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CityVO> {
        override fun createFromParcel(parcel: Parcel): CityVO {
            return CityVO(parcel)
        }

        override fun newArray(size: Int): Array<CityVO?> {
            return arrayOfNulls(size)
        }
    }


}
