/*
 * Hands out the BusinessApi service through BusinessApiFactory with the business base URL.
 * Separately, it turns text fields and file paths into multipart form parts that the caller passes
 * to an API method.
 */
package com.ralbetra.park.industrialpark.data.http

import com.ralbetra.park.business.constant.BusinessConstant
import com.ralbetra.park.business.data.repository.BusinessApi
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class BusinessHttpClientUtils {

    object Builder {
        /**
         * 数据服务
         */
        fun build(): BusinessApi {
            return BusinessApiFactory().create(BusinessApi::class.java, BusinessConstant.ConfigUrl.BASE_URL)
        }
    }


    companion object {

        /**
         * Text fields come first, in map key order, then one part per path. If there are no fields
         * and no paths, build() throws, because a multipart body needs at least one part.
         */
        fun buildParts(map: Map<String, String>?, paths: List<String>): List<MultipartBody.Part> {
            val multipartBodyBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
            // 图片及文字处理
            map?.let {
                for (key: String in map.keys) {
                    println("key:$key , value: ${map[key]}")
                    multipartBodyBuilder.addFormDataPart(key, map[key]!!)
                }
            }

            for (path: String in paths) {
                val file = File(path)
                println("file: ${file.absolutePath}")
                // OkHttp reads the file only when the body is written, so a missing path fails at
                // upload time, not here.
                val fileBody = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file)
                multipartBodyBuilder.addFormDataPart("file", file.name, fileBody)
            }
            // 返回multipart数据
            return multipartBodyBuilder.build().parts
        }
    }
}
