/*
 * Binds shop entries into a recycler list, where each row shows the shop's name, description,
 * distance, up to three coloured labels, an optional corner tag and an image banner. Each holder's
 * onBindViewHolder reads one VRShopItem and fills its views through the private helpers
 * setupBanner, showLabel, showTag and showTextColor. Row and banner taps go to the single
 * OnItemClick listener registered with setClickListener. The share button opens a
 * PosterShareDialog whose three callbacks share to WeChat, open the chat screen or open the poster
 * screen. Every branch sets visibility both ways, so a recycled row never keeps an earlier shop's
 * state.
 */
package com.ralbetra.park.business.ui.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.ralbetra.park.business.R
import com.ralbetra.park.business.constant.BusinessConstant
import com.ralbetra.park.business.data.bean.VRLabel
import com.ralbetra.park.business.data.bean.VRShopItem
import com.ralbetra.park.business.ui.chat.RongMessageActivity
import com.ralbetra.park.business.ui.poster.PosterActivity
import com.ralbetra.park.business.utils.SharePoint
import com.ralbetra.park.business.utils.SkipToVrWebUtil
import com.ralbetra.park.business.widget.PosterShareDialog
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerAdapter
import com.ralbetra.park.foundation.ui.adapter.CommonRecyclerHolder
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.foundation.util.ScreenUtil
import com.ralbetra.park.foundation.util.TextHandleUtils
import com.ralbetra.park.publicview.utils.VerifyUtils
import com.ralbetra.park.tools.WXUtils
import com.haozhang.lib.SlantedTextView
import com.ralbetra.shop.ui.adapter.ImageAdapter
import com.youth.banner.Banner
import com.youth.banner.indicator.RectangleIndicator
import com.youth.banner.listener.OnBannerListener

class VRShopAdapter(context: Context, list: MutableList<VRShopItem>) : CommonRecyclerAdapter<VRShopItem>(context, list) {
    /**
     * Stays null until setClickListener is called. While it is null, row and banner taps do
     * nothing.
     */
    private var onItemClick: OnItemClick? = null
    /**
     * Every row uses the same layout, and viewType is ignored. mInflater comes from the base
     * adapter and must be non-null by the time rows are created.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonRecyclerHolder<VRShopItem> {
        val view = mInflater!!.inflate(R.layout.business_item_vr_shop, parent, false)
        return OrderHodler(view)
    }

    fun setClickListener(onItemClick: OnItemClick) {
        this.onItemClick = onItemClick
    }

    /**
     * Callers pass the banner view itself. findViewById also matches the view it is called on, so
     * the lookup returns that banner. Any exception is logged and swallowed, which leaves the
     * banner unconfigured rather than failing the bind.
     */
    private fun setupBanner(view: View, data: List<String>?) {
        try {
            val banner = view.findViewById<Banner<String, ImageAdapter?>>(R.id.shop_banner)
            // A new ImageAdapter is attached on every bind, so the banner's previous images are
            // replaced. Auto-looping is off, which means the user swipes by hand.
            banner.isAutoLoop(false)
                .setAdapter(ImageAdapter(data))
                .setIndicator(RectangleIndicator(mContext))
                .setIndicatorSelectedColorRes(R.color.business_color_white)
                .setIndicatorNormalColorRes(R.color.business_color_6fD8E1E0)
                .setIndicatorWidth(26, 26)
                .start()
        } catch (e: Exception) {
            MyLogger.logError(e.message.toString())
        }
    }

    /**
     * Holds no cached view references and looks up each child by id on every bind.
     */
    inner class OrderHodler constructor(itemView: View) : CommonRecyclerHolder<VRShopItem>(itemView) {
        override fun onBindViewHolder(position: Int, datas: ArrayList<VRShopItem>) {
            // The whole bind sits in one try block. If a step throws, the error is logged and the
            // rest of the row keeps whatever state it already had.
            try {
                val bean = datas[position]
                itemView.findViewById<TextView>(R.id.tv_shop_name).setText(bean.shopName)
                // Both branches set visibility because holders are reused, and a description
                // hidden for one shop must be shown again for the next.
                if (VerifyUtils.isBlank(bean.shopDesc)) {
                    itemView.findViewById<TextView>(R.id.tv_shop_desc).setVisibility(View.GONE)
                }else
                {
                    itemView.findViewById<TextView>(R.id.tv_shop_desc).setText(bean.shopDesc)
                    itemView.findViewById<TextView>(R.id.tv_shop_desc).setVisibility(View.VISIBLE)
                }
                val mallName = bean.mallName
                val distance = bean.distance
                // The mall name and distance are joined by four spaces with a "km" suffix, so mall
                // "A" with distance 1.2 renders as "A    1.2km".
                itemView.findViewById<TextView>(R.id.tv_shop_distacne).setText(mallName + "    " + distance + "km")
                val labelVOList = bean.labelVOList
                // Only a non-empty label list shows the label container. showLabel then decides
                // which of the three label views to fill.
                if (labelVOList != null && labelVOList.size > 0) {
                    itemView.findViewById<LinearLayout>(R.id.layout_icon).visibility = View.VISIBLE
                    showLabel(labelVOList.size, itemView, labelVOList)
                } else {
                    itemView.findViewById<LinearLayout>(R.id.layout_icon).visibility = View.GONE
                }
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (onItemClick != null) {
                            // This runs at tap time, outside the bind's try block. A null uniqueId
                            // ignores the tap, a null shopName is passed as empty, and the position
                            // is the one captured at bind.
                            onItemClick!!.onClick(position, bean.uniqueId ?: return, bean.shopName ?: "")
                        }
                    }
                })
                val imgUrlList = bean.imgUrlList

