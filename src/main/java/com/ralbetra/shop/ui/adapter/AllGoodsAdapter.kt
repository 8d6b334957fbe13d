/*
 * Binds a mixed list of ShopGoodsDetailBean items to two row layouts in a RecyclerView:
 * getItemViewType returns each bean's shopInfoUnique, and createHolder inflates the shop layout
 * for 1 and the goods layout for any other value. Both holders fill images, an optional corner
 * label through the shared applyLabelStyle, a joined label line and a click callback. Both then
 * call loadCover to warm Glide's caches with a screen-sized cover image. The adapter reads screen
 * sizes by casting mContext to Activity, so it must be built with an Activity context.
 * setOnItemClick and hideLabel may be set at any time, because binds and clicks read them when
 * they run.
 */
package com.ralbetra.shop.ui.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.foundation.util.ScreenUtil
import com.ralbetra.park.publicview.utils.GlideImageLoader
import com.ralbetra.shop.Constant
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.ShopGoodsDetailBean
import com.ralbetra.shop.ui.home.MainActivity
import com.ralbetra.shop.util.CommonUtils
import com.ralbetra.shop.util.TextHandleUtils
import com.haozhang.lib.SlantedTextView

/**
 * isShowTag goes to the base adapter, and both holders read it back as mIsShowTag to decide
 * whether to touch the corner label views.
 */
class AllGoodsAdapter(context: Context, list: List<ShopGoodsDetailBean>, isShowTag: Boolean) : CommonRecyclerAdapter<ShopGoodsDetailBean>(context, list, isShowTag) {

    companion object {
        private const val TAG = "AllGoodsAdapter"
    }

    /**
     * Null until setOnItemClick is called. Clicks check it when they happen, so a listener set
     * after binding still receives them.
     */
    private var itemClickListener: OnItemClick? = null
    /**
     * Pixel height for goods rows, fixed once in init. GoodsHolder skips resizing while it is 0.
     */
    private var itemHeight: Int = 0

    /**
     * Only GoodsHolder reads this. When true, the goods label line is hidden even if the bean has
     * labels. Shop rows ignore it.
     */
    var hideLabel = false

    init {
        // The cast throws if the context is not an Activity. Example: with a 1080px-wide screen
        // where 18dp converts to 54px, itemHeight is (1080 - 54) / 2 = 513px.
        val screenWidth = ScreenUtil.getScreenWidth(mContext as Activity)
        itemHeight = (screenWidth - ScreenUtil.dp2px(mContext!!, 18f)) / 2

        MyLogger.logDebugWithTag(TAG, "height:$itemHeight")
    }

    /**
     * Delegates to createHolder, so the viewType mapping stays in one place.
     */
    override fun onCreateViewHolder(group: ViewGroup, i: Int): CommonRecyclerHolder<ShopGoodsDetailBean> {
        return createHolder(group, i)
    }

    /**
     * Needs the base class's mInflater to be set, or the view!! below throws.
     */
    fun createHolder(parent: ViewGroup, i: Int): CommonRecyclerHolder<ShopGoodsDetailBean> {
        lateinit var holder: CommonRecyclerHolder<ShopGoodsDetailBean>

        // Type 1, taken from shopInfoUnique, gets the shop layout. Every other value, including 0
        // and negatives, gets the goods layout.
        when (i) {
            1 -> {
                val view = mInflater?.inflate(R.layout.item_home_shop_new, parent, false)
                holder = ShopHolder(view!!)
            }
            else -> {
                val view = mInflater?.inflate(R.layout.item_home_goods_new, parent, false)
                holder = GoodsHolder(view!!)
            }
        }

        return holder
    }

    /**
     * The bean's own field is the view type, so createHolder's branches must match the values this
     * field can take.
     */
    override fun getItemViewType(position: Int): Int {
        return mData[position].shopInfoUnique
    }

    /**
     * Replaces any earlier listener. Only one is kept.
     */
    fun setOnItemClick(onItemClick: OnItemClick) {
        itemClickListener = onItemClick
    }

