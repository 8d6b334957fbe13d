package com.ralbetra.park.foundation.data

import com.google.gson.annotations.SerializedName

//
// 用于接收包含data列表的基类Bean
//
data class ResListDelegate<T>(
        @SerializedName(value = "data")
        var data: T?
)
