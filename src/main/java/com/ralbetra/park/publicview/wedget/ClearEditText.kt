/*
 * Shows a clear icon at the right of the field only while it is focused and holds text, and can
 * tint a separate line view by focus. Focus changes and text changes both run updateClearIcon.
 * Releasing a touch over the icon clears the text, and that change hides the icon again through
 * onTextChanged.
 */
package com.ralbetra.park.publicview.wedget

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

/**
 * 带清除按钮的输入框：获得焦点且有内容时右侧显示清除图标，点击清空
 */
class ClearEditText : AppCompatEditText {

    // Null while the super constructor runs, which already calls onTextChanged.
    private var clearDrawable: Drawable? = null
    private var lineView: TextView? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        val drawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel)!!
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set here;
        // 20dp at density 3 is 60px.
        val size = (20 * resources.displayMetrics.density).toInt()
        drawable.setBounds(0, 0, size, size)
        clearDrawable = drawable
        // init runs after the super constructor, so this call sets the icon state that the earlier
        // onTextChanged calls skipped.
        updateClearIcon()
    }

    /**
     * The line view's background follows focus: the text colour while focused, the hint colour
     * otherwise.
     */
    fun setLineView(view: TextView) {
        lineView = view
        updateLineView()
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        updateClearIcon()
        updateLineView()
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        updateClearIcon()
    }

    /**
     * A tap released on the icon clears the text.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val drawables = compoundDrawables
        // The hit zone spans the right drawable and its padding, stopping at paddingRight. With
        // width 600, paddingRight 20 and a 60px icon, x from 520 to 580 clears the text.
        if (event.action == MotionEvent.ACTION_UP && drawables[2] != null
            && event.x >= width - totalPaddingRight && event.x <= width - paddingRight) {
            text?.clear()
            return true
        }
        return super.onTouchEvent(event)
    }

    private fun updateClearIcon() {
        val drawable = clearDrawable ?: return
        val show = isFocused && !text.isNullOrEmpty()
        val drawables = compoundDrawables
        setCompoundDrawables(drawables[0], drawables[1], if (show) drawable else null, drawables[3])
    }

    private fun updateLineView() {
        lineView?.setBackgroundColor(if (isFocused) currentTextColor else currentHintTextColor)
    }
}