    /**
     * Both holders pass the same fields from the bound bean. uniqueId, shopName and goodsName are
     * turned into strings first.
     */
    interface OnItemClick {
        fun onItemClick(position: Int, uniqueId: String, tagId: Long, shopName: String, goodsName: String, shopInfoUnique: Int)
    }

    /**
     * Binds the shop layout. It shares applyLabelStyle and loadCover with GoodsHolder but uses its
     * own view ids.
     */
    inner class ShopHolder(itemView: View) : CommonRecyclerHolder<ShopGoodsDetailBean>(itemView) {

        /**
         * Each branch below sets every view it manages, so a recycled row does not keep another
         * item's text or visibility. The label views under mIsShowTag are the exception.
         */
        override fun onBindViewHolder(position: Int, datas: ArrayList<ShopGoodsDetailBean>) {
            val bean = datas[position]

            //图标
            val glideImageLoader = GlideImageLoader()
            // Draws the logo as a circle and falls back to the default shop logo resource.
            glideImageLoader.loadCircle(
                    mContext,
                    bean.logo,
                    itemView!!.findViewById<ImageView>(R.id.home_item_shop_logo_iv),
                    R.mipmap.home_shop_default_logo_new
            )

            itemView!!.findViewById<TextView>(R.id.home_item_shop_name_tv).text = bean.shopName

            // The recommend text is shown only when shopDesc is non-empty, and it is hidden
            // otherwise so a recycled row does not show stale text.
            if (!TextUtils.isEmpty(bean.shopDesc)) {
                itemView!!.findViewById<TextView>(R.id.home_item_shop_recommend_tv).visibility = View.VISIBLE
                itemView!!.findViewById<TextView>(R.id.home_item_shop_recommend_tv).text = bean.shopDesc
            } else {
                itemView!!.findViewById<TextView>(R.id.home_item_shop_recommend_tv).visibility = View.GONE
            }

            val shopCustomizeImgUrl = bean.shopCustomizeImgUrl
            // Picture order: the custom image URL first, then the first entry of imgUrlList, then
            // the placeholder resource. Both URLs are passed through getFillImageUrl with 350 by
            // 350.
            if (!TextUtils.isEmpty(shopCustomizeImgUrl)) {
                val glideImageLoader2 = GlideImageLoader()

                glideImageLoader2.loadCenterCrop(
                        mContext,
                        CommonUtils.getFillImageUrl(shopCustomizeImgUrl, 350, 350),
                        itemView!!.findViewById<ImageView>(R.id.home_item_shop_img_iv),
                        R.mipmap.mrt_list_goods
                )
            } else if (!bean.imgUrlList.isEmpty()) {
                val glideImageLoader2 = GlideImageLoader()

                glideImageLoader2.loadCenterCrop(
                        mContext,
                        CommonUtils.getFillImageUrl(bean.imgUrlList.get(0), 350, 350),
                        itemView!!.findViewById<ImageView>(R.id.home_item_shop_img_iv),
                        R.mipmap.mrt_list_goods
                )
            } else {
                // Set directly without Glide, so the row still gets the placeholder when there is
                // no URL at all.
                itemView!!.findViewById<ImageView>(R.id.home_item_shop_img_iv).setImageResource(R.mipmap.mrt_list_goods)
            }

            // Restarts the Lottie animation on every bind, including rebinds of a recycled view.
            itemView.findViewById<LottieAnimationView>(R.id.home_item_shop_gif_iv).playAnimation()

            // When mIsShowTag is false, both label views keep whatever visibility and text they
            // had, including what the layout itself sets.
            if (mIsShowTag) {
                val labelText = bean.labelText

                if (!TextUtils.isEmpty(labelText)) {
                    val labelNum = bean.labelNum
                    val label_style1 = itemView!!.findViewById<TextView>(R.id.home_item_shop_label_style1)
                    val label_style2 = itemView!!.findViewById<SlantedTextView>(R.id.home_item_shop_label_style2)

                    // labelText!! is only reached after the isEmpty check has passed, so it is
                    // non-null here.
                    applyLabelStyle(labelNum, label_style1, label_style2, labelText!!)
                } else {
                    itemView!!.findViewById<TextView>(R.id.home_item_shop_label_style1).visibility = View.GONE
                    itemView!!.findViewById<SlantedTextView>(R.id.home_item_shop_label_style2).visibility = View.GONE
                }
            }

            val labelList = bean.labelVOList
            val labelSb = StringBuffer() //标签
            // Each name goes through abbreviateShort and is joined with a bare "|". Example: three
            // labels A, B, C become "A|B|C". An empty list hides the view.
            if (!labelList.isEmpty()) {
                itemView!!.findViewById<TextView>(R.id.home_item_shop_label_tv).visibility = View.VISIBLE
                for (i in labelList.indices) {
                    labelSb.append(TextHandleUtils.abbreviateShort(labelList.get(i).labelName))
                    if (i != labelList.size - 1) {
                        labelSb.append("|")
                    }
                }

                itemView!!.findViewById<TextView>(R.id.home_item_shop_label_tv).text = labelSb.toString()
            } else {
                itemView!!.findViewById<TextView>(R.id.home_item_shop_label_tv).visibility = View.GONE
            }

            itemView!!.findViewById<TextView>(R.id.home_item_shop_market_tv).text = bean.mallName

            // The distance is printed as is, followed by "km". For example, 1.2 shows "1.2km".
            itemView!!.findViewById<TextView>(R.id.home_item_shop_distance_tv).text = bean.distance.toString() + "km"

            // The lambda captures position and bean from this bind, so a click reports the values
            // from the latest bind of this view.
            itemView!!.setOnClickListener {
                if (itemClickListener != null) {
                    itemClickListener!!.onItemClick(position, bean.uniqueId.toString() + "", bean.tagId, bean.shopName.toString() + "", bean.goodsName.toString() + "", bean.shopInfoUnique)
                }
            }

            // Runs on every bind and only warms the cache. The cover is not shown in this row.
            loadCover(bean)

            // Rows inside MainActivity get 2.5dp padding on the left, right and bottom, with none
            // on top.
            if (mContext is MainActivity) {
                val paddingSize = ScreenUtil.dp2px(mContext!!, 2.5f)

                val ll = itemView!!.findViewById<LinearLayout>(R.id.home_item_shop_ll)
                ll.setPadding(paddingSize, 0, paddingSize, paddingSize)
            }
        }
    }

