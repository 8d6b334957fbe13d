package com.ralbetra.park.foundation.wedget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.ralbetra.lib.refresh.WyPtrClassicFrameLayout

class FixEventRefreshLayout:WyPtrClassicFrameLayout{
    private  var lastX: Float =0f
    private  var lastY: Float =0f
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Offsets are measured from the previous DOWN or MOVE event, so the direction is decided per event,
     * not per gesture. Example: offsetX 12, offsetY -5 takes the horizontal branch.
     */
    override fun dispatchTouchEvent(e: MotionEvent?): Boolean {
	    val currentX = e!!.x
	    val currentY = e.y
	    when (e.action) {
		    MotionEvent.ACTION_DOWN -> {
			    lastX = currentX
			    lastY = currentY
		    }
		    MotionEvent.ACTION_MOVE -> {
			    val offsetX = currentX - lastX
			    val offsetY = currentY - lastY
			    //以横向为主的滑动改走父类的另一分发方法
			    if (Math.abs(offsetX) > Math.abs(offsetY)) {
				    lastX = currentX
				    lastY = currentY
				    return dispatchTouchEventSupper(e)
			    } else {
				    lastX = currentX
				    lastY = currentY
				    return super.dispatchTouchEvent(e)
			    }
			}
	    }
	    return super.dispatchTouchEvent(e)
    }
}
