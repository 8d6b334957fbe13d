/*
 * Shows three poster layouts in a pager and lets the user pick which details appear on them, then
 * share or save the poster on the current page. The host PosterActivity's type decides the mode: 0
 * uses the three shop pages, any other value uses the three goods pages. initView builds the
 * pager, a three-bar page indicator and a grid of label check boxes; each toggle goes to all three
 * pages, so they stay in step. setShopData or setGoodsData fills the pages and gives the share
 * dialog its link. cIndex tracks the selected page, so the share and save buttons act on the page
 * the user is viewing.
 */
package com.ralbetra.park.business.ui.poster

import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.GoodsInfoBean
import com.ralbetra.park.business.data.bean.ShopInfoBean
import com.ralbetra.park.business.frame.BaseLazyLoadFragment
import com.ralbetra.park.business.ui.adapter.VPFragmentAdapter
import com.ralbetra.park.business.utils.BitmapUtils
import com.ralbetra.park.business.utils.SharePoint
import com.ralbetra.park.business.utils.SkipToVrWebUtil
import com.ralbetra.park.business.widget.PosterShareDialog
import com.ralbetra.park.foundation.util.ScreenUtil

/**
 * 普通海报版本
 */
class PosterSingleFragment : BaseLazyLoadFragment<PosterPresenter>(), PosterContract.IPosterView {

    /**
     * Shop-mode labels for the eight grid cells. Empty entries become blank cells that fill out
     * the second row. doShopClick matches a clicked label against these entries by index, so
     * reordering them changes which poster setter a box drives.
     */
    private val shopBtnList = arrayOf("我的姓名","我的电话","我的头像","店铺电话","扫码享优惠","","","")
    /**
     * Goods-mode labels, matched by index in doGoodsClick. Index 1 is the price box that is kept
     * in goodsPriceCB.
     */
    private val goodsBtnList = arrayOf("店铺分类","商品价格","商品简介","我的姓名","我的头像","","","")

    private lateinit var mView: View
    /**
     * Index of the selected pager page, 0 to 2. It starts at 0 to match the first page and is read
     * by the share and download handlers.
     */
    private var cIndex: Int = 0
    /**
     * Last shop data received. It stays null until setShopData runs, and the share handlers then
     * pass null ids through safe calls.
     */
    private var shopData: ShopInfoBean? = null
    private var goodsData: GoodsInfoBean? = null
    /**
     * Built in initView. setShopData or setGoodsData gives it a link, and each share click gives
     * it a fresh image.
     */
    private var dialogShare: PosterShareDialog? = null

    /**
     * The shop-mode pages are created only when the activity type is 0. In goods mode they stay
     * uninitialized, so any shop-only path that touches them throws.
     */
    private lateinit var posterType1: PosterSingleTypeFragment
    private lateinit var posterType2: PosterSingleTypeFragment
    private lateinit var posterType3: PosterSingleTypeFragment
    /**
     * The goods-mode pages are created only when the activity type is not 0.
     */
    private lateinit var posterTypeGoods1: PosterSingleTypeGoodsFragment
    private lateinit var posterTypeGoods2: PosterSingleTypeGoodsFragment
    private lateinit var posterTypeGoods3: PosterSingleTypeGoodsFragment

    /**
     * The goods price check box. It stays null in shop mode. Setting isChecked in code runs only
     * the checked-change listener, which updates the label; the click listener that forwards to
     * the pages does not run.
     */
    var goodsPriceCB: CheckBox? = null

    override fun getLayoutId(): Int {
        return R.layout.business_fragment_poster_single
    }

    override fun registerPresenter(): Class<PosterPresenter> {
        return PosterPresenter::class.java
    }

