/*
 * Moves the home banner to a chosen category's page. When invoked, it posts to the view's queue,
 * sends a category click event, then moves the main_banner pager so it ends with an animated step
 * onto position. Implementing () -> Unit lets an instance be passed wherever a plain callback is
 * expected.
 */
package com.ralbetra.shop.ui.fragment

import android.view.View
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.Category
import com.ralbetra.shop.view.FixEventViewPager

internal class HomeBannerSwitchTask(
    private val position : Int,
    private val category : Category,
    private val fragment: HomeFragment,
    private val featureAds : ArrayList<*>,
    private val imageBanners : ArrayList<*>,
    private val mView : View
) : () -> Unit {
    override fun invoke() {
        postBannerSwitch()
    }
    fun postBannerSwitch() {
        mView?.post {
            // Stops if the fragment has lost its activity by the time the posted block runs.
            val activity = fragment.activity ?: return@post
            BuryPointUtils.trackClick(activity, "APP首页/选择分类", "8810", "" + category.id, "" , category.categoryName)
            // For example, current 5 and position 2 gives 3, so it jumps to 3 then slides to 2.
            // Current 1 and position 4 jumps to 3 then slides to 4, and current 3 with position 2
            // slides directly.
            if (mView.findViewById<FixEventViewPager>(R.id.main_banner).currentItem - position > 1) {
                fragment.viewPageHelper?.setCurrentPage(position + 1, false)
                fragment.viewPageHelper?.setCurrentPage(position, true)
            } else if (mView.findViewById<FixEventViewPager>(R.id.main_banner).currentItem - position < 1) {
                fragment.viewPageHelper?.setCurrentPage(position - 1, false)
                fragment.viewPageHelper?.setCurrentPage(position, true)
            } else {
                fragment.viewPageHelper?.setCurrentPage(position, true)
            }
        }
    }
}
