/*
 * Runs a camera preview that scans coupon codes and, once the user confirms, passes the decoded
 * text to CouponScanPresenter for write-off. The SurfaceHolder callbacks and onResume/onPause
 * share isHasSurface to decide whether the camera starts at once or waits for surfaceCreated.
 * onResume always drops captureHandler, so initCamera builds a fresh CaptureActivityHandler.
 * initCamera also maps the on-screen scan frame into camera coordinates, held in mCropRect.
 * handleDecode, the write-off result dialogs and restartPreviewAfterDelay form the loop that
 * resumes scanning after each code.
 */
package com.ralbetra.park.business.ui.coupon

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Rect
import android.hardware.Camera
import android.os.Bundle
import android.os.Handler
import android.view.SurfaceHolder
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import com.ralbetra.park.business.R
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.ui.coupon.scan.CaptureActivityHandler
import com.ralbetra.park.business.widget.CouponExplainDialog
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.foundation.util.bar.StatusBarUtil2
import com.ralbetra.park.publicview.wedget.CommonDialog
import com.google.zxing.Result
import com.xys.libzxing.zxing.camera.CameraManager
import com.xys.libzxing.zxing.utils.BeepManager
import com.xys.libzxing.zxing.utils.InactivityTimer
import kotlinx.android.synthetic.main.business_activity_coupon_scan.*
import java.io.IOException

