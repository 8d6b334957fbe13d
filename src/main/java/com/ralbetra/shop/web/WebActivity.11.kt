package com.ralbetra.shop.web

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.facade.annotation.Route
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.shop.R

/**
 * ARouter finds this activity by this exact path, so navigation calls must use the same string.
 */
@Route(path = "/app/web/webActivity")
class WebActivity : BaseIMActivity<WebPresenter>(), WebContract.IWebView {

    companion object {
        const val EXTRA_URL = "URL"
        const val REQUEST_CODE_1 = 10001

        const val REQUEST_CODE_4 = 10004
    }

    /**
     * Every item is reset on each call, so at most one is highlighted. An index outside the list
     * leaves all items transparent.
     */
    private fun selectIndicator(list: List<TextView>, index: Int) {
        for (it in list.withIndex()) {
            if (it.index == index) {
                it.value.setBackgroundResource(R.drawable.shape_vr_img_index_selected_bg)
            } else {
                it.value.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }

    /**
     * Shows or hides the goods action views for the given mode (1 to 4); other values change nothing.
     */
    private fun applyGoodsMode(mode: Int) {
        // Every branch sets all seven views, so the result never depends on which mode was applied
        // before.
        when (mode) {
            1 -> {
                findViewById<TextView>(R.id.vrGoodsShareTV).visibility = View.VISIBLE
                findViewById<TextView>(R.id.vrGoodsCollectionTV).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.vrGoodsBuyRL).visibility = View.VISIBLE
                findViewById<TextView>(R.id.vrGoodsSeekTV).visibility = View.VISIBLE

                // vrGoodsBuyLL is GONE in every mode handled here.
                findViewById<LinearLayout>(R.id.vrGoodsBuyLL).visibility = View.GONE
                findViewById<LinearLayout>(R.id.vrGoodsShareLL).visibility = View.GONE
                findViewById<LinearLayout>(R.id.vrGoodsCollectionLL).visibility = View.GONE
            }
            2 -> {
                findViewById<TextView>(R.id.vrGoodsShareTV).visibility = View.VISIBLE
                findViewById<TextView>(R.id.vrGoodsCollectionTV).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.vrGoodsBuyRL).visibility = View.VISIBLE
                findViewById<TextView>(R.id.vrGoodsSeekTV).visibility = View.GONE

                findViewById<LinearLayout>(R.id.vrGoodsBuyLL).visibility = View.GONE
                findViewById<LinearLayout>(R.id.vrGoodsShareLL).visibility = View.GONE
                findViewById<LinearLayout>(R.id.vrGoodsCollectionLL).visibility = View.GONE
            }
            // Mode 3 hides the TextView actions and shows the share and collection LinearLayout
            // rows instead.
            3 -> {
                findViewById<TextView>(R.id.vrGoodsShareTV).visibility = View.GONE
                findViewById<TextView>(R.id.vrGoodsCollectionTV).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.vrGoodsBuyRL).visibility = View.GONE
                findViewById<TextView>(R.id.vrGoodsSeekTV).visibility = View.GONE

                findViewById<LinearLayout>(R.id.vrGoodsBuyLL).visibility = View.GONE
                findViewById<LinearLayout>(R.id.vrGoodsShareLL).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.vrGoodsCollectionLL).visibility = View.VISIBLE
            }
            4 -> {
                findViewById<TextView>(R.id.vrGoodsShareTV).visibility = View.VISIBLE
                findViewById<TextView>(R.id.vrGoodsCollectionTV).visibility = View.VISIBLE
                // Mode 4 matches mode 1 except that the buy area is hidden.
                findViewById<RelativeLayout>(R.id.vrGoodsBuyRL).visibility = View.GONE
                findViewById<TextView>(R.id.vrGoodsSeekTV).visibility = View.VISIBLE

                findViewById<LinearLayout>(R.id.vrGoodsBuyLL).visibility = View.GONE
                findViewById<LinearLayout>(R.id.vrGoodsShareLL).visibility = View.GONE
                findViewById<LinearLayout>(R.id.vrGoodsCollectionLL).visibility = View.GONE
            }
        }
    }

    /**
     * Both collection views are updated together, so the icon stays in sync whichever set the
     * current mode shows.
     */
    private fun setCollectionSelected(selected: Boolean) {
        if (selected) {
            findViewById<TextView>(R.id.vrGoodsCollectionTV).setCompoundDrawablesWithIntrinsicBounds(
                null,
                ContextCompat.getDrawable(
                    this,
                    R.mipmap.vr_optimize_collection_select
                ),
                null,
                null
            )
            // The icon goes on the left here but on top above. Passing null for the other sides
            // clears any drawable already there.
            findViewById<TextView>(R.id.vrGoodsCollectionTextTV).setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(this, R.mipmap.vr_optimize_collection_select),
                null,
                null,
                null
            )
        } else {
            findViewById<TextView>(R.id.vrGoodsCollectionTV).setCompoundDrawablesWithIntrinsicBounds(
                null,
                ContextCompat.getDrawable(
                    this,
                    R.mipmap.vr_optimize_collection
                ),
                null,
                null
            )
            findViewById<TextView>(R.id.vrGoodsCollectionTextTV).setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(this, R.mipmap.vr_optimize_collection),
                null,
                null,
                null
            )
        }
    }

}