    /**
     * i is the label number: 1 is a rectangle with white text, 2 is a black tag with FFEBBA text,
     * 3 is a slanted tag. Any other value hides both label views.
     */
    private fun applyLabelStyle(i: Int, label_style1: TextView, label_style2: SlantedTextView, labelText: String) {
        // A local copy, because style 3 may shorten or clear the text before it is passed to the
        // slanted view.
        var labelText = labelText
        when (i) {
            1 -> { //矩形标签
                label_style1.setBackgroundResource(R.drawable.business_tag_rectangle)
                label_style1.visibility = View.VISIBLE
                label_style2.visibility = View.GONE

                label_style1.text = labelText
                label_style1.setTextColor(mContext!!.resources.getColor(R.color.white))

            }
            2 -> { //黑色标签
                label_style1.setBackgroundResource(R.drawable.business_tag_black)
                label_style1.visibility = View.VISIBLE
                label_style2.visibility = View.GONE

                label_style1.text = labelText
                label_style1.setTextColor(mContext!!.resources.getColor(R.color.business_color_FFEBBA))
            }
            3 -> { //斜角标签，尺寸随文字长度变化
                label_style1.visibility = View.GONE
                label_style2.visibility = View.VISIBLE

                // Both sides start at 36dp. The branches below then choose the side length and the
                // value passed to f by text length.
                val lp = RelativeLayout.LayoutParams(
                        ScreenUtil.dp2px(mContext!!, 36f),
                        ScreenUtil.dp2px(mContext!!, 36f))
                // Lengths 1 and 2 both use a 36dp square. They differ only in the value passed to
                // f: 28dp for one character and 35dp for two.
                if (labelText.length == 1) {
                    lp.width = ScreenUtil.dp2px(mContext!!, 36f)
                    lp.height = ScreenUtil.dp2px(mContext!!, 36f)
                    label_style2.layoutParams = lp

                    label_style2.f(ScreenUtil.dp2px(mContext!!, 28f))
                } else if (labelText.length == 2) {
                    lp.width = ScreenUtil.dp2px(mContext!!, 36f)
                    lp.height = ScreenUtil.dp2px(mContext!!, 36f)
                    label_style2.layoutParams = lp

                    label_style2.f(ScreenUtil.dp2px(mContext!!, 35f))
                } else if (labelText.length == 3) {
                    // Three characters get a 56dp square.
                    lp.width = ScreenUtil.dp2px(mContext!!, 56f)
                    lp.height = ScreenUtil.dp2px(mContext!!, 56f)
                    label_style2.layoutParams = lp

                    label_style2.f(ScreenUtil.dp2px(mContext!!, 35f))
                } else if (labelText.length >= 4) {
                    // Longer text is cut to four characters, for example "ABCDEF" becomes "ABCD",
                    // and the square grows to 72dp.
                    labelText = if (labelText.length > 4) labelText.substring(0, 4) else labelText

                    lp.width = ScreenUtil.dp2px(mContext!!, 72f)
                    lp.height = ScreenUtil.dp2px(mContext!!, 72f)
                    label_style2.layoutParams = lp

                    label_style2.f(ScreenUtil.dp2px(mContext!!, 35f))
                } else {
                    // Reached only for zero-length text. Callers in this file never send that,
                    // because they check isEmpty first.
                    labelText = ""
                }

                // Receives the possibly shortened text from the branches above.
                label_style2.a(labelText)
            }
            else -> {
                label_style1.visibility = View.GONE
                label_style2.visibility = View.GONE
            }
        }
    }

