/*
 * Builds a shareable poster card: it inflates a fixed layout, arranges one to six product or shop
 * images into a grid inside posterImgLL, and fills the card's text and mini-program QR code from
 * either a ShopInfoBean or a GoodsInfoBean. The host activity is cast to PosterActivity. It
 * supplies the type flag that picks which header block is shown, and it receives the card view
 * when the download button is tapped. initWidget must run before setManyImg, setShopData,
 * setGoodsData or getPrintView, because those read the lateinit mView it assigns. Both data
 * setters write the same label text and QR image, so whichever runs last decides what the card
 * shows. setShopData and setGoodsData fall back to fixed placeholder text for each missing field,
 * build the label as "[mall name]shop name", and load the QR code through Glide with centerCrop
 * followed by RoundTransform.
 */
package com.ralbetra.park.business.ui.poster

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.GoodsInfoBean
import com.ralbetra.park.business.data.bean.ShopInfoBean
import com.ralbetra.park.business.frame.RootFragment
import com.ralbetra.park.business.utils.RoundTransform
import com.ralbetra.park.foundation.util.ScreenUtil
import com.ralbetra.park.publicview.utils.GlideImageLoader
import kotlinx.android.synthetic.main.business_fragment_poster_many_2.view.*

class PosterManyType2Fragment : RootFragment() {
    // Poster content width in dp. Every grid row built in setManyImg adds up to exactly this
    // value: 145+5+145, 178+5+112 and 190+5+100 all give 295. Changing it alone breaks that
    // alignment, because the 4-, 5- and 6-image layouts use fixed dp sizes that do not scale with
    // it.
    private val posterWidth = 295f
    /** 容器view */
    private lateinit var mView: View

    // Layout inflated for this fragment. The synthetic view properties used below (posterImgLL,
    // callingCFShareCV, callingCFqrCodeIV and so on) resolve against this layout, so they must
    // exist in it.
    override val layoutId: Int get() {
        return R.layout.business_fragment_poster_many_2
    }

    // Runs once the layout is inflated. It keeps the root view, wires the download button and
    // picks the header block. Each activity cast here assumes the fragment is hosted by
    // PosterActivity and throws otherwise.
    override fun initWidget(view: View) {
        super.initWidget(view)
        // Stored so the later setters can reach the synthetic children. Calling any of them before
        // this line runs throws because mView is lateinit.
        mView = view
        // 下载
        view.callingCFDownloadIV.setOnClickListener {
            (activity as PosterActivity).saveImage(view.callingCFShareCV)
        }

        // Only type 1 switches to the goods header. Any other value leaves both header blocks with
        // the visibility the layout XML gives them.
        if ((activity as PosterActivity).type == 1) {
            view.poster_goods_top_rl.visibility = View.VISIBLE
            view.poster_shop_top_rl.visibility = View.GONE
        }
    }

    /**
     * 多图
     */
    @SuppressLint("SetTextI18n")
    fun setManyImg(imgUrls: MutableList<String>) {
        // Clears the previous grid so a repeated call replaces the images instead of appending a
        // second set.
        if (mView.posterImgLL.childCount > 0) {
            mView.posterImgLL.removeAllViews()
        }
        // The layout is chosen by image count. Each branch reads exactly the indices 0 until size,
        // so no branch can index past the list. A count of 0 or more than 6 matches no branch and
        // leaves the container empty after the clear above.
        when (imgUrls.size) {
            1 -> {
                val img = ImageView(activity)
                // A single image is a 295x295 dp square. Every activity!! here throws if the
                // fragment is detached when this runs.
                img.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, posterWidth), ScreenUtil.dp2px(activity!!, posterWidth))
                img.scaleType = ImageView.ScaleType.CENTER_CROP
                GlideImageLoader().loadCenterCrop(activity, imgUrls[0], img, R.mipmap.publicview_defult_app)
                mView.posterImgLL.addView(img)
            }
            2 -> {
                //两个图片：每个高度为海报宽度的一半
                //图片之间的间隔为5dp
                imgUrls.forEachIndexed { i, it ->

                    val img = ImageView(activity)
                    // Each of the two images is 295 dp wide and 295/2 = 147.5 dp tall, so the pair
                    // plus the 5 dp spacer is 300 dp tall.
                    img.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, posterWidth), ScreenUtil.dp2px(activity!!, posterWidth / 2))
                    img.scaleType = ImageView.ScaleType.CENTER_CROP
                    GlideImageLoader().loadCenterCrop(activity, it, img, R.mipmap.publicview_defult_app)
                    mView.posterImgLL.addView(img)

