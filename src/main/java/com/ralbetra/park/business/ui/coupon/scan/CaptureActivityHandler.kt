/*
 * Runs one barcode scan on the main looper. It starts the camera preview and asks for one preview
 * frame at a time. Each frame goes to its own decode thread, which answers with a success or
 * failure message back to this handler. A small state machine gates the loop: frames and failures
 * are acted on only in PREVIEW, the first hit moves to SUCCESS and goes to the activity, and
 * restart_preview resumes the loop. quitSynchronously moves to DONE, after which restarts are
 * ignored and queued messages are dropped.
 */
package com.ralbetra.park.business.ui.coupon.scan

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.ralbetra.park.business.ui.coupon.CouponScanActivity
import com.ralbetra.park.foundation.util.MyLogger
import com.xys.libzxing.zxing.camera.CameraManager
import java.util.EnumMap
import java.util.EnumSet

/**
 * Drives the scan of CouponScanActivity on the main thread: starts the camera preview, takes one
 * preview frame at a time, decodes it on a decode thread (ZXing, inside the activity's crop
 * rectangle, frame turned to portrait) and hands a hit to [CouponScanActivity.handleDecode]. After a
 * hit scanning waits until the activity sends `R.id.restart_preview` (restartPreviewAfterDelay).
 * decodeMode: [BARCODE_MODE] 1D codes, [QRCODE_MODE] QR and other 2D codes, [ALL_MODE] both.
 */