    override fun initView(view: View) {
        super.initView(view)
        mView = view
        val vpFragmentAdapter = VPFragmentAdapter(childFragmentManager)

        // Pages are added in order, so pager index 0 maps to the instance created with 1, index 1
        // to 2, and index 2 to 3. The handlers' when branches rely on this mapping.
        if ((activity as PosterActivity).type == 0) {
            posterType1 = PosterSingleTypeFragment.newInstance(1)
            posterType2 = PosterSingleTypeFragment.newInstance(2)
            posterType3 = PosterSingleTypeFragment.newInstance(3)
            vpFragmentAdapter.addFragment(posterType1, "")
            vpFragmentAdapter.addFragment(posterType2, "")
            vpFragmentAdapter.addFragment(posterType3, "")
        } else {
            posterTypeGoods1 = PosterSingleTypeGoodsFragment.newInstance(1)
            posterTypeGoods2 = PosterSingleTypeGoodsFragment.newInstance(2)
            posterTypeGoods3 = PosterSingleTypeGoodsFragment.newInstance(3)
            vpFragmentAdapter.addFragment(posterTypeGoods1, "")
            vpFragmentAdapter.addFragment(posterTypeGoods2, "")
            vpFragmentAdapter.addFragment(posterTypeGoods3, "")
        }

        view.findViewById<ViewPager>(R.id.callingCardVP).adapter = vpFragmentAdapter
        // With three pages, a limit of 3 keeps every page's view alive. That lets toggles and data
        // reach pages that are off screen, and lets the selected page be rendered.
        view.findViewById<ViewPager>(R.id.callingCardVP).offscreenPageLimit = 3
        view.findViewById<ViewPager>(R.id.callingCardVP).addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }
            // Records the page and recolours the indicator bars: the selected bar turns blue and
            // the others grey. For example, swiping to the last page sets cIndex to 2 and
            // highlights the third bar.
            override fun onPageSelected(position: Int) {
                cIndex = position
                for (i in 0 until view.findViewById<LinearLayout>(R.id.callingCardIndexLL).childCount) {
                    val child = view.findViewById<LinearLayout>(R.id.callingCardIndexLL).getChildAt(i)
                    if (i == position) {
                        child.setBackgroundColor(Color.parseColor("#355EE0"))
                    } else {
                        child.setBackgroundColor(Color.parseColor("#CCCCCC"))
                    }
                }
            }
        })
        // Bar 0 starts blue, which matches the initial cIndex of 0.
        initIndexView()
        initCheckBox()

        // activity!! throws if the fragment is detached. Here it runs during view setup, while the
        // fragment is attached.
        dialogShare = PosterShareDialog(getActivity()!!).builder()

        // Calls SharePoint.shareP with the shop id, plus the goods id in goods mode, then renders
        // the selected page to a bitmap for the dialog and shows it. A cIndex outside 0 to 2 sets
        // no new image, so the dialog keeps any earlier one.
        view.findViewById<TextView>(R.id.callingCardShareTV).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {

                if ((activity as PosterActivity).type == 0) {
                    SharePoint.shareP(shopData?.modelInfo?.shopUniqueId,null,true)

                    when(cIndex) {
                        0 -> dialogShare?.setImg(BitmapUtils.loadBitmapFromView(posterType1.getPrintView()))
                        1 -> dialogShare?.setImg(BitmapUtils.loadBitmapFromView(posterType2.getPrintView()))
                        2 -> dialogShare?.setImg(BitmapUtils.loadBitmapFromView(posterType3.getPrintView()))
                    }
                } else {
                    SharePoint.shareP(goodsData?.tagInfo?.shopUniqueId,goodsData?.tagInfo?.id,true)

                    when(cIndex) {
                        0 -> dialogShare?.setImg(BitmapUtils.loadBitmapFromView(posterTypeGoods1.getPrintView()))
                        1 -> dialogShare?.setImg(BitmapUtils.loadBitmapFromView(posterTypeGoods2.getPrintView()))
                        2 -> dialogShare?.setImg(BitmapUtils.loadBitmapFromView(posterTypeGoods3.getPrintView()))
                    }
                }
                dialogShare?.show()
            }
        })

        // Runs the same steps as the share button above: the shareP call, a bitmap of the selected
        // page, then the dialog.
        view.findViewById<TextView>(R.id.share_wei_xin_tv).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {

                if ((activity as PosterActivity).type == 0) {
                    SharePoint.shareP(shopData?.modelInfo?.shopUniqueId,null,true)

                    when(cIndex) {
                        0 -> dialogShare?.setImg(BitmapUtils.loadBitmapFromView(posterType1.getPrintView()))
                        1 -> dialogShare?.setImg(BitmapUtils.loadBitmapFromView(posterType2.getPrintView()))
                        2 -> dialogShare?.setImg(BitmapUtils.loadBitmapFromView(posterType3.getPrintView()))
                    }
                } else {
                    SharePoint.shareP(goodsData?.tagInfo?.shopUniqueId,goodsData?.tagInfo?.id,true)

                    when(cIndex) {
                        0 -> dialogShare?.setImg(BitmapUtils.loadBitmapFromView(posterTypeGoods1.getPrintView()))
                        1 -> dialogShare?.setImg(BitmapUtils.loadBitmapFromView(posterTypeGoods2.getPrintView()))
                        2 -> dialogShare?.setImg(BitmapUtils.loadBitmapFromView(posterTypeGoods3.getPrintView()))
                    }
                }
                dialogShare?.show()
            }
        })

        // Passes the selected page's print view to PosterActivity.saveImage. The dialog is not
        // used here.
        view.findViewById<TextView>(R.id.share_download_img_tv).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                if ((activity as PosterActivity).type == 0) {
                    when(cIndex) {
                        0 -> (activity as PosterActivity).saveImage(posterType1.getPrintView())
                        1 -> (activity as PosterActivity).saveImage(posterType2.getPrintView())
                        2 -> (activity as PosterActivity).saveImage(posterType3.getPrintView())
                    }
                } else {
                    when(cIndex) {
                        0 -> (activity as PosterActivity).saveImage(posterTypeGoods1.getPrintView())
                        1 -> (activity as PosterActivity).saveImage(posterTypeGoods2.getPrintView())
                        2 -> (activity as PosterActivity).saveImage(posterTypeGoods3.getPrintView())
                    }
                }
            }
        })

    }

    /**
     * Hides the dialog if it is still showing when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (dialogShare != null && dialogShare!!.isShowing()) {
            dialogShare?.hide()
        }
    }

    /**
     * Clears the container and then adds three 12dp by 3dp bars, each with a 5dp right margin, so
     * repeated calls do not pile up bars. The count of three must equal the page count, because
     * onPageSelected recolours every child by index.
     */
    private fun initIndexView() {
        // 判断当前布局中的子view
        if (mView.findViewById<LinearLayout>(R.id.callingCardIndexLL).childCount > 0) {
            // 1、移除布局内所有的子view
            mView.findViewById<LinearLayout>(R.id.callingCardIndexLL).removeAllViews()
        }
        // 二：3个小圆点
        for (i in 0..2) {
            val tv = TextView(getActivity())
            val lp = LinearLayout.LayoutParams(
                ScreenUtil.dp2px(
                    getActivity()!!,
                    12f
                ), ScreenUtil.dp2px(getActivity()!!, 3f)
            )
            lp.setMargins(0, 0, ScreenUtil.dp2px(getActivity()!!, 5f), 0)
            tv.layoutParams = lp
            if (i == 0) {
                tv.setBackgroundColor(Color.parseColor("#355EE0"))
            } else {
                tv.setBackgroundColor(Color.parseColor("#CCCCCC"))
            }


            mView.findViewById<LinearLayout>(R.id.callingCardIndexLL).addView(tv)
        }
    }

    /**
     * Builds two horizontal rows of 78dp by 40dp cells. Labels 0 to 3 go in the first row and 4 to
     * 7 in the second, with wW-wide spacers between cells. The container is cleared first, so
     * calling this again rebuilds the grid without duplicating it.
     */
    private fun initCheckBox() {
        // 判断当前布局中的子view
        if (mView.findViewById<LinearLayout>(R.id.callingCardCheck1LL).childCount > 0) {
            // 1、移除布局内所有的子view
            mView.findViewById<LinearLayout>(R.id.callingCardCheck1LL).removeAllViews()
        }
        val hLL1 = LinearLayout(activity)
        val hLL1Params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        hLL1.layoutParams = hLL1Params
        hLL1.orientation = LinearLayout.HORIZONTAL
        mView.findViewById<LinearLayout>(R.id.callingCardCheck1LL).addView(hLL1)

        val hLL2 = LinearLayout(activity)
        val hLL2Params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        hLL2.layoutParams = hLL2Params
        hLL2.orientation = LinearLayout.HORIZONTAL
        mView.findViewById<LinearLayout>(R.id.callingCardCheck1LL).addView(hLL2)

        val dataList = if ((activity as PosterActivity).type == 0) shopBtnList else goodsBtnList
        // Spacer width uses integer division. For example, a 1080px screen at density 3 gives
        // (1080 - 1026) / 3 = 18px per spacer.
        val wW = (ScreenUtil.getScreenWidth(activity!!) - ScreenUtil.dp2px(activity!!,342f)) / 3
        for (i in dataList.indices) {
            var view: View
            val label = dataList[i]
                val lp = LinearLayout.LayoutParams(
                    ScreenUtil.dp2px(
                        activity!!,
                        78f
                    ), ScreenUtil.dp2px(
                        activity!!,
                        40f
                    )
                )
                // An empty label gets a plain View of the same size. It keeps the grid spacing but
                // has no listener, so it never reaches the click handlers.
                if (!TextUtils.isEmpty(label)) {
                view = LayoutInflater.from(activity).inflate(R.layout.business_layout_poster_single_btn_item, null)
                view.layoutParams = lp

                view.findViewById<CheckBox>(R.id.posterLabelNameCB).text = label
                if ((activity as PosterActivity).type == 0) {
                    // The first two boxes start checked, and the rest start unchecked with a "+"
                    // prefix. isChecked is set before the listeners are attached, so no listener
                    // fires during setup.
                    if (i == 0 || i == 1) {
                        view.findViewById<CheckBox>(R.id.posterLabelNameCB).isChecked = true
                    } else {
                        view.findViewById<CheckBox>(R.id.posterLabelNameCB).text = "+$label"
                    }
                } else {
                    if (i == 0 || i == 1) {
                        view.findViewById<CheckBox>(R.id.posterLabelNameCB).isChecked = true

                        if (i == 1) {
                            goodsPriceCB = view.findViewById<CheckBox>(R.id.posterLabelNameCB)
                        }
                    } else {
                        view.findViewById<CheckBox>(R.id.posterLabelNameCB).text = "+$label"
                    }
                }
                // A CheckBox toggles before its click listener runs, so isChecked here is the new
                // state. The raw label is passed, not the displayed "+" text, so the index match
                // in the handlers still works.
                view.findViewById<CheckBox>(R.id.posterLabelNameCB).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        if ((activity as PosterActivity).type == 0) {
                            doShopClick(label,view.findViewById<CheckBox>(R.id.posterLabelNameCB).isChecked,
                                view.findViewById(R.id.posterLabelNameCB))
                        } else {
                            doGoodsClick(label,view.findViewById<CheckBox>(R.id.posterLabelNameCB).isChecked,
                                view.findViewById(R.id.posterLabelNameCB))
                        }
                    }
                })
                // Keeps the prefix convention: a checked box shows the bare label, and an
                // unchecked box shows "+label".
                view.findViewById<CheckBox>(R.id.posterLabelNameCB).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
                    override fun onCheckedChanged(
                        buttonView: CompoundButton?,
                        isChecked: Boolean
                    ) {
                        if (isChecked) {
                            view.findViewById<CheckBox>(R.id.posterLabelNameCB).text = label
                        } else {
                            view.findViewById<CheckBox>(R.id.posterLabelNameCB).text = "+$label"
                        }
                    }
                })
            } else {
                view = View(activity)
                view.layoutParams = lp
            }
            //添加到布局中
            if (i < 4) {
                hLL1.addView(view)
                if (i != 3) {
                    val vw = View(activity)
                    val vwLp = LinearLayout.LayoutParams(wW,1)
                    vw.layoutParams = vwLp
                    hLL1.addView(vw)
                }
            } else {
                hLL2.addView(view)
                if (i != dataList.size - 1) {
                    val vw = View(activity)
                    val vwLp = LinearLayout.LayoutParams(wW,1)
                    vw.layoutParams = vwLp
                    hLL2.addView(vw)
                }
            }

        }
    }

    /**
     * Finds the clicked label in shopBtnList and applies the same state to all three shop pages.
     * The name, personal phone and shop phone setters also receive the box, while the avatar and
     * discount setters take only the flag. A label that matches no entry does nothing.
     */
    private fun doShopClick(type: String, check: Boolean, box: CheckBox) {
        if (type == shopBtnList[0]) {
            posterType1.setMyNameV(check,box)
            posterType2.setMyNameV(check,box)
            posterType3.setMyNameV(check,box)
        } else if (type == shopBtnList[1]) {
            posterType1.setMyPhoneV(check,box)
            posterType2.setMyPhoneV(check,box)
            posterType3.setMyPhoneV(check,box)
        } else if (type == shopBtnList[2]) {
            posterType1.setMyHeardV(check)
            posterType2.setMyHeardV(check)
            posterType3.setMyHeardV(check)
        } else if (type == shopBtnList[3]) {
            posterType1.setShopPhoneV(check,box)
            posterType2.setShopPhoneV(check,box)
            posterType3.setShopPhoneV(check,box)
        } else if (type == shopBtnList[4]) {
            posterType1.setDiscountV(check)
            posterType2.setDiscountV(check)
            posterType3.setDiscountV(check)
        }
    }

    /**
     * Does the same as doShopClick for goods mode, with goodsBtnList and the three goods pages.
     * Only the avatar setter takes just the flag.
     */
    private fun doGoodsClick(type: String, check: Boolean, box: CheckBox) {
        if (type == goodsBtnList[0]) {

            posterTypeGoods1.setShopTypeV(check,box)
            posterTypeGoods2.setShopTypeV(check,box)
            posterTypeGoods3.setShopTypeV(check,box)
        } else if (type == goodsBtnList[1]) {

            posterTypeGoods1.setGoodsMoneyV(check,box)
            posterTypeGoods2.setGoodsMoneyV(check,box)
            posterTypeGoods3.setGoodsMoneyV(check,box)
        } else if (type == goodsBtnList[2]) {

            posterTypeGoods1.setGoodsDetailsV(check,box)
            posterTypeGoods2.setGoodsDetailsV(check,box)
            posterTypeGoods3.setGoodsDetailsV(check,box)
        } else if (type == goodsBtnList[3]) {
            posterTypeGoods1.setMyNameV(check,box)
            posterTypeGoods2.setMyNameV(check,box)
            posterTypeGoods3.setMyNameV(check,box)
        } else if (type == goodsBtnList[4]) {

            posterTypeGoods1.setMyHeardV(check)
            posterTypeGoods2.setMyHeardV(check)
            posterTypeGoods3.setMyHeardV(check)
        }
    }

    /**
     * Stores the data, fills the three shop pages and retitles the share button. The link is built
     * from the shop id, using an empty string when it is null. view!! requires the fragment's view
     * to exist when this is called.
     */
    override fun setShopData(data: ShopInfoBean) {
        shopData = data

        posterType1.setData(data)
        posterType2.setData(data)
        posterType3.setData(data)

        val vrUrl = SkipToVrWebUtil.getVrUrl(data.modelInfo?.shopUniqueId ?: "", "", "")
        dialogShare?.setUrl(vrUrl)

        val tvShare = view!!.findViewById<TextView>(R.id.callingCardShareTV)
        tvShare.text = "分享店铺海报"
    }

    override fun setGoodsData(data: GoodsInfoBean) {
        goodsData = data

        posterTypeGoods1.setData(data)
        posterTypeGoods2.setData(data)
        posterTypeGoods3.setData(data)

        // String interpolation turns a null goods id into the text "null" in the link.
        val vrUrl = SkipToVrWebUtil.getVrUrl(data.tagInfo?.shopUniqueId ?: "", "${data.tagInfo?.id}", "")
        dialogShare?.setUrl(vrUrl)

        val tvShare = view!!.findViewById<TextView>(R.id.callingCardShareTV)
        tvShare.text = "分享商品海报"

        // TextUtils.isEmpty treats null as empty. The price box is unchecked only when both the
        // discount price and the regular price are missing or empty.
        if (TextUtils.isEmpty(data.tagInfo?.goodsInfo?.goodsDiscountPrice)
            && TextUtils.isEmpty(data.tagInfo?.goodsInfo?.goodsPrice ?: null)) {
            goodsPriceCB?.isChecked = false
        }
    }
    /**
     * Left empty; the poster data arrives through setShopData and setGoodsData.
     */
    override fun loadData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Left empty; an error message passed here is not shown.
     */
    override fun showErrorView(msg: String?) {
    }
}