class CouponScanActivity : BaseIMActivity<CouponScanPresenter>(), SurfaceHolder.Callback,
        CouponScanContract.ICouponScanView {
    /**
     * Created in initCamera and set to null on pause and on resume. While it is null, restart
     * requests made through restartPreviewAfterDelay are dropped.
     */
    private var captureHandler: CaptureActivityHandler? = null
    /**
     * The scan frame in camera coordinates, set by initCrop and null until the camera first
     * starts.
     */
    private var mCropRect: Rect? = null

    private var beepManager: BeepManager? = null
    private var inactivityTimer: InactivityTimer? = null

    /**
     * True between surfaceCreated and surfaceDestroyed. onResume uses it to start the camera
     * directly instead of waiting for the callback.
     */
    private var isHasSurface: Boolean = false
    private var cameraManager: CameraManager? = null
    private var camera: Camera? = null


    override fun registerPresenter(): Class<CouponScanPresenter> {
        return CouponScanPresenter::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.business_activity_coupon_scan
    }

    override fun initView() {
        super.initView()

        // Keeps the display awake for as long as the scan window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        StatusBarUtil2.setRootViewFitsSystemWindows(this, false)
        if (!StatusBarUtil2.setStatusBarDarkTheme(this, false)) {
            StatusBarUtil2.setTranslucentStatus(this)
        } else {
            StatusBarUtil2.setTranslucentStatus(this)
        }

        //获取 CameraManager
        cameraManager = CameraManager(application)

        //计时器，屏幕变暗
        inactivityTimer = InactivityTimer(this)
        //声音播放
        beepManager = BeepManager(this)
        // Moves the scan line from the top of its parent down to 90% of the parent's height every
        // 4.5 seconds, jumping back to the top on each repeat, without end.
        val scanAnim = TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.9f)
        scanAnim.duration = 4500
        scanAnim.repeatCount = Animation.INFINITE
        scanAnim.repeatMode = Animation.RESTART
        capture_scan_line.startAnimation(scanAnim)
    }

    /**
     * Public accessors that expose the camera manager, decode handler and crop rect to code
     * outside the activity.
     */
    fun getCameraManager(): CameraManager? {
        return cameraManager
    }

    val handler: Handler?
        get() = captureHandler

    val cropRect: Rect?
        get() = mCropRect

    fun onCouponScanClick(v: View) {
        when (v.id) {
            R.id.capture_back -> finish()
            R.id.capture_light -> {
                // If no camera comes back, parameter stays null and the assignment below is
                // skipped, yet the flag at the end still flips.
                camera = cameraManager?.a()
                try {
                    val parameter = camera?.parameters
                    // isopen starts true, so the first tap sets torch mode and then flips the flag
                    // to false, which makes the next tap turn the flash off.
                    if (isopen) {
                        capture_light.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.business_shoudiantongkai, 0, 0)
                        if (parameter?.flashMode == Camera.Parameters.FLASH_MODE_TORCH)
                            // Returning here when the mode already matches skips the toggle at the
                            // end. The icon has already changed, but isopen keeps its value.
                            return
                        parameter?.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                    } else {
                        capture_light.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.business_shoudiantongguan, 0, 0)
                        if (parameter?.flashMode == Camera.Parameters.FLASH_MODE_OFF)
                            return
                        parameter?.flashMode = Camera.Parameters.FLASH_MODE_OFF

                    }
                    camera?.parameters = parameter
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // This line is also reached after a caught exception, so a failed parameter write
                // still flips the state used on the next tap.
                isopen = !isopen
            }

            R.id.scan_how_tv -> {
                // Calls the lifecycle methods directly, so the camera and decode handler are torn
                // down while the explanation dialog is open and rebuilt by onResume when it
                // closes.
                this.onPause()
                val couponExplainDialog = CouponExplainDialog(this).builder()
                couponExplainDialog.listener = object : CouponExplainDialog.OnCouponExplainListener {
                    override fun onClose() {
                        this@CouponScanActivity.onResume()
                    }
                }
                couponExplainDialog.show()
            }
        }
    }

    private var isopen: Boolean = true

    override fun onResume() {
        super.onResume()

        // Cleared so that initCamera creates a fresh decode handler, since onPause has already
        // quit the previous one.
        captureHandler = null

        if (isHasSurface) {
            // The activity was paused but not stopped, so the surface still exists.
            // Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(capture_preview.holder)
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            capture_preview.holder.addCallback(this)
        }
        inactivityTimer?.c()
    }

    override fun onPause() {
        // The decode handler is stopped and released before the camera manager call below.
        if (captureHandler != null) {
            captureHandler?.quitSynchronously()
            captureHandler = null
        }
        inactivityTimer?.b()
        beepManager?.close()
        cameraManager?.c()
        // While no surface exists, the callback added in onResume is removed so that a late
        // surfaceCreated cannot start the camera after pause. Once a surface exists, the callback
        // stays registered so surfaceDestroyed can still clear isHasSurface.
        if (!isHasSurface) {
            capture_preview.holder.removeCallback(this)
        }
        super.onPause()


    }

    override fun onDestroy() {
        inactivityTimer?.d()
        super.onDestroy()
    }

    override fun surfaceCreated(holder: SurfaceHolder?) {
        // Ignores a repeated surfaceCreated while the flag is still set, so each surface starts
        // the camera at most once.
        if (!isHasSurface) {
            isHasSurface = true
            initCamera(holder)
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder?) {
        // Cleared so the next onResume waits for a new surface through the callback instead of
        // using the destroyed one.
        isHasSurface = false
    }

    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {}

    private fun initCamera(surfaceHolder: SurfaceHolder?) {
        // A null holder only logs and returns, without a dialog, leaving the preview blank.
        if (surfaceHolder == null) {
            MyLogger.logErrorWithTag(TAG, "surfaceHolder is null")
            return
        }
        // When b() returns true, the method logs and returns, so the existing handler and crop
        // rect stay as they are.
        if (cameraManager?.b() == true) {
            MyLogger.logErrorWithTag(TAG, "isOpen true")
            return
        }
        try {
            cameraManager?.a(surfaceHolder)
            if (captureHandler == null)
                captureHandler = CaptureActivityHandler(this, cameraManager, 768)
            // initCrop runs inside the try. An ArithmeticException from dividing by a zero-sized
            // container is a RuntimeException, so it also leads to the camera error dialog.
            initCrop()
        } catch (ioe: IOException) {
            // IOException and RuntimeException both end in the same dialog, whose OK button or
            // cancellation finishes the activity.
            displayFrameworkBugMessageAndExit()
        } catch (e: RuntimeException) {
            displayFrameworkBugMessageAndExit()
        }

    }

    /**
     * 功能描述 : 显示错误信息和退出
     */
    private fun displayFrameworkBugMessageAndExit() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(com.xys.libzxing.R.string.app_name))
        builder.setMessage("Camera error")
        builder.setPositiveButton("OK", DialogInterface.OnClickListener { dialog, which -> this@CouponScanActivity.finish() })
        builder.setOnCancelListener(DialogInterface.OnCancelListener { finish() })
        builder.show()
    }

    private fun initCrop() {
        // The y of the point returned by f() serves as the width and its x as the height. Both
        // fall back to 0, which collapses the crop rect to zero size.
        val cameraWidth = cameraManager?.f()?.y ?: 0
        val cameraHeight = cameraManager?.f()?.x ?: 0

        /** 获取布局中扫描框的位置信息  */
        val cropLayout = capture_crop_view

        val location = IntArray(2)
        cropLayout.getLocationInWindow(location)

        var cropLeft = location[0]
        // The location is measured in window coordinates, and subtracting statusBarHeight shifts
        // the frame's top edge up by the bar height.
        var cropTop = location[1] - statusBarHeight

        val cropWidth = capture_crop_view.width
        val cropHeight = capture_crop_view.height

        /** 获取布局容器的宽高 */
        val containerWidth = capture_container.width
        val containerHeight = capture_container.height

        /** 计算最终的扫码裁剪框的位置  */
        val x = cropLeft * cameraWidth / containerWidth
        val y = cropTop * cameraHeight / containerHeight

        val width = cropWidth * cameraWidth / containerWidth
        val height = cropHeight * cameraHeight / containerHeight

        /** 生成最终的扫码裁剪框  */
        mCropRect = Rect(x, y, width + x, height + y)
    }

    /** 获取状态栏高度 */
    private val statusBarHeight: Int
        get() {
            // Reads the internal status_bar_height dimension id by reflection and resolves it to
            // pixels. Any failure is printed and yields 0, which leaves the crop top unadjusted.
            try {
                val c = Class.forName("com.android.internal.R\$dimen")
                val obj = c.newInstance()
                val field = c.getField("status_bar_height")
                val `val` = Integer.parseInt(field.get(obj).toString())
                return resources.getDimensionPixelSize(`val`)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return 0
        }

    /**
     * 延迟后重新开始预览扫描
     */
    fun restartPreviewAfterDelay(delayMS: Long) {
        // Without a live handler, for example after onPause, the restart request is silently
        // dropped.
        if (captureHandler != null) {
            captureHandler!!.sendEmptyMessageDelayed(com.xys.libzxing.R.id.restart_preview, delayMS)
        }
    }

    /**
     * 扫描成功，调取这个方法进行业务处理和UI显示
     */
    fun handleDecode(rawResult: Result, bundle: Bundle) {
        inactivityTimer?.a()
        beepManager?.a()//声音震动

        MyLogger.logErrorWithTag(TAG, "rawResult:" + rawResult.text)

        // The decoded text is written off only when the user confirms. Cancelling resumes scanning
        // after 500 ms through restartPreviewAfterDelay.
        val builder = CommonDialog.Builder(this)
        builder.withTitle("确认核销优惠券？")
        builder.withSubtitle("核销后无法撤销")
        builder.withRightButtonText("确定")
                .withRightClickListener(object : CommonDialog.OnClickListener {
                    override fun onClick(v: View) {
                        val code = rawResult.text
                        presenter.couponWriteOff(code)
                    }
                })
                .withLeftButtonText("取消")
                .withLeftClickListener(object : CommonDialog.OnClickListener {
                    override fun onClick(v: View) {
                        restartPreviewAfterDelay(500)
                    }
                })
                .show()
    }

    /**
     * Only the right button asks for a new scan after 500 ms. The left button's empty listener
     * sends no restart request.
     */
    override fun showErrorView(msg: String?) {
        val builder = CommonDialog.Builder(this)
        builder.withTitle("核销失败")
        builder.withSubtitle(msg ?: "")
        builder.withCancelButtonVisible(false)
        builder.withRightButtonText("确定")
                .withRightClickListener(object : CommonDialog.OnClickListener {
                    override fun onClick(v: View) {
                        restartPreviewAfterDelay(500)
                    }
                })
                .withLeftButtonText("取消")
                .withLeftClickListener(object : CommonDialog.OnClickListener {
                    override fun onClick(v: View) {

                    }
                })
                .show()
    }

    /**
     * Uses the same button layout as showErrorView: the right button asks for the next scan after
     * 500 ms, and the left one sends no restart.
     */
    override fun showScanSuccess() {
        val builder = CommonDialog.Builder(this)
        builder.withTitle("核销成功")
        builder.withCancelButtonVisible(false)
        builder.withRightButtonText("确定")
                .withRightClickListener(object : CommonDialog.OnClickListener {
                    override fun onClick(v: View) {
                        restartPreviewAfterDelay(500)
                    }
                })
                .withLeftButtonText("取消")
                .withLeftClickListener(object : CommonDialog.OnClickListener {
                    override fun onClick(v: View) {

                    }
                })
                .show()
    }
}
