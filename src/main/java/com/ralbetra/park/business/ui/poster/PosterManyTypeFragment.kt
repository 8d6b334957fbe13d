/*
 * Builds a poster view that shows a shop or goods summary, a rounded code image loaded from a URL,
 * and a block of one to six photos inside the posterImgLL container. initWidget stores the root
 * view in mView and seeds the photo container with one placeholder square. setManyImg,
 * setShopData, setGoodsData and getPrintView all look up children through mView, so they must run
 * only after initWidget. The host activity must be a PosterActivity: its saveImage receives the
 * share container when the download button is tapped, and its type decides whether the
 * job/category text is hidden.
 */
package com.ralbetra.park.business.ui.poster

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.GoodsInfoBean
import com.ralbetra.park.business.data.bean.ShopInfoBean
import com.ralbetra.park.business.frame.RootFragment
import com.ralbetra.park.business.utils.RoundTransform
import com.ralbetra.park.foundation.util.ScreenUtil
import com.ralbetra.park.publicview.utils.GlideImageLoader

/**
 * Fragment whose whole content is the poster; the same callingCFShareCV container is handed to
 * PosterActivity.saveImage on tap and returned by getPrintView.
 */
class PosterManyTypeFragment : RootFragment() {
    /**
     * Layout resource reported through the overridden layoutId; every findViewById in this class
     * expects its ids to exist in it.
     */
    override val layoutId: Int
        get() = R.layout.business_fragment_poster_many_1
    /**
     * Root view of the poster; lateinit, so any setter or getPrintView called before initWidget
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mView: View

    /**
     * Calls super first, then builds the initial widgets, and only then stores mView; initView
     * works from its parameter because mView is not yet assigned at that point.
     */
    override fun initWidget(view: View) {
        super.initWidget(view)
        initView(view)
        mView = view
    }