                // A null or empty image list still goes through setupBanner, with an empty list,
                // so the banner drops images left over from a previous shop.
                if (imgUrlList != null && !imgUrlList.isEmpty()) {
                    setupBanner(itemView.findViewById<Banner<String, ImageAdapter?>>(R.id.shop_banner), imgUrlList)
                } else {
                    setupBanner(itemView.findViewById<Banner<String, ImageAdapter?>>(R.id.shop_banner), ArrayList<String>())
                 }
                // Tapping a banner image triggers the same callback as tapping the row, with the
                // same null handling. The tapped image's data and index are not forwarded.
                itemView.findViewById<Banner<String, ImageAdapter?>>(R.id.shop_banner).setOnBannerListener(object : OnBannerListener<String> {
                    override fun OnBannerClick(data: String?, index: Int) {
                        if(null == onItemClick) return
                        onItemClick!!.onClick(position, bean.uniqueId ?: return, bean.shopName ?: "")
                    }
                })

                // A non-empty labelText shows a tag in the style chosen by labelNum. Otherwise
                // both tag views are hidden so a reused row carries no stale tag.
                if (!TextUtils.isEmpty(bean.labelText)) {
                    val labelNum = bean.labelNum
                    val tvTagStyle1 = itemView.findViewById<TextView>(R.id.tv_label_style1)
                    val tvTagStyle2 = itemView.findViewById<SlantedTextView>(R.id.tv_label_style2)
                    showTag(labelNum, tvTagStyle1, tvTagStyle2, bean.labelText!!)
                }else
                {
                    itemView.findViewById<TextView>(R.id.tv_label_style1).setVisibility(View.GONE)
                    itemView.findViewById<SlantedTextView>(R.id.tv_label_style2).setVisibility(View.GONE)
                }
                itemView.findViewById<TextView>(R.id.tv_share_to_weixin).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Records the share click, using an empty id when uniqueId is null, before
                        // the dialog is built.
                        BuryPointUtils.trackClick(mContext!!, "分享页/导购分享", "9144", bean.uniqueId ?: "", "导购店铺分享", bean!!.shopName.toString(),"")
                        // The dialog is created fresh on each tap. The flag, builder() and the
                        // listener are all set before show() displays it.
                        val shareDialog = PosterShareDialog(mContext!!)
                        shareDialog.isNewShare = true
                        shareDialog.builder()
                        shareDialog.shareListener = object : PosterShareDialog.OnShareListener {
                            override fun onShareWeiXin() {
                                // The page URL, the title built from the user name and shop name,
                                // the fixed description, the first shop image and the mini-program
                                // path are all passed to shareMiniProgramByUrl. After that call,
                                // SharePoint.shareP is invoked.
                                val realUrl = SkipToVrWebUtil.getVrUrl(bean!!.uniqueId ?: "", "", "")
                                var userName = BaseManager.userName
                                userName = userName + "邀请您3D实景逛" + bean!!.shopName.toString()
                                val userUid = BaseManager.userUId
                                var login1 = ""
                                // A userUId of -1 adds no user parameters. Otherwise sid and tid
                                // both carry the user id. For uniqueId "s1" and uid 42, the path
                                // is "/pages/vr_view/main?shopUniqueId=s1&sid=42&tid=42".
                                if (userUid != -1) {
                                    login1 = "&sid=" + BaseManager.userUId + "&tid=" + BaseManager.userUId
                                }
                                val path = "/pages/vr_view/main?shopUniqueId=" + bean!!.uniqueId + login1
                                var url = ""
                                val imgUrlList = bean!!.imgUrlList
                                // The share image is the shop's first image URL. It stays an empty
                                // string when the shop has no images.
                                if (imgUrlList != null && imgUrlList.size > 0) {
                                    url = imgUrlList!![0].toString()
                                }
                                WXUtils(mContext!!).shareMiniProgramByUrl(
                                    mContext!!,
                                    realUrl,
                                    userName,
                                    "3D实景展示，手机逛遍家居卖场！",
                                    url,
                                    path)
                                SharePoint.shareP(bean!!.uniqueId, null, true)
                            }

                            override fun onShareIM() {
                                // The chat screen receives the shop id and a cover image URL built
                                // as base URL + "/cover/" + uniqueId + "/cover.jpg". The cast
                                // below requires the adapter's context to be an Activity, and this
                                // listener runs outside the bind's try block.
                                val intent = Intent(mContext, RongMessageActivity::class.java)
                                intent.putExtra("shopUniqueId", bean!!.uniqueId)
                                intent.putExtra(
                                    "imgPath",
                                    BusinessConstant.ConfigUrl.BASE_NEW_IMG_URL + "/cover/" + bean!!.uniqueId + "/cover.jpg")
                                (mContext as Activity).startActivity(intent)
                            }

                            // The poster screen receives the shop id, or an empty string when it
                            // is null.
                            override fun onShareMake() {
                                PosterActivity.startActivityForShop(mContext!!,
                                    bean!!.uniqueId ?: "")
                            }
                        }
                        shareDialog.show()
                    }
                })
            } catch (e: Exception) {
                MyLogger.logError(e.message.toString())
            }
        }

    }


    /**
     * Gets the bound position, a non-null uniqueId and a shopName that may be empty. The taps that
     * feed it drop the call when uniqueId is null.
     */
    interface OnItemClick {
        fun onClick(position: Int, uniqueId: String, shopName: String)
    }

    // 展示导购信息标签
    private fun showLabel(size: Int, itemView: View, list: MutableList<VRLabel>) {
        // The size argument selects how many of the three label views are shown and filled, in
        // list order. Callers pass list.size, so indices 0 to size-1 exist. Any size outside 1 to
        // 3 hides all three views.
        when (size) {
            1 -> {
                itemView.findViewById<TextView>(R.id.tv_label1).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label2).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label3).visibility = View.GONE
                // Each shown label gets its name through TextHandleUtils.abbreviate5 and its
                // colour and background through showTextColor.
                itemView.findViewById<TextView>(R.id.tv_label1).text =
                    TextHandleUtils.abbreviate5(list[0].labelName)
                showTextColor(list[0].labelColor, itemView.findViewById(R.id.tv_label1))
            }
            2 -> {
                itemView.findViewById<TextView>(R.id.tv_label1).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label2).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label3).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label1).text =
                    TextHandleUtils.abbreviate5(list[0].labelName)
                itemView.findViewById<TextView>(R.id.tv_label2).text =
                    TextHandleUtils.abbreviate5(list[1].labelName)
                showTextColor(list[0].labelColor, itemView.findViewById(R.id.tv_label1))
                showTextColor(list[1].labelColor, itemView.findViewById(R.id.tv_label2))
            }
            3 -> {
                itemView.findViewById<TextView>(R.id.tv_label1).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label2).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label3).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label1).text =
                    TextHandleUtils.abbreviate5(list[0].labelName)
                itemView.findViewById<TextView>(R.id.tv_label2).text =
                    TextHandleUtils.abbreviate5(list[1].labelName)
                itemView.findViewById<TextView>(R.id.tv_label3).text =
                    TextHandleUtils.abbreviate5(list[2].labelName)

                showTextColor(list[0].labelColor, itemView.findViewById(R.id.tv_label1))
                showTextColor(list[1].labelColor, itemView.findViewById(R.id.tv_label2))
                showTextColor(list[2].labelColor, itemView.findViewById(R.id.tv_label3))
            }
            else -> {
                itemView.findViewById<TextView>(R.id.tv_label1).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label2).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label3).visibility = View.GONE
            }
        }
    }

    /***
     * 展示 Tag标签
     */

    private fun showTag(labelNum: Int, tvTagStyle1: TextView?, tvTagStyle2: SlantedTextView?, text: String?) {
        // labelNum 1 is a rectangle with white text, 2 is a black background with yellow text, and
        // 3 uses the slanted view. Any other value hides both tag views.
        when (labelNum) {
            // Styles 1 and 2 share the tv_label_style1 view and differ only in background drawable
            // and text colour. Both hide the slanted view.
            1 -> {
                tvTagStyle1!!.setBackgroundResource(R.drawable.business_tag_rectangle)
                tvTagStyle1.visibility = View.VISIBLE
                tvTagStyle2!!.visibility = View.GONE
                tvTagStyle1.text = text
                tvTagStyle1.setTextColor(mContext?.getResources()!!.getColor(R.color.business_color_white))
            }
            2 -> {
                tvTagStyle1!!.setBackgroundResource(R.drawable.business_tag_black) //黑底黄色文字
                tvTagStyle1.visibility = View.VISIBLE
                tvTagStyle2!!.visibility = View.GONE
                tvTagStyle1.text = text
                tvTagStyle1.setTextColor(mContext?.getResources()!!.getColor(R.color.business_color_FFEBBA))
            }
            3 -> {
                tvTagStyle1!!.visibility = View.GONE
                tvTagStyle2!!.visibility = View.VISIBLE
                // The text is handed to the slanted view once here, then again at the end with the
                // value adjusted by length.
                tvTagStyle2.a(text)
                var text = text
                // The caller passes a non-null labelText, so the !! holds. Lengths 1, 2 and 3 give
                // square sizes of 36, 48 and 56 dp. Length 4 or more gives 64 dp, and the f
                // argument is 26 dp for length 1 and 35 dp otherwise.
                when (text!!.length) {
                    0 -> text = ""
                    1 -> {
                        // Each size case replaces the view's layout params with a new square
                        // RelativeLayout.LayoutParams converted from dp through ScreenUtil.
                        tvTagStyle2.layoutParams = RelativeLayout.LayoutParams(
                            ScreenUtil.dp2px(mContext!!, 36f),
                            ScreenUtil.dp2px(mContext!!, 36f))
                        tvTagStyle2.f(ScreenUtil.dp2px(mContext!!, 26f))
                    }
                    2 -> {
                        tvTagStyle2.layoutParams = RelativeLayout.LayoutParams(
                            ScreenUtil.dp2px(mContext!!, 48f),
                            ScreenUtil.dp2px(mContext!!, 48f))
                        tvTagStyle2.f(ScreenUtil.dp2px(mContext!!, 35f))
                    }
                    3 -> {
                        tvTagStyle2.layoutParams = RelativeLayout.LayoutParams(
                            ScreenUtil.dp2px(mContext!!, 56f),
                            ScreenUtil.dp2px(mContext!!, 56f))
                        tvTagStyle2.f(ScreenUtil.dp2px(mContext!!, 35f))
                    }
                    else -> {
                        // Longer text is cut to its first four characters, so "ABCDEF" is shown as
                        // "ABCD" in the 64 dp square. Text of exactly four characters is kept
                        // whole.
                        if (text.length > 4) {
                            text = text.substring(0, 4) //屏幕上只显示4个字符
                        }
                        tvTagStyle2.layoutParams = RelativeLayout.LayoutParams(
                            ScreenUtil.dp2px(mContext!!, 64f),
                            ScreenUtil.dp2px(mContext!!, 64f))
                        tvTagStyle2.f(ScreenUtil.dp2px(mContext!!, 35f))
                    }
                }
                tvTagStyle2.a(text)
            }
            else -> {
                // Safe calls are used here, so an unknown style with a missing view hides whatever
                // is present instead of throwing.
                tvTagStyle1?.visibility = View.GONE
                tvTagStyle2?.visibility = View.GONE
            }
        }
    }

    /**
     *  type 2 ：标签蓝色文字；type 3 ：标签黄色文字；其他 ：标签红色文字
     *  @param type 标签类型 @param tvLable 标签视图
     */
    private fun showTextColor(type: Int?, tvLable: TextView?) {
        // A null or unknown type falls through to the last branch, so labels without a colour type
        // get the red text and the label3 background.
        if (2 == type) {
            tvLable!!.setTextColor(mContext?.getResources()!!.getColor(R.color.business_color_879BB2)) //蓝色文字
            tvLable.setBackgroundResource(R.drawable.business_shape_label2_bg)
        } else if (3 == type) {
            tvLable!!.setTextColor(mContext?.getResources()!!.getColor(R.color.business_color_C0A570)) //黄色文字
            tvLable.setBackgroundResource(R.drawable.business_shape_label1_bg)
        } else {
            tvLable!!.setTextColor(mContext?.getResources()!!.getColor(R.color.business_color_FF5F47)) //红色文字
            tvLable.setBackgroundResource(R.drawable.business_shape_label3_bg)
        }
    }

}
