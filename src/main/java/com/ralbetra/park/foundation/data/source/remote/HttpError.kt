/*
 * Holds an HTTP error's numeric code and message, both mutable.
 */
package com.ralbetra.park.foundation.data.source.remote

data class HttpError(
        var code: Int,
        var msg: String
)