    /**
     * Wires the download button, puts one placeholder image in the photo container, and hides the
     * job text for type 1 posters.
     */
    private fun initView(view: View) {
        //设置下载事件
        (view.findViewById(R.id.callingCFDownloadIV) as ImageView).setOnClickListener(object : View.OnClickListener {
            // Casts the host to PosterActivity on every tap, so hosting this fragment in any other
            // activity throws ClassCastException here.
            override fun onClick(v: View) {
                (this@PosterManyTypeFragment.activity as PosterActivity).saveImage(view.findViewById<RelativeLayout>(R.id.callingCFShareCV))
            }
        })
        //添加几图占位图
        val iv = ImageView(activity)
        // Square of 315 by 315 dp; it stays in the container until setManyImg clears it.
        iv.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 315f), ScreenUtil.dp2px(activity!!, 315f))
        // Uses the default mipmap as the placeholder image shown in the square.
        GlideImageLoader().loadCenterCrop(activity!!, "", iv, R.mipmap.publicview_defult_app)
        (view.findViewById(R.id.posterImgLL) as LinearLayout).addView(iv)

        //隐藏部分视图
        if (activity!!.let { it as PosterActivity }.type == 1) {
            view.findViewById<TextView>(R.id.callingCFJobTV).visibility = View.GONE
        }
    }

    /**
     * Replaces the photo block with a layout chosen by the number of URLs: large 315 dp squares
     * for single images, and rows of two 155 by 157.5 dp tiles with 5 dp spacers, so a row
     * measures 155 + 5 + 155 = 315 dp and lines up with a large square.
     */
    fun setManyImg(imgUrls: List<String>) {
        val llImg = mView.findViewById<LinearLayout>(R.id.posterImgLL)
        // Clearing first drops the placeholder or a previous grid, so repeated calls do not stack
        // images.
        if (llImg.childCount > 0) {
            (mView.findViewById(R.id.posterImgLL) as LinearLayout).removeAllViews()
        }
        val count = imgUrls.size
        // Only counts 1 through 6 have a branch; an empty list or more than six URLs match
        // nothing, leaving the container empty after the clear above.
        when (count) {
            // One URL: a single large square.
            1 -> {
                val iv2 = ImageView(activity)
                iv2.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 315f), ScreenUtil.dp2px(activity!!, 315f))
                GlideImageLoader().loadCenterCrop(activity!!, imgUrls[0], iv2, R.mipmap.publicview_defult_app)
                (mView.findViewById(R.id.posterImgLL) as LinearLayout).addView(iv2)
            }
            // Two URLs: two large squares added in order, giving children square, spacer, square.
            2 -> {
                var i = 0; val len2 = imgUrls.size
                while (i < len2) {
                    val iv2 = ImageView(activity)
                    iv2.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 315f), ScreenUtil.dp2px(activity!!, 315f))
                    GlideImageLoader().loadCenterCrop(activity!!, imgUrls[i], iv2, R.mipmap.publicview_defult_app)
                    (mView.findViewById(R.id.posterImgLL) as LinearLayout).addView(iv2)
                    // A 5 by 5 dp spacer goes after every image but the last; for two images i = 0
                    // adds one and i = 1 adds none.
                    if (i != imgUrls.size - 1) {
                        var v = View(activity)
                        v.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 5f), ScreenUtil.dp2px(activity!!, 5f))
                        (mView.findViewById(R.id.posterImgLL) as LinearLayout).addView(v)
                    }
                    i++
                }
            }
            // Three URLs: imgUrls[0] as a large square, a spacer, then one centred horizontal row
            // holding imgUrls[1] and imgUrls[2].
            3 -> {
                val iv2 = ImageView(activity)
                iv2.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 315f), ScreenUtil.dp2px(activity!!, 315f))
                GlideImageLoader().loadCenterCrop(activity!!, imgUrls[0], iv2, R.mipmap.publicview_defult_app)
                (mView.findViewById(R.id.posterImgLL) as LinearLayout).addView(iv2)

                var v = View(activity)
                v.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 5f), ScreenUtil.dp2px(activity!!, 5f))
                (mView.findViewById(R.id.posterImgLL) as LinearLayout).addView(v)
                val ll = LinearLayout(activity)
                ll.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                ll.orientation = LinearLayout.HORIZONTAL
                ll.gravity = Gravity.CENTER
                // j runs 1 and 2; the spacer is added after j = 1 only, because count - 1 is 2.
                for (j in 1 until count) {
                    val tileImageView = ImageView(activity)
                    tileImageView.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 155f), ScreenUtil.dp2px(activity!!, 157.5f))
                    GlideImageLoader().loadCenterCrop(activity!!, imgUrls[j], tileImageView, R.mipmap.publicview_defult_app)
                    ll.addView(tileImageView)
                    if (j != count - 1) {
                        v = View(activity)
                        v.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 5f), ScreenUtil.dp2px(activity!!, 5f))
                        ll.addView(v)
                    }
                }
                (mView.findViewById(R.id.posterImgLL) as LinearLayout).addView(ll)
            }
            // Four URLs: two centred rows of two tiles with a spacer between rows; the first row
            // takes indices 0 and 1.
            4 -> {
                val ll = LinearLayout(activity)
                ll.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                ll.orientation = LinearLayout.HORIZONTAL
                ll.gravity = Gravity.CENTER
                for (j in 0 until 2) {
                    val tileImageView = ImageView(activity)
                    tileImageView.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 155f), ScreenUtil.dp2px(activity!!, 157.5f))
                    GlideImageLoader().loadCenterCrop(activity!!, imgUrls[j], tileImageView, R.mipmap.publicview_defult_app)
                    ll.addView(tileImageView)
                    // Spacer only between the two tiles, never after the second.
                    if (j == 0) {
                        val v = View(activity)
                        v.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 5f), ScreenUtil.dp2px(activity!!, 5f))
                        ll.addView(v)
                    }
                }
                (mView.findViewById(R.id.posterImgLL) as LinearLayout).addView(ll)

                // Vertical gap between the first and second row.
                var v = View(activity)
                v.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 5f), ScreenUtil.dp2px(activity!!, 5f))
                (mView.findViewById(R.id.posterImgLL) as LinearLayout).addView(v)
                val ll2 = LinearLayout(activity)
                ll2.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                ll2.orientation = LinearLayout.HORIZONTAL
                ll2.gravity = Gravity.CENTER
                // For count 4 this runs j = 2 and 3, so the second row holds the last two URLs
                // with the spacer after index 2.
                for (j in 2 until count) {
                    val tileImageView = ImageView(activity)
                    tileImageView.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 155f), ScreenUtil.dp2px(activity!!, 157.5f))
                    GlideImageLoader().loadCenterCrop(activity!!, imgUrls[j], tileImageView, R.mipmap.publicview_defult_app)
                    ll2.addView(tileImageView)
                    if (j == 2) {
                        v = View(activity)
                        v.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 5f), ScreenUtil.dp2px(activity!!, 5f))
                        ll2.addView(v)
                    }
                }
                (mView.findViewById(R.id.posterImgLL) as LinearLayout).addView(ll2)
            }
            // Five URLs: imgUrls[0] as a large square, then a row with indices 1 and 2, then a row
            // with indices 3 and 4, each block separated by a spacer.
            5 -> {
                val iv2 = ImageView(activity)
                iv2.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 315f), ScreenUtil.dp2px(activity!!, 315f))
                GlideImageLoader().loadCenterCrop(activity!!, imgUrls[0], iv2, R.mipmap.publicview_defult_app)
                (mView.findViewById(R.id.posterImgLL) as LinearLayout).addView(iv2)

                var v = View(activity)
                v.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 5f), ScreenUtil.dp2px(activity!!, 5f))
                (mView.findViewById(R.id.posterImgLL) as LinearLayout).addView(v)

                val ll2 = LinearLayout(activity)
                ll2.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                ll2.orientation = LinearLayout.HORIZONTAL
                ll2.gravity = Gravity.CENTER
                // Fixed range 1 until 3 picks indices 1 and 2 for the middle row.
                for (j in 1 until 3) {
                    val tileImageView = ImageView(activity)
                    tileImageView.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 155f), ScreenUtil.dp2px(activity!!, 157.5f))
                    GlideImageLoader().loadCenterCrop(activity!!, imgUrls[j], tileImageView, R.mipmap.publicview_defult_app)
                    ll2.addView(tileImageView)
                    if (j == 1) {
                        // This local v shadows the outer var v; the outer one is reused for the
                        // gap before the last row.
                        val v = View(activity)
                        v.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 5f), ScreenUtil.dp2px(activity!!, 5f))
                        ll2.addView(v)
                    }
                }
                (mView.findViewById(R.id.posterImgLL) as LinearLayout).addView(ll2)

                v = View(activity)
                v.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 5f), ScreenUtil.dp2px(activity!!, 5f))
                (mView.findViewById(R.id.posterImgLL) as LinearLayout).addView(v)
                val ll3 = LinearLayout(activity)
                ll3.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                ll3.orientation = LinearLayout.HORIZONTAL
                ll3.gravity = Gravity.CENTER
                // For count 5 this runs j = 3 and 4, with the spacer after index 3.
                for (j in 3 until count) {
                    val tileImageView = ImageView(activity)
                    tileImageView.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 155f), ScreenUtil.dp2px(activity!!, 157.5f))
                    GlideImageLoader().loadCenterCrop(activity!!, imgUrls[j], tileImageView, R.mipmap.publicview_defult_app)
                    ll3.addView(tileImageView)
                    if (j == 3) {
                        val v = View(activity)
                        v.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 5f), ScreenUtil.dp2px(activity!!, 5f))
                        ll3.addView(v)
                    }
                }
                (mView.findViewById(R.id.posterImgLL) as LinearLayout).addView(ll3)
            }
            // Six URLs: three centred rows of two tiles, taking indices 0 and 1, then 2 and 3,
            // then 4 and 5, with spacers between rows.
            6 -> {
                val ll2 = LinearLayout(activity)
                ll2.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                ll2.orientation = LinearLayout.HORIZONTAL
                ll2.gravity = Gravity.CENTER
                for (j in 0 until 2) {
                    val tileImageView = ImageView(activity)
                    tileImageView.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 155f), ScreenUtil.dp2px(activity!!, 157.5f))
                    GlideImageLoader().loadCenterCrop(activity!!, imgUrls[j], tileImageView, R.mipmap.publicview_defult_app)
                    ll2.addView(tileImageView)
                    if (j == 0) {
                        val v = View(activity)
                        v.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 5f), ScreenUtil.dp2px(activity!!, 5f))
                        ll2.addView(v)
                    }
                }
                (mView.findViewById(R.id.posterImgLL) as LinearLayout).addView(ll2)
                // Gap between the first and second row.
                var v = View(activity)
                v.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 5f), ScreenUtil.dp2px(activity!!, 5f))
                (mView.findViewById(R.id.posterImgLL) as LinearLayout).addView(v)
                val ll3 = LinearLayout(activity)
                ll3.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                ll3.orientation = LinearLayout.HORIZONTAL
                ll3.gravity = Gravity.CENTER
                for (j in 2 until 4) {
                    val tileImageView = ImageView(activity)
                    tileImageView.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 155f), ScreenUtil.dp2px(activity!!, 157.5f))
                    GlideImageLoader().loadCenterCrop(activity!!, imgUrls[j], tileImageView, R.mipmap.publicview_defult_app)
                    ll3.addView(tileImageView)
                    if (j == 2) {
                        val v = View(activity)
                        v.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 5f), ScreenUtil.dp2px(activity!!, 5f))
                        ll3.addView(v)
                    }
                }
                (mView.findViewById(R.id.posterImgLL) as LinearLayout).addView(ll3)
                // Gap between the second and third row.
                v = View(activity)
                v.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 5f), ScreenUtil.dp2px(activity!!, 5f))
                (mView.findViewById(R.id.posterImgLL) as LinearLayout).addView(v)
                val ll4 = LinearLayout(activity)
                ll4.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                ll4.orientation = LinearLayout.HORIZONTAL
                ll4.gravity = Gravity.CENTER
                // For count 6 this runs j = 4 and 5, with the spacer after index 4.
                for (j in 4 until count) {
                    val tileImageView = ImageView(activity)
                    tileImageView.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 155f), ScreenUtil.dp2px(activity!!, 157.5f))
                    GlideImageLoader().loadCenterCrop(activity!!, imgUrls[j], tileImageView, R.mipmap.publicview_defult_app)
                    ll4.addView(tileImageView)
                    if (j == 4) {
                        val v = View(activity)
                        v.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 5f), ScreenUtil.dp2px(activity!!, 5f))
                        ll4.addView(v)
                    }
                }
                (mView.findViewById(R.id.posterImgLL) as LinearLayout).addView(ll4)
            }
        }
    }

    /**
     * Fills the name, category, address and label views from modelInfo; each missing value,
     * including a null modelInfo, falls back to its own fixed text instead of leaving the view
     * blank.
     */
    fun setShopData(data: ShopInfoBean) {
        (mView.findViewById(R.id.callingCFNameTV) as TextView).
                text = data.modelInfo?.shopName?:"暂无店铺名"
        (mView.findViewById(R.id.callingCFJobTV) as TextView).
                text = data.modelInfo?.shopCategory?:"暂无店铺分类"
        (mView.findViewById(R.id.posterShopAddressTV) as TextView).
                text = data.modelInfo?.address?:"暂无店铺地址"
        (mView.findViewById(R.id.callingCFLabel2TV) as TextView).
                text = "[${data.modelInfo?.mallName?:"暂无商场名称"}]${data.modelInfo?.shopName?:"暂无店铺名" }"

        // Loads shopMiniProgramCode into the code image, centre-cropped and then passed through
        // RoundTransform; activity!! throws if the fragment is detached when this runs.
        Glide.with(activity!!).load(data.shopMiniProgramCode)
                .apply(RequestOptions().centerCrop().transform(RoundTransform()))
                .into(mView.findViewById(R.id.callingCFqrCodeIV))
    }

    /**
     * Goods variant of setShopData reading from tagInfo: the name view shows the goods name and
     * the category view is always hidden.
     */
    fun setGoodsData(data: GoodsInfoBean) {
        (mView.findViewById(R.id.callingCFNameTV) as TextView).
                text = data.tagInfo?.goodsInfo?.goodsName?:"暂无商品名称"
        (mView.findViewById(R.id.callingCFJobTV) as TextView).visibility = View.GONE
        (mView.findViewById(R.id.posterShopAddressTV) as TextView).text = data.tagInfo?.shopName?:"暂无店铺地址"

        (mView.findViewById(R.id.callingCFLabel2TV) as TextView).
                text = "[${data.tagInfo?.mallName?:"暂无商场名称"}]${data.tagInfo?.shopName?:"暂无店铺名"}"

        // Same rounded, centre-cropped load as in setShopData, from the goods data's own
        // shopMiniProgramCode.
        Glide.with(activity!!).load(data.shopMiniProgramCode)
                .apply(RequestOptions().centerCrop().transform(RoundTransform()))
                .into(mView.findViewById(R.id.callingCFqrCodeIV))
    }

    /**
     * Returns the share container, the same view the download button passes to saveImage, so
     * callers capture exactly what the button saves.
     */
    fun getPrintView(): View {
        return mView.findViewById<RelativeLayout>(R.id.callingCFShareCV)
    }
}
