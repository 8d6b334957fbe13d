/*
 * Swaps the ViewPager's scroller for an MScroller by reflection, then changes pages through
 * setCurrentPage, which toggles the scroller's instant flag around each setCurrentItem call.
 */
package com.ralbetra.shop.util

import androidx.viewpager.widget.ViewPager

/**
 * 通过反射替换ViewPager的Scroller，跨多页切换时直接跳转，相邻页切换时平滑滑动
 */
class ViewPageHelper(viewPager: ViewPager){
    var viewPager: ViewPager = viewPager
    lateinit var scroller: MScroller
    /**
     * 初始化ViewPager的Scroller
     */
    private fun initScroller() {
        //实例化scroller
        scroller = MScroller(viewPager.context);
        try {
            // This reads ViewPager's private mScroller field by reflection. If that fails, the
            // error is only printed and the ViewPager keeps its own scroller.
            val mScroller = ViewPager::class.java.getDeclaredField("mScroller")
            mScroller.isAccessible = true
            mScroller.set(viewPager, scroller);
        } catch (e: NoSuchFieldException) {
            e.printStackTrace();
        } catch (e: IllegalAccessException) {
            e.printStackTrace();
        }
    }

    /**
     * 设置View的当前页面
     *
     * @param position
     */
    @JvmOverloads
    fun setCurrentPage(position:Int, ashow: Boolean = true) {
        // Example: going from page 0 to page 3 gives a gap of 3, so the switch runs in instant
        // mode. The flag is cleared afterwards so later swipes animate.
        if (Math.abs(viewPager.currentItem - position) > 1) {
            //描述：设置scroller立即返回
            scroller.setInstant(true);
            //描述：切换页面
            viewPager.setCurrentItem(position, ashow);
            //描述：设置scroller不要返回
            scroller.setInstant(false);
        } else {
            scroller.setInstant(false);
            //描述：切换页面
            viewPager.setCurrentItem(position, ashow);
        }
    }

    init {
        initScroller()
    }
}
