/*
 * Fluent wrapper that builds a Gson JsonObject of request parameters, with each add returning the
 * same builder.
 */
package com.ralbetra.park.foundation.util

import com.google.gson.JsonObject

/**
 * JsonObject参数构建工具
 */
class ParamsBuilder private constructor() {

    private val params = JsonObject()

    fun addNumber(key: String?, value: Number?): ParamsBuilder {
        // Adding an existing key replaces its earlier value.
        params.addProperty(key, value)
        return this
    }

    fun addString(key: String?, value: String?): ParamsBuilder {
        params.addProperty(key, value)
        return this
    }

    fun addBoolean(key: String?, value: Boolean?): ParamsBuilder {
        params.addProperty(key, value)
        return this
    }

    fun toJsonObject(): JsonObject {
        // Returns the live object, not a copy, so later adds through this builder also change it.
        return params
    }

    companion object {
        fun create(): ParamsBuilder {
            return ParamsBuilder()
        }
    }
}
