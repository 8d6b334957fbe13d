/*
 * Handles video compression events for GoodsManagerActivity. When compression succeeds, it uploads
 * the compressed file at compressPath to Ali OSS, into the activity's mUploadOssBean bucket. On
 * upload success it adds the returned key to mListVideo. Compression failure and upload failure
 * both hide the activity's loading and show a toast. onProgress and onStart only log.
 */
package com.ralbetra.park.business.ui.shop

import android.util.Log

import com.ralbetra.park.business.utils.OssUtils
import com.ralbetra.park.foundation.util.ToastUtil

import io.rong.imkit.utilities.videocompressor.VideoCompress

class GoodsManagerActivityCompressListener(private val activity: GoodsManagerActivity, private val compressPath: String): VideoCompress.CompressListener {
    override fun onSuccess() {
        // Every activity update from the upload callbacks is posted through runOnUiThread, so it
        // runs on the main thread whatever thread the callback uses.
        OssUtils.uploadFileToAliOss(
            activity,
            compressPath,
            activity.mUploadOssBean.bucket,
            0,
            object : OssUtils.UploadAliCallBack {
                override fun onSuccess(resultKey: String, objectKey: String) {
                    activity.runOnUiThread {
                        // mListVideo gains exactly one resultKey per successful upload; objectKey
                        // is not stored.
                        activity.mListVideo.add(resultKey)
                        ToastUtil.showSuccessToast("视频上传成功！", activity)
                        activity.hideLoading()
                    }
                }

                override fun onFailure() {
                    activity.runOnUiThread {
                        ToastUtil.showSuccessToast("视频上传失败！", activity)
                        activity.hideLoading()
                    }
                }

            }
        )
    }

    override fun onFail() {
        Log.e("TAG", "压缩失败")
        activity.runOnUiThread {
            activity.hideLoading()
            ToastUtil.showSuccessToast("视频压缩失败", activity)
        }
    }

    override fun onProgress(percent: Float) {
        Log.e("TAG", "压缩进度" + percent)
    }

    override fun onStart() {
        Log.e("TAG", "压缩开始")
    }
}
