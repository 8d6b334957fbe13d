package com.ralbetra.park.publicview.wedget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

/**
 * 竖直的字母索引条
 */
class IndexBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private var letters: List<String> = ArrayList()
    private var listener: OnIndexLetterChangedListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#666666")
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics)
    }

    fun setOnIndexLetterChangedListener(listener: OnIndexLetterChangedListener) {
        this.listener = listener
    }

    /**
     * The list is kept, not copied, so letters added to it later show at the next redraw.
     */
    fun setTextArray(array: ArrayList<String>) {
        letters = array
        invalidate()
    }

    /**
     * Letters share the height between the paddings equally, each centred in its slot.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (letters.isEmpty()) {
            return
        }
        val itemHeight = itemHeight()
        val baselineShift = (paint.ascent() + paint.descent()) / 2
        for (i in letters.indices) {
            val y = paddingTop + itemHeight * i + itemHeight / 2 - baselineShift
            canvas.drawText(letters[i], width / 2f, y, paint)
        }
    }

    /**
     * Down and every move report the letter under the finger, its position and the touch y.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                if (letters.isNotEmpty()) {
                    val position = ((event.y - paddingTop) / itemHeight()).toInt().coerceIn(0, letters.size - 1)
                    listener?.onIndexLetterChanged(letters[position], position, event.y)
                }
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    private fun itemHeight(): Float = (height - paddingTop - paddingBottom).toFloat() / letters.size

    interface OnIndexLetterChangedListener {
        fun onIndexLetterChanged(indexChar: CharSequence, position: Int, offset: Float)
    }
}
