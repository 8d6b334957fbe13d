package com.ralbetra.burylib

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.ralbetra.burylib.utils.Null
import com.ralbetra.burylib.utils.NullDeserializer

/**
 * The Gson of the analytics client: an answer's empty data reads as Null.
 */
object AppGson {
    val gson: Gson = GsonBuilder().registerTypeAdapter(Null::class.java, NullDeserializer()).create()

    fun <T> fromJson(json: String, type: Class<T>): T = gson.fromJson(json, type)

    fun toJsonTree(src: Any): JsonElement = gson.toJsonTree(src)
}