class CaptureActivityHandler(
    private val activity: CouponScanActivity,
    private val cameraManager: CameraManager?,
    decodeMode: Int
) : Handler(Looper.getMainLooper()) {

    /**
     * Decoding runs on this thread so the main thread stays free; after init the reader is used
     * only from here.
     */
    private val decodeThread = HandlerThread("CouponScanDecode")
    private val decodeHandler: Handler
    private val reader = MultiFormatReader()
    private var state = State.PREVIEW

    private enum class State { PREVIEW, SUCCESS, DONE }

    init {
        val hints = EnumMap<DecodeHintType, Any>(DecodeHintType::class.java)
        // The bits of decodeMode choose the set of formats; see formats.
        hints[DecodeHintType.POSSIBLE_FORMATS] = formats(decodeMode)
        hints[DecodeHintType.CHARACTER_SET] = "UTF-8"
        reader.setHints(hints)
        // The thread has to be started before its looper is taken for decodeHandler, and the hints
        // are set before any decode can be posted.
        decodeThread.start()
        decodeHandler = Handler(decodeThread.looper)
        cameraManager?.startPreview()
        // The first frame request starts the loop; each DECODE_FAILED asks for the next frame.
        requestFrame()
    }

    override fun handleMessage(message: Message) {
        when (message.what) {
            com.xys.libzxing.R.id.restart_preview -> {
                // A late restart after quitSynchronously must not reopen the loop, so DONE stays
                // final.
                if (state != State.DONE) {
                    state = State.PREVIEW
                    requestFrame()
                }
            }
            DECODE_SUCCEEDED -> {
                if (state == State.PREVIEW) {
                    state = State.SUCCESS
                    // The state moves to SUCCESS before the activity is called, so any further hit
                    // or failure still queued is ignored until a restart.
                    activity.handleDecode(message.obj as Result, message.data ?: Bundle())
                }
            }
            PREVIEW_FRAME -> {
                val data = message.obj as? ByteArray
                // arg1 and arg2 are read as the landscape width and height of the frame, and the
                // work is posted to the decode thread.
                if (state == State.PREVIEW && data != null) {
                    val width = message.arg1
                    val height = message.arg2
                    decodeHandler.post { decode(data, width, height) }
                }
            }
            DECODE_FAILED -> {
                if (state == State.PREVIEW) {
                    // A miss asks for the next frame at once, so frames are decoded one after
                    // another and never pile up on the decode thread.
                    requestFrame()
                }
            }
        }
    }

    /**
     * Stops scanning and the decode thread; no message reaches the activity afterwards.
     */
    fun quitSynchronously() {
        // This is set first so that any message handled from now on is ignored.
        state = State.DONE
        try {
            cameraManager?.stopPreview()
        } catch (e: RuntimeException) {
            MyLogger.logError("stopPreview:$e")
        }
        decodeThread.quit()
        try {
            // Waits at most 500 ms for a decode under way; an answer it already queued is dropped
            // by the removals below.
            decodeThread.join(500L)
        } catch (e: InterruptedException) {
            // continue shutting down
        }
        removeMessages(DECODE_SUCCEEDED)
        removeMessages(DECODE_FAILED)
        removeMessages(PREVIEW_FRAME)
        removeMessages(com.xys.libzxing.R.id.restart_preview)
    }

    private fun requestFrame() {
        try {
            cameraManager?.requestPreviewFrame(this, PREVIEW_FRAME)
        } catch (e: RuntimeException) {
            MyLogger.logError("requestFrame:$e")
        }
    }

    /**
     * The camera delivers landscape NV21 frames; the crop rectangle is in portrait coordinates, so
     * the luminance plane is turned a quarter clockwise first.
     */
    private fun decode(data: ByteArray, width: Int, height: Int) {
        // Only the first width*height bytes, the Y plane of NV21, are used. Example with width 4
        // and height 2: pixel (x 0, y 0) goes to index 0*2+2-0-1 = 1, the top right of the 2-wide
        // portrait image, and pixel (0, 1) goes to index 0, the top left. So the left column
        // becomes the top row.
        val rotated = ByteArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                rotated[x * height + height - y - 1] = data[x + y * width]
            }
        }
        val portraitWidth = height
        val portraitHeight = width
        val rect = clip(activity.cropRect, portraitWidth, portraitHeight)
        var result: Result? = null
        try {
            val source = PlanarYUVLuminanceSource(rotated, portraitWidth, portraitHeight,
                rect.left, rect.top, rect.width(), rect.height(), false)
            result = reader.decodeWithState(BinaryBitmap(HybridBinarizer(source)))
        } catch (e: ReaderException) {
            // no code in this frame
        } catch (e: IllegalArgumentException) {
            MyLogger.logError("decode:$e")
        } finally {
            // Clears the reader's state after every attempt, so one frame leaves nothing behind
            // for the next.
            reader.reset()
        }
        // Answers go back through this handler, so the result is handled on the main thread.
        if (result != null) {
            obtainMessage(DECODE_SUCCEEDED, result).sendToTarget()
        } else {
            obtainMessage(DECODE_FAILED).sendToTarget()
        }
    }

    /**
     * Fits the activity's crop to the frame. Example in a 480x640 portrait frame: crop (400, 100,
     * 600, 300) becomes (400, 100, 480, 300). A crop lying wholly outside the frame, or a null or
     * empty crop, gives the whole frame (0, 0, 480, 640).
     */
    private fun clip(crop: Rect?, width: Int, height: Int): Rect {
        if (crop == null || crop.isEmpty) {
            return Rect(0, 0, width, height)
        }
        val r = Rect(crop)
        if (!r.intersect(0, 0, width, height) || r.isEmpty) {
            return Rect(0, 0, width, height)
        }
        return r
    }

    companion object {
        /**
         * These are bit flags: ALL_MODE is BARCODE_MODE or QRCODE_MODE, so it turns on both format
         * sets.
         */
        const val BARCODE_MODE = 0x100
        const val QRCODE_MODE = 0x200
        const val ALL_MODE = 0x300

        private const val DECODE_SUCCEEDED = 0x5C01
        private const val DECODE_FAILED = 0x5C02
        private const val PREVIEW_FRAME = 0x5C03

        private fun formats(decodeMode: Int): Set<BarcodeFormat> {
            val set = EnumSet.noneOf(BarcodeFormat::class.java)
            if (decodeMode and BARCODE_MODE != 0) {
                set.addAll(listOf(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13,
                    BarcodeFormat.EAN_8, BarcodeFormat.CODABAR, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
                    BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED))
            }
            if (decodeMode and QRCODE_MODE != 0) {
                set.addAll(listOf(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX, BarcodeFormat.AZTEC,
                    BarcodeFormat.PDF_417))
            }
            // A mode with neither bit, such as 0, falls back to QR only, so the reader never gets
            // an empty format set.
            if (set.isEmpty()) {
                set.add(BarcodeFormat.QR_CODE)
            }
            return set
        }
    }
}
