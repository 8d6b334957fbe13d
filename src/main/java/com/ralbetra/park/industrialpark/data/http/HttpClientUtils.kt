/*
 * Hands out the MainApi service through ApiFactory with the shop base URL, passing the cached flag
 * through. It also turns text fields and file paths into multipart form parts for upload.
 */
package com.ralbetra.park.industrialpark.data.http

import com.ralbetra.shop.Constant
import com.ralbetra.shop.data.repository.MainApi
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class HttpClientUtils {

    object Builder {
        /**
         * 数据服务
         */
        fun build(cached: Boolean = true): MainApi {
            // A fresh factory is made on every call, so this method reuses nothing between calls.
            return ApiFactory().create(MainApi::class.java, Constant.ConfigUrl.baseUrl, cached)
        }
    }


    companion object {

        fun buildParts(map: Map<String, String>?, paths: List<String>): List<MultipartBody.Part> {
            val multipartBodyBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
            // 图片及文字处理
            map?.let {
                for (key: String in map.keys) {
                    println("key:$key , value: ${map[key]}")
                    // The !! cannot fail, since each key comes from the map's own key set and the
                    // values are non-null Strings.
                    multipartBodyBuilder.addFormDataPart(key, map[key]!!)
                }
            }

            for (path: String in paths) {
                val file = File(path)
                println("file: ${file.absolutePath}")
                val fileBody = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file)
                // Every file uses the field name file with its own file name. For example, paths
                // a/x.jpg and b/y.png give two parts named x.jpg and y.png.
                multipartBodyBuilder.addFormDataPart("file", file.name, fileBody)
            }
            // 返回multipart数据
            return multipartBodyBuilder.build().parts
        }
    }
}
