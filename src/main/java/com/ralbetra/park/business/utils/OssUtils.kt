/*
 * Uploads a local file to an Alibaba Cloud OSS bucket and reports the object keys back through
 * UploadAliCallBack. init must run first: it builds the single shared OSSClient from temporary STS
 * credentials, and uploadFileToAliOss reads that client for every upload. Each upload derives a
 * unique key from the current date, a random UUID and an extension chosen by the upload type. It
 * then starts an asynchronous put, and the SDK's completion callback forwards success or failure
 * to the caller's callback.
 */
package com.ralbetra.park.business.utils

import android.content.Context
import android.util.Log
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.ralbetra.park.business.constant.BusinessConstant
import com.ralbetra.park.publicview.utils.DateUtils
import java.util.UUID

object OssUtils {

    /**
     * Caller-supplied listener for one upload; onSuccess receives both the key without the
     * environment prefix (resultKey) and the key actually written to the bucket (objectKey).
     */
    interface UploadAliCallBack{

        fun onSuccess(resultKey: String, objectKey: String)

        fun onFailure()
    }

    /**
     * Upload type codes passed to uploadFileToAliOss; they only choose the file extension appended
     * to the object key.
     */
    const val UPLOAD_VIDEO = 0
    const val UPLOAD_IMAGE = 1

    /**
     * Shared client set by init; reading it before init has run throws
     * UninitializedPropertyAccessException from lateinit.
     */
    private lateinit var mOSSClient: OSSClient
    private const val TAG = "OssUtils"

    fun getOSSClient(): OSSClient {
        return mOSSClient
    }

    /**
     * Calling init again replaces the shared client, so later uploads use the new endpoint and STS
     * credentials.
     */
    fun init(
        context: Context, endpoint: String, accessKeyId: String,
        secretKeyId: String, securityToken: String
    ) {
        val credentialProvider =
            OSSStsTokenCredentialProvider(accessKeyId, secretKeyId, securityToken)
        val conf = ClientConfiguration()
        //网络连接超时 15s
        conf.connectionTimeout = 15 * 1000
        //Socket 传输超时 15s
        conf.socketTimeout = 15 * 1000
        //最大并发请求数 5
        conf.maxConcurrentRequest = 5
        //最大失败重试次数 2 次
        conf.maxErrorRetry = 2
        mOSSClient = OSSClient(
            context, endpoint, credentialProvider, conf
        )
    }

    fun uploadFileToAliOss(context : Context, filePath : String, bucket : String, uploadType : Int, uploadCallBack: UploadAliCallBack){
        // Any type other than the two constants gives an empty extension, so the key ends with the
        // bare UUID.
        val aliName = when(uploadType){
            UPLOAD_VIDEO ->{
                ".mp4"
            }
            UPLOAD_IMAGE ->{
                ".jpg"
            }
            else ->{
                ""
            }
        }
        // Removing the dashes leaves a 32-character hex name, e.g. "<date>/3f2a...9c.jpg" for an
        // image.
        val uuid = UUID.randomUUID().toString().replace("-","")
        val resultKey = "${DateUtils.formatDate(System.currentTimeMillis())}/$uuid$aliName"
        // Only when getAppEvn() returns "uat" is the key prefixed, e.g. "uat/<date>/<uuid>.mp4";
        // in any other environment aliKey equals resultKey.
        val aliKey = if(BusinessConstant.getAppEvn() == "uat"){
            BusinessConstant.getAppEvn() + "/"+resultKey
        }else{
            resultKey
        }
        Log.e(TAG, aliKey)
        val put = PutObjectRequest(bucket, aliKey, filePath)
        put.progressCallback =
            OSSProgressCallback { request, currentSize, totalSize ->
                Log.d(
                    "PutObject",
                    "currentSize: $currentSize totalSize: $totalSize"
                )
            }
        // The put runs asynchronously and this method returns at once; the outcome reaches the
        // caller only through uploadCallBack.
        getOSSClient().asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult>{
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                Log.e(TAG, "UploadSuccess")
                Log.e(TAG, result?.eTag)
                Log.e(TAG, result?.requestId)
                // The caller gets both keys, so it can tell the stored path (aliKey) from the
                // unprefixed one.
                uploadCallBack.onSuccess(resultKey, aliKey)
            }

            override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                // 请求异常
                clientException?.printStackTrace()
                // Either exception may be null; service details are logged only when the server
                // answered with an error.
                if (serviceException != null) {
                    // 服务异常
                    Log.e(TAG, serviceException.errorCode)
                    Log.e(TAG, serviceException.requestId)
                    Log.e(TAG, serviceException.hostId)
                    Log.e(TAG, serviceException.rawMessage)
                }
                // The caller is told of failure without the exception details, which are only
                // logged here.
                uploadCallBack.onFailure()
            }

        })
    }
}
