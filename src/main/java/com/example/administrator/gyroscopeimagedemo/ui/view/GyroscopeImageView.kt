/*
 * Draws its image at natural size, centered, and shifts the canvas by a fraction of how far the
 * image overhangs the view, so the picture pans as the device turns. onMeasure works out the
 * largest shift per axis, onGyroscopeChanged stores the tilt fractions and requests a redraw, and
 * onDraw multiplies the two. Attaching to a window adds the view to the shared GyroscopeObserver
 * and detaching removes it, so only attached views receive tilt updates.
 */
package com.example.administrator.gyroscopeimagedemo.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.ImageView
import com.example.administrator.gyroscopeimagedemo.impl.GyroscopeImpl
import com.example.administrator.gyroscopeimagedemo.utils.GyroscopeObserver
import kotlin.jvm.JvmField

@SuppressLint("AppCompatCustomView")
class GyroscopeImageView : ImageView, GyroscopeImpl {
    /**
     * Half the overhang on each axis, set in onMeasure; stays 0 if no drawable is present when the
     * view is measured.
     */
    private var maxOffsetX: Float = 0.toFloat()
    private var maxOffsetY: Float = 0.toFloat()
    /**
     * Tilt fractions set by onGyroscopeChanged; GyroscopeObserver sends values from -1 to 1.
     */
    private var tiltX: Float = 0.toFloat()
    private var tiltY: Float = 0.toFloat()
    var mWidth: Int = 0
    var mHeight: Int = 0
    var mDrawableWidth: Int = 0
    var mDrawableHeight: Int = 0

    /**
     * Accumulated rotation in radians, written directly by GyroscopeObserver and clamped there to
     * plus or minus pi/2.
     */
    @JvmField
    var angleX: Float = 0.toFloat()
    @JvmField
    var angleY: Float = 0.toFloat()

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attributeSet: AttributeSet): super(context, attributeSet) {
        initView()
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) :
            super(context, attributeSet, defStyleAttr) {
        initView()
    }

    /**
     * CENTER keeps the image unscaled, which the overhang math in onMeasure relies on.
     */
    private fun initView() {
        //设置图片为原图
        scaleType = ImageView.ScaleType.CENTER
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Example: a 1200 px wide drawable in a view 800 px wide after padding gives maxOffsetX =
        // 200, so a tilt of 0.5 shifts the image 100 px. Math.abs keeps the limit positive when
        // the image is smaller than the view.
        if (drawable != null) {
            //View的宽度
            mWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
            //View的高度
            mHeight = MeasureSpec.getSize(heightMeasureSpec) - paddingTop - paddingBottom
            //图片的宽度
            mDrawableWidth = drawable.intrinsicWidth
            //图片的高度
            mDrawableHeight = drawable.intrinsicHeight

            //取图片超出与ViewGroup的宽度或者加图片超出ViewGroup的高度的一半
            maxOffsetX = Math.abs((mDrawableWidth - mWidth) * 0.5f)
            maxOffsetY = Math.abs((mDrawableHeight - mHeight) * 0.5f)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        // Without a drawable, or in the layout editor, the image is drawn with no shift.
        if (drawable == null || isInEditMode) {
            super.onDraw(canvas)
        } else {
            //x轴方向上的偏移量
            val offsetX = maxOffsetX * tiltX
            //y轴方向上的偏移量
            val offsetY = maxOffsetY * tiltY
            // save and restore limit the translation to this draw, so shifts do not add up across
            // frames.
            canvas?.save()
            //画布按偏移量平移
            canvas?.translate(offsetX, offsetY)
            super.onDraw(canvas)
            canvas?.restore()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        GyroscopeObserver.getInstance().addView(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        GyroscopeObserver.getInstance().removeView(this)
    }

    override fun onGyroscopeChanged(x: Float, y: Float) {
        tiltX = x
        tiltY = y
        invalidate()
    }

}
