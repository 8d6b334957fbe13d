/*
 * Holds two shared Gson instances that differ only in whether null fields are written. A
 * writeNulls flag selects between them for serialization, and all parsing goes through the
 * null-writing instance. The Type helpers build generic types for collections, arrays and
 * parameterized classes so that fromJson can decode into them; for example,
 * fromJson<List<String>>(json, listType(String::class.java)) returns a list of strings.
 */
package com.ralbetra.park.publicview.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.io.Reader
import java.lang.reflect.Type

object GsonUtils {

    private val GSON: Gson = createGson(true)
    private val GSON_NO_NULLS: Gson = createGson(false)

    val getGson: Gson
    get() = selectGson(true)

    fun selectGson(writeNulls: Boolean): Gson{
        return if (writeNulls) {
            GSON
        } else GSON_NO_NULLS
    }


    fun toJson(data: Any?): String {
        return toJson(data, true)
    }

    fun toJson(data: Any?, writeNulls: Boolean): String {
        // A null input returns an empty string rather than the JSON text null.
        if (data == null) {
            return ""
        }
        // For an object whose field a is null, writeNulls true gives {"a":null}, while false drops
        // the key and gives {}.
        return if (writeNulls) {
            GSON.toJson(data)
        } else GSON_NO_NULLS.toJson(data)
    }

    /**
     * serializeNulls affects only writing, so parsing with GSON reads input exactly as the other
     * instance would.
     */
    fun <T> fromJson(json: String, type: Class<T>): T {
        return GSON.fromJson<T>(json, type)
    }

    fun <T> fromJson(json: String, type: Type): T{
        return GSON.fromJson<T>(json, type)
    }

    fun <T> fromJson(reader: Reader, type: Class<T>): T{
        return GSON.fromJson(reader, type)
    }

    fun <T> fromJson(reader: Reader, type: Type): T{
        return GSON.fromJson(reader, type)
    }


    fun listType(type: Type): Type {
        return TypeToken.getParameterized(List::class.java, type).type
    }

    fun setType(type: Type): Type {
        return TypeToken.getParameterized(Set::class.java, type).type
    }

    fun mapType(keyType: Type, valueType: Type): Type {
        return TypeToken.getParameterized(Map::class.java, keyType, valueType).type
    }

    fun arrayType(type: Type): Type {
        return TypeToken.getArray(type).type
    }

    /**
     * Only one type argument is passed, so this helper fits raw types that take a single type
     * parameter.
     */
    fun parameterizedType(rawType: Type, typeArguments: Type): Type {
        return TypeToken.getParameterized(rawType, typeArguments).type
    }


    private fun createGson(serializeNulls: Boolean): Gson{
        val builder = GsonBuilder()
        if (serializeNulls) {
            builder.serializeNulls()
        }
        return builder.create()
    }
}