    //封面图按屏幕尺寸裁剪
    private fun loadCover(bean: ShopGoodsDetailBean) {
        // Rows of type 1 use the fixed file name "cover". Others use their tagId, so the URL
        // becomes modelUrl/cover/uniqueId/name.jpg.
        val tagId = if (bean.shopInfoUnique == 1) "cover" else bean.tagId.toString()

        // The query asks the image service to fill-resize to the screen's height and width,
        // centered, with quality 30 in jpg. preload with the same width and height stores the
        // result in Glide's disk and memory caches, so a later load of this URL at that size can
        // be served from them. mContext must be an Activity for the casts.
        Glide.with(mContext!!)
                .load(
                        Constant.ConfigUrl.modelUrl + "/cover/" + bean.uniqueId + "/" +
                                tagId + ".jpg?x-oss-process=image/resize,m_fill,h_" + ScreenUtil.getScreenHeight(mContext as Activity) + ",w_" +
                                ScreenUtil.getScreenWidth(mContext as Activity) + ",g_center,limit_0/quality,q_30/format,jpg"
                )
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .preload(ScreenUtil.getScreenWidth(mContext as Activity), ScreenUtil.getScreenHeight(mContext as Activity))
    }

    /**
     * Binds the goods layout: a fixed-height picture area, labels, the price row by orderType, a
     * click callback and the cover preload.
     */
    inner class GoodsHolder(itemView: View) : CommonRecyclerHolder<ShopGoodsDetailBean>(itemView) {

        override fun onBindViewHolder(position: Int, datas: ArrayList<ShopGoodsDetailBean>) {
            val bean = datas[position]

            // Sets the picture area's height to the value computed in init. Setting the params
            // again through setLayoutParams requests a new layout, so the changed height takes
            // effect.
            if (itemHeight != 0) {
                val rl = itemView!!.findViewById<RelativeLayout>(R.id.home_item_goods_rl)
                val layoutParams = rl.layoutParams

                // The height is skipped if the view has no layout params yet.
                if (layoutParams != null) {
                    layoutParams.height = itemHeight

                    val rl1 = itemView!!.findViewById<RelativeLayout>(R.id.home_item_goods_rl)
                    rl1.layoutParams = layoutParams
                }
            }

            //商品图片
            val goodsCustomizeImgUrl = bean.goodsCustomizeImgUrl

            // A custom goods image is sized with getFillImageUrl at 345 by 345. Otherwise imgUrl
            // goes through getCenterCropUrl at 350 by 350. Both fall back to the same placeholder.
            if (!TextUtils.isEmpty(goodsCustomizeImgUrl)) {
                val glideImageLoader = GlideImageLoader()

                glideImageLoader.loadCenterCrop(
                        mContext,
                        CommonUtils.getFillImageUrl(goodsCustomizeImgUrl, 345, 345),
                        itemView!!.findViewById<ImageView>(R.id.home_item_goods_img_iv),
                        R.mipmap.mrt_list_goods
                )
            } else {
                val glideImageLoader = GlideImageLoader()

                glideImageLoader.loadCenterCrop(
                        mContext,
                        CommonUtils.getCenterCropUrl(bean.imgUrl, 350, 350),
                        itemView!!.findViewById<ImageView>(R.id.home_item_goods_img_iv),
                        R.mipmap.mrt_list_goods
                )
            }

            // Restarts the Lottie animation on each bind, as in ShopHolder.
            itemView.findViewById<LottieAnimationView>(R.id.home_item_goods_gif_iv).playAnimation()

            // As in ShopHolder, when mIsShowTag is false the label views are left untouched.
            if (mIsShowTag) {
                val labelText = bean.labelText

                if (!TextUtils.isEmpty(labelText)) {
                    val labelNum = bean.labelNum
                    val label_style1 = itemView!!.findViewById<TextView>(R.id.home_item_goods_label_style1)
                    val label_style2 = itemView!!.findViewById<SlantedTextView>(R.id.home_item_goods_label_style2)

                    applyLabelStyle(labelNum, label_style1, label_style2, labelText!!)
                } else {
                    itemView!!.findViewById<TextView>(R.id.home_item_goods_label_style1).visibility = View.GONE
                    itemView!!.findViewById<SlantedTextView>(R.id.home_item_goods_label_style2).visibility = View.GONE
                }
            }

            //标语
            val goodsShortDesc = bean.goodsShortDesc

            // The text is cleared as well as hidden when empty, so a recycled view holds no
            // earlier slogan.
            if (!TextUtils.isEmpty(goodsShortDesc)) {
                itemView!!.findViewById<TextView>(R.id.home_item_goods_recommend_tv).text = goodsShortDesc
                itemView!!.findViewById<TextView>(R.id.home_item_goods_recommend_tv).visibility = View.VISIBLE

            } else {
                itemView!!.findViewById<TextView>(R.id.home_item_goods_recommend_tv).text = ""
                itemView!!.findViewById<TextView>(R.id.home_item_goods_recommend_tv).visibility = View.GONE
            }

            itemView!!.findViewById<TextView>(R.id.home_item_goods_name_tv).text = bean.goodsName.toString()

            // hideLabel takes priority over the list. Labels are joined with "  |  ", so A and B
            // give "A  |  B".
            if (hideLabel) {
                itemView!!.findViewById<TextView>(R.id.home_item_goods_label_tv).visibility = View.GONE
            } else if (bean.labelVOList.isNotEmpty()) {
                val labelList = bean.labelVOList
                val labelSb = StringBuffer() //标签

                itemView!!.findViewById<TextView>(R.id.home_item_goods_label_tv).visibility = View.VISIBLE
                for (i in labelList.indices) {
                    labelSb.append(TextHandleUtils.abbreviateShort(labelList.get(i).labelName))
                    if (i != labelList.size - 1) {
                        labelSb.append("  |  ")
                    }
                }

                itemView!!.findViewById<TextView>(R.id.home_item_goods_label_tv).text = labelSb.toString()

            } else {
                itemView!!.findViewById<TextView>(R.id.home_item_goods_label_tv).visibility = View.GONE
            }

            // Only orderType 0 to 3 is handled. For any other value no branch runs, and the price
            // row, discount and place views keep whatever the previous item bound to this holder
            // set.
            when (bean.orderType) {
                2, 3 -> { //特惠
                    // Offer types 2 and 3 always show the price row, use fixedAmount as the price,
                    // hide the discount text and show cityName.
                    itemView.findViewById<LinearLayout>(R.id.price_ll).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.home_item_goods_price_tv_key).setTextColor(Color.parseColor("#FF5F47"))
                    itemView.findViewById<TextView>(R.id.home_item_goods_price_type_tv).setBackgroundResource(R.drawable.shape_round2_ff5f47)
                    itemView.findViewById<TextView>(R.id.home_item_goods_price_type_tv).text = "特惠价"
                    itemView.findViewById<TextView>(R.id.home_item_goods_price_tv_key).setTextColor(Color.parseColor("#FF5F47"))
                    // The fraction is dropped, e.g. 199.9 shows "199". A null fixedAmount shows
                    // as empty text.
                    itemView.findViewById<TextView>(R.id.home_item_goods_price_tv).text = bean.fixedAmount?.toInt()?.toString() ?: ""
                    itemView.findViewById<TextView>(R.id.home_item_goods_price_type_tv).setTextColor(Color.parseColor("#ffffff"))
                    itemView.findViewById<TextView>(R.id.home_item_goods_price_tv).setTextColor(Color.parseColor("#FF5F47"))

                    itemView!!.findViewById<TextView>(R.id.home_item_goods_discount_tv).visibility = View.GONE
                    itemView!!.findViewById<TextView>(R.id.home_item_goods_place_tv).text = bean.cityName
                }
                // Types 0 and 1 show the store price, unless it becomes 0 as an Int, in which case
                // the whole price row is hidden.
                0, 1 -> { //价格
                    // Converted to Int once, so the zero check and the displayed text use the same
                    // number.
                    val goodsPrice = bean.goodsPrice.toInt()

                    // When the row is hidden here, the discount and place views are not updated
                    // and keep the previous bind's state.
                    if (goodsPrice == 0) {
                        itemView.findViewById<LinearLayout>(R.id.price_ll).visibility = View.GONE
                    } else {
                        itemView.findViewById<LinearLayout>(R.id.price_ll).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.home_item_goods_price_tv_key).setTextColor(Color.parseColor("#333333"))
                        // The type text's background is removed, undoing the rounded background
                        // that branch 2/3 may have set on this recycled view.
                        itemView.findViewById<TextView>(R.id.home_item_goods_price_type_tv).setBackground(null)
                        itemView.findViewById<TextView>(R.id.home_item_goods_price_type_tv).text = "门店价"
                        itemView.findViewById<TextView>(R.id.home_item_goods_price_tv).text = "$goodsPrice"
                        itemView.findViewById<TextView>(R.id.home_item_goods_price_type_tv).setTextColor(Color.parseColor("#333333"))
                        itemView.findViewById<TextView>(R.id.home_item_goods_price_tv).setTextColor(Color.parseColor("#333333"))

                        val discountRate = bean.discountRate

                        // The discount is shown only for rates strictly between 0 and 10. For
                        // example, 8 shows "8" followed by the suffix, while 0 or 10 hides it.
                        if (discountRate > 0 && discountRate < 10) {
                            itemView!!.findViewById<TextView>(R.id.home_item_goods_discount_tv).visibility = View.VISIBLE
                            itemView!!.findViewById<TextView>(R.id.home_item_goods_discount_tv).text = "$discountRate" + "折起"
                        } else {
                            itemView!!.findViewById<TextView>(R.id.home_item_goods_discount_tv).visibility = View.GONE
                        }

                        itemView!!.findViewById<TextView>(R.id.home_item_goods_place_tv).text = bean.cityName
                    }
                }
            }

            // Reports the same fields as ShopHolder's click handler, read from this bind's bean.
            itemView!!.setOnClickListener {
                if (itemClickListener != null) {
                    itemClickListener!!.onItemClick(position, bean.uniqueId.toString() + "", bean.tagId, bean.shopName.toString() + "", bean.goodsName.toString() + "", bean.shopInfoUnique)
                }
            }

            // Same cache warm-up as for shop rows. A goods row's URL uses its tagId as the file
            // name unless its shopInfoUnique is 1.
            loadCover(bean)

            // Same 2.5dp side and bottom padding as shop rows inside MainActivity, applied to the
            // goods frame.
            if (mContext is MainActivity) {
                val paddingSize = ScreenUtil.dp2px(mContext!!, 2.5f)

                val fl = itemView!!.findViewById<FrameLayout>(R.id.home_item_goods_fl)

                fl.setPadding(paddingSize, 0, paddingSize, paddingSize)
            }
        }

    }
}
