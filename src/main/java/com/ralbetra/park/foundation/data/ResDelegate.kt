/*
 * Gson response wrapper holding message, code and typed data, also reading keys "msg" and
 * "dataMap".
 */
package com.ralbetra.park.foundation.data

import com.google.gson.annotations.SerializedName

data class ResDelegate<T>(
        @SerializedName(value = "message", alternate = ["msg"])
        val msg: String,
        val code: Int,
        @SerializedName(value = "data", alternate = ["dataMap"])
        var data: T
)