                    // The spacer is added only between images, not after the last one. With two
                    // images that means exactly one 5 dp square spacer, at i = 0.
                    if (i != imgUrls.size - 1) {
                        val view = View(activity)
                        view.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 5f), ScreenUtil.dp2px(activity!!, 5f))
                        mView.posterImgLL.addView(view)
                    }
                }
            }
            3 -> {

                // 上方：1个图片，高度为海报宽度的一半
                // 间隔：5dp
                // 下方：两个图片，间隔5dp
                val num = 3

                val img = ImageView(activity)
                // The top image spans the full 295 dp and is 147.5 dp tall, followed by a 5 dp
                // square spacer before the bottom row.
                img.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, posterWidth), ScreenUtil.dp2px(activity!!, posterWidth / 2))
                img.scaleType = ImageView.ScaleType.CENTER_CROP
                GlideImageLoader().loadCenterCrop(activity, imgUrls[0], img, R.mipmap.publicview_defult_app)
                mView.posterImgLL.addView(img)

                val view = View(activity)
                view.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 5f), ScreenUtil.dp2px(activity!!, 5f))
                mView.posterImgLL.addView(view)

                val root = LinearLayout(activity)
                // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. The horizontal row
                // fills the container, and Gravity.CENTER centres its children within it.
                root.layoutParams = LinearLayout.LayoutParams(-1, -2)
                root.orientation = LinearLayout.HORIZONTAL
                root.gravity = Gravity.CENTER

                // i runs 1 and 2, so the bottom row shows imgUrls[1] and imgUrls[2], while
                // imgUrls[0] is already on top.
                for (i in 1 until num) {
                    val img = ImageView(activity)
                    // Each bottom image is (295 - 5) / 2 = 145 dp wide, so 145 + 5 + 145 = 295
                    // matches the top image width. The height is 147.5 dp, like the top image.
                    img.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, (posterWidth - 5) / 2), ScreenUtil.dp2px(activity!!, posterWidth / 2))
                    img.scaleType = ImageView.ScaleType.CENTER_CROP
                    GlideImageLoader().loadCenterCrop(activity, imgUrls[i], img, R.mipmap.publicview_defult_app)
                    root.addView(img)

                    // num - 1 is 2, so the spacer goes only after imgUrls[1] and sits between the
                    // two bottom images.
                    if (i != num - 1) {
                        val view = View(activity)
                        view.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 5f), ScreenUtil.dp2px(activity!!, 5f))
                        root.addView(view)
                    }
                }

                mView.posterImgLL.addView(root)
            }
            4 -> {
                // 两条
                // 第一条 两个图片 第一个图片：178dp  第二个图片：112 间隔5dp
                // 第二条 两个图片 第一个图片：112 第二个图片：178 间隔5dp
                var num = 0
                val root = LinearLayout(activity)
                root.layoutParams = LinearLayout.LayoutParams(-1, -2)
                root.orientation = LinearLayout.HORIZONTAL
                root.gravity = Gravity.CENTER

                // The first row takes imgUrls[0] at 178 dp and imgUrls[1] at 112 dp, with a 5 dp
                // spacer after the first. That gives 178 + 5 + 112 = 295, and every image is 147.5
                // dp tall.
                while (num < 2) {
                    val img = ImageView(activity)
                    img.scaleType = ImageView.ScaleType.CENTER_CROP
                    if (num == 0) {
                        img.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 178f), ScreenUtil.dp2px(activity!!, posterWidth / 2))
                        GlideImageLoader().loadCenterCrop(activity, imgUrls[num], img, R.mipmap.publicview_defult_app)
                        root.addView(img)

                        val view = View(activity)
                        view.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 5f), ScreenUtil.dp2px(activity!!, 5f))
                        root.addView(view)

                    } else {
                        img.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 112f), ScreenUtil.dp2px(activity!!, posterWidth / 2))
                        GlideImageLoader().loadCenterCrop(activity, imgUrls[num], img, R.mipmap.publicview_defult_app)
                        root.addView(img)
                    }

                    num++
                }

                mView.posterImgLL.addView(root)

                val view = View(activity)
                view.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 5f), ScreenUtil.dp2px(activity!!, 5f))
                mView.posterImgLL.addView(view)

                // The second row restarts the shared counter at index 2. It mirrors the first row
                // (112 dp, then 178 dp), so the wide and narrow cells alternate diagonally.
                num = 2
                val root2 = LinearLayout(activity)
                root2.layoutParams = LinearLayout.LayoutParams(-1, -2)
                root2.orientation = LinearLayout.HORIZONTAL
                root2.gravity = Gravity.CENTER

                // Because this branch only runs for size 4, the loop covers indices 2 and 3. Index
                // 2 gets the narrow width and the trailing spacer, and index 3 gets the wide
                // width.
                while (num < imgUrls.size) {
                    val img = ImageView(activity)
                    img.scaleType = ImageView.ScaleType.CENTER_CROP
                    if (num == 2) {
                        img.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 112f), ScreenUtil.dp2px(activity!!, posterWidth / 2))
                        GlideImageLoader().loadCenterCrop(activity, imgUrls[num], img, R.mipmap.publicview_defult_app)
                        root2.addView(img)

                        val view = View(activity)
                        view.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 5f), ScreenUtil.dp2px(activity!!, 5f))
                        root2.addView(view)

                    } else {
                        img.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 178f), ScreenUtil.dp2px(activity!!, posterWidth / 2))
                        GlideImageLoader().loadCenterCrop(activity, imgUrls[num], img, R.mipmap.publicview_defult_app)
                        root2.addView(img)
                    }

                    num++
                }

                mView.posterImgLL.addView(root2)
            }
            5 -> {
                //两条
                //第一条：
                //  左侧一个图片：190*190 间隔5dp
                //  右侧两个图片：100*95、100*90 间隔5dp
                //第二条：
                //  两个图片：145*100 间隔5dp
                var rootLin = LinearLayout(activity)
                // The first row is horizontal. A 190 dp square sits on the left and a vertical
                // column of two smaller images sits on the right.
                rootLin.layoutParams = LinearLayout.LayoutParams(-1, -2)
                rootLin.orientation = LinearLayout.HORIZONTAL
                rootLin.gravity = Gravity.CENTER

                val img = ImageView(activity)
                // Left image: 190x190 dp, giving 190 + 5 + 100 = 295 in width. The right column is
                // 95 + 5 + 90 = 190 dp tall, so it ends level with this square.
                img.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 190f), ScreenUtil.dp2px(activity!!, 190f))
                img.scaleType = ImageView.ScaleType.CENTER_CROP
                GlideImageLoader().loadCenterCrop(activity, imgUrls[0], img, R.mipmap.publicview_defult_app)
                rootLin.addView(img)

                val view = View(activity)
                view.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 5f), ScreenUtil.dp2px(activity!!, 5f))
                rootLin.addView(view)

                val root = LinearLayout(activity)
                // The inner column wraps its content in both directions, so its size comes from
                // the two 100 dp wide images and the spacer between them.
                root.layoutParams = LinearLayout.LayoutParams(-2, -2)
                root.orientation = LinearLayout.VERTICAL
                root.gravity = Gravity.CENTER

                val img2 = ImageView(activity)
                img2.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 100f), ScreenUtil.dp2px(activity!!, 95f))
                img2.scaleType = ImageView.ScaleType.CENTER_CROP
                GlideImageLoader().loadCenterCrop(activity, imgUrls[1], img2, R.mipmap.publicview_defult_app)
                root.addView(img2)

                val view2 = View(activity)
                view2.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 5f), ScreenUtil.dp2px(activity!!, 5f))
                root.addView(view2)

                val img3 = ImageView(activity)
                img3.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 100f), ScreenUtil.dp2px(activity!!, 90f))
                img3.scaleType = ImageView.ScaleType.CENTER_CROP
                GlideImageLoader().loadCenterCrop(activity, imgUrls[2], img3, R.mipmap.publicview_defult_app)
                root.addView(img3)

                rootLin.addView(root)
                mView.posterImgLL.addView(rootLin)

                val view3 = View(activity)
                view3.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 5f), ScreenUtil.dp2px(activity!!, 5f))
                mView.posterImgLL.addView(view3)


                // rootLin is reassigned to a fresh row for the bottom strip. The first row is
                // already attached to posterImgLL, so reusing the variable does not detach it.
                rootLin = LinearLayout(activity)
                rootLin.layoutParams = LinearLayout.LayoutParams(-1, -2)
                rootLin.orientation = LinearLayout.HORIZONTAL
                rootLin.gravity = Gravity.CENTER

                val img4 = ImageView(activity)
                // The bottom strip holds imgUrls[3] and imgUrls[4] at 145x100 dp each, so 145 + 5
                // + 145 = 295 wide.
                img4.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 145f), ScreenUtil.dp2px(activity!!, 100f))
                img4.scaleType = ImageView.ScaleType.CENTER_CROP
                GlideImageLoader().loadCenterCrop(activity, imgUrls[3], img4, R.mipmap.publicview_defult_app)
                rootLin.addView(img4)

                val view4 = View(activity)
                view4.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 5f), ScreenUtil.dp2px(activity!!, 5f))
                rootLin.addView(view4)

                val img5 = ImageView(activity)
                img5.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 145f), ScreenUtil.dp2px(activity!!, 100f))
                img5.scaleType = ImageView.ScaleType.CENTER_CROP
                GlideImageLoader().loadCenterCrop(activity, imgUrls[4], img5, R.mipmap.publicview_defult_app)
                rootLin.addView(img5)

                mView.posterImgLL.addView(rootLin)

            }
            6 -> {
                //两条，每条：
                //  左侧一个图片：190*190 间隔5dp
                //  右侧两个图片：100*95、100*90 间隔5dp

                for (i in 0 until 2) {
                    // Each of the two passes builds the same 190-square-plus-column row used for
                    // the first row of the five-image layout.
                    var rootLin = LinearLayout(activity)
                    rootLin.layoutParams = LinearLayout.LayoutParams(-1, -2)
                    rootLin.orientation = LinearLayout.HORIZONTAL
                    rootLin.gravity = Gravity.CENTER

                    val img = ImageView(activity)
                    img.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 190f), ScreenUtil.dp2px(activity!!, 190f))
                    img.scaleType = ImageView.ScaleType.CENTER_CROP
                    // The offset i * 3 maps row 0 to indices 0, 1, 2 and row 1 to indices 3, 4, 5.
                    // Each row therefore uses three consecutive URLs.
                    GlideImageLoader().loadCenterCrop(activity, imgUrls[0 + i * 3], img, R.mipmap.publicview_defult_app)
                    rootLin.addView(img)

                    val view = View(activity)
                    view.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 5f), ScreenUtil.dp2px(activity!!, 5f))
                    rootLin.addView(view)

                    val root = LinearLayout(activity)
                    root.layoutParams = LinearLayout.LayoutParams(-2, -2)
                    root.orientation = LinearLayout.VERTICAL
                    root.gravity = Gravity.CENTER

                    val img2 = ImageView(activity)
                    img2.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 100f), ScreenUtil.dp2px(activity!!, 95f))
                    img2.scaleType = ImageView.ScaleType.CENTER_CROP
                    // Upper image of the right column, 100x95 dp. With the spacer and the 90 dp
                    // image below it, the column matches the 190 dp left square.
                    GlideImageLoader().loadCenterCrop(activity, imgUrls[1 + i * 3], img2, R.mipmap.publicview_defult_app)
                    root.addView(img2)

                    val view2 = View(activity)
                    view2.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 5f), ScreenUtil.dp2px(activity!!, 5f))
                    root.addView(view2)

                    val img3 = ImageView(activity)
                    img3.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 100f), ScreenUtil.dp2px(activity!!, 90f))
                    img3.scaleType = ImageView.ScaleType.CENTER_CROP
                    GlideImageLoader().loadCenterCrop(activity, imgUrls[2 + i * 3], img3, R.mipmap.publicview_defult_app)
                    root.addView(img3)

                    rootLin.addView(root)
                    mView.posterImgLL.addView(rootLin)

                    // The separator goes only after the first row, so the two rows are 5 dp apart
                    // with no trailing gap.
                    if (i == 0) {
                        val view3 = View(activity)
                        view3.layoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(activity!!, 5f), ScreenUtil.dp2px(activity!!, 5f))
                        mView.posterImgLL.addView(view3)
                    }
                }
            }
        }
    }

    /**
     * 店铺详情
     */
    @SuppressLint("SetTextI18n")
    fun setShopData(data: ShopInfoBean) {
        //店铺名称
        mView.callingCFNameTVShop.text = data.modelInfo?.shopName ?: "暂无店铺名"
        //分类
        mView.callingCFJobTVShop.text = data.modelInfo?.shopCategory ?: "暂无店铺分类"
        // 地址
        mView.posterShopAddressTV.text = data.modelInfo?.address ?: "暂无店铺地址"
        //标签
        mView.callingCFLabel2TV.text = "[${(data.modelInfo?.mallName ?: "暂无商场名称")}]${(data.modelInfo?.shopName ?: "暂无店铺名")}"
        //二维码
        Glide.with(activity!!)
                .load(data.shopMiniProgramCode)
                .apply(RequestOptions().centerCrop().transform(RoundTransform()))
                .into(mView.callingCFqrCodeIV)
    }

    /**
     * 商品详情
     */
    @SuppressLint("SetTextI18n")
    fun setGoodsData(data: GoodsInfoBean) {
        //商品名称
        mView.callingCFNameTV.text = data.tagInfo?.goodsInfo?.goodsName ?: "暂无商品名称"
        //店铺名称
        mView.callingCFJobTV.text = data.tagInfo?.shopName ?: "暂无店铺名"
        //标签
        mView.callingCFLabel2TV.text = "[${(data.tagInfo?.mallName ?: "暂无商场名称")}]${(data.tagInfo?.shopName ?: "暂无店铺名")}"
        //二维码
        Glide.with(activity!!)
                .load(data.shopMiniProgramCode)
                .apply(RequestOptions().centerCrop().transform(RoundTransform()))
                .into(mView.callingCFqrCodeIV)
    }

    /**
     * 获取打印modelView
     */
    fun getPrintView(): View {
        // Returns the same card container that the download button passes to saveImage, so
        // printing and saving capture identical content.
        return mView.callingCFShareCV
    }

    // Only delegates to the superclass. mView keeps its reference, so no setter should be called
    // on this fragment after its view is destroyed.
    override fun onDestroyView() {
        super.onDestroyView()

    }

}
