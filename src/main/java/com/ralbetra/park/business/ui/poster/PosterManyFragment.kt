/*
 * Builds a poster screen: a two-page ViewPager holding two poster layouts, a bar-style page
 * indicator, and a horizontal picker of thumbnail images. setShopData or setGoodsData fills
 * imgUrls, passes the bean to both poster pages, sets the share URL on the dialog and rebuilds the
 * picker. Each picker click updates imgUrlsSelect, which is then pushed to both poster pages. The
 * share buttons turn the visible page's print view into a bitmap for PosterShareDialog, and the
 * download button hands that view to PosterActivity. initView must run before either data setter,
 * because the setters use the lateinit pages and mView.
 */
package com.ralbetra.park.business.ui.poster

import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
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
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.publicview.utils.GlideImageLoader

/**
 * 海报模块的Fragment
 */
class PosterManyFragment : BaseLazyLoadFragment<PosterPresenter>(), PosterContract.IPosterView {

    override fun getLayoutId(): Int = R.layout.business_fragment_poster_many

    override fun registerPresenter(): Class<PosterPresenter> {
        return PosterPresenter::class.java
    }

    /**
     * Candidate picker URLs, cleared and refilled by each data setter; the picker shows one
     * thumbnail per entry, in this order.
     */
    private val imgUrls = ArrayList<String>()
    /**
     * Selected URLs in click order, so position k holds the image whose badge reads k+1; this same
     * list instance is handed to both poster pages.
     */
    private val imgUrlsSelect = ArrayList<String>()

    private var shopData: ShopInfoBean? = null
    private var goodsData: GoodsInfoBean? = null
    private lateinit var mView: View

    /**
     * Only 0 and 1 pick a poster page to capture; any other value skips capture.
     */
    private var cIndex = 0 //点击的那一项

    /**
     * Created in initView; calling setShopData or setGoodsData before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var posterManyType1: PosterManyTypeFragment
    private lateinit var posterManyType2: PosterManyType2Fragment
    /**
     * Built once in initView and reused, so each share only swaps its image and its URL.
     */
    private var dialogShare: PosterShareDialog? = null

    override fun initView(view: View) {
        super.initView(view)
        mView = view
        posterManyType1 = PosterManyTypeFragment()
        posterManyType2 = PosterManyType2Fragment()
        val manyTypeAdapter = VPFragmentAdapter(childFragmentManager)
        manyTypeAdapter.addFragment(posterManyType1, "")
        manyTypeAdapter.addFragment(posterManyType2, "")
        view.findViewById<ViewPager>(R.id.callingCardVP).adapter = manyTypeAdapter
        // With a limit of 3 and only two pages, neither page is torn down, so getPrintView on
        // either page still has a view to capture.
        view.findViewById<ViewPager>(R.id.callingCardVP).offscreenPageLimit = 3
        val onPageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            // Recolors the indicator bars: the bar at the selected position turns blue and the
            // others grey. For example, position 1 makes bar 0 grey and bar 1 blue.
            override fun onPageSelected(position: Int) {
                cIndex = position
                for (i in 0 until view.findViewById<LinearLayout>(R.id.callingCardIndexLL).childCount) {
                    val view = view.findViewById<LinearLayout>(R.id.callingCardIndexLL).getChildAt(i)
                    if (i == position) {
                        view.setBackgroundColor(Color.parseColor("#355EE0"))
                    } else {
                        view.setBackgroundColor(Color.parseColor("#CCCCCC"))
                    }
                }
            }
        }
        view.findViewById<ViewPager>(R.id.callingCardVP).addOnPageChangeListener(onPageChangeListener)
        initIndexView()
        // Throws if the fragment is not attached to an activity at this point.
        dialogShare = PosterShareDialog(getActivity()!!).builder()

        // Records the share with the goods shop id and tag id when goods data is set, otherwise
        // with the shop id and a null second id. It then captures the current page and shows the
        // dialog; if cIndex is not 0 or 1, the dialog shows whatever image it last held.
        view.findViewById<TextView>(R.id.callingCardShareTV).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (goodsData != null) {
                    SharePoint.shareP(goodsData?.tagInfo?.shopUniqueId, goodsData?.tagInfo?.id, true)
                } else {
                    SharePoint.shareP(shopData?.modelInfo?.shopUniqueId, null, true)
                }

                when (cIndex) {
                    0 -> {
                        dialogShare?.setImg(BitmapUtils.loadBitmapFromView(posterManyType1.getPrintView()))
                    }
                    1 -> {
                        dialogShare?.setImg(BitmapUtils.loadBitmapFromView(posterManyType2.getPrintView()))
                    }
                }
                dialogShare?.show()
            }
        })
        // Runs the same sequence as the share button above: record the share, capture the current
        // page, show the dialog.
        view.findViewById<TextView>(R.id.share_wei_xin_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (goodsData != null) {
                    SharePoint.shareP(goodsData?.tagInfo?.shopUniqueId, goodsData?.tagInfo?.id, true)
                } else {
                    SharePoint.shareP(shopData?.modelInfo?.shopUniqueId, null, true)
                }

                when (cIndex) {
                    0 -> {
                        dialogShare?.setImg(BitmapUtils.loadBitmapFromView(posterManyType1.getPrintView()))
                    }
                    1 -> {
                        dialogShare?.setImg(BitmapUtils.loadBitmapFromView(posterManyType2.getPrintView()))
                    }
                }

                dialogShare?.show()
            }
        })

        // Casts the host to PosterActivity, so hosting this fragment in another activity throws
        // ClassCastException on click.
        view.findViewById<TextView>(R.id.share_download_img_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                when (cIndex) {
                    0 -> {
                        (activity as PosterActivity).saveImage(posterManyType1.getPrintView())
                    }
                    1 -> {
                        (activity as PosterActivity).saveImage(posterManyType2.getPrintView())
                    }
                }
            }
        })
    }

    /**
     * Hides the dialog only when it is currently showing; the null check guards the case where
     * initView never ran.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (dialogShare != null && dialogShare!!.isShowing()) {
            dialogShare?.hide()
        }
    }

    /**
     * 初始化轮播的index
     */
    private fun initIndexView() {
        // Rebuilds the indicator from scratch: two bars, each 12dp by 3dp with a 5dp right margin,
        // with the first bar blue to match initial page 0. The count of two is fixed to match the
        // two adapter pages.
        val llP = mView.findViewById<LinearLayout>(R.id.callingCardIndexLL)
        if (llP.childCount > 0) {
            mView.findViewById<LinearLayout>(R.id.callingCardIndexLL).removeAllViews()
        }
        for (i in 0..1) {
            val tv = TextView(getActivity())
            val `val` = ScreenUtil.dp2px(getActivity()!!, 12f)
            val valHeight = ScreenUtil.dp2px(getActivity()!!, 3f)
            val lp = LinearLayout.LayoutParams(`val`, valHeight)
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
     * Holds both the number of selected thumbnails and the next badge number to assign. It stays
     * between 1 and 6 whenever imgUrls is not empty.
     */
    private var selectNum = 0 //选中的张数
    /**
     * 初始化选择项
     */
    private fun initSelectView() {
        val llP = mView.findViewById<LinearLayout>(R.id.posterHorLL)
        if (llP.childCount > 0) {
            mView.findViewById<LinearLayout>(R.id.posterHorLL).removeAllViews()
        }
        // Resets the selection so that a second data setter call starts over with only the first
        // image selected.
        selectNum = 0
        imgUrlsSelect.clear()
        for (i in 0 until imgUrls.size) {
            val photoM = imgUrls[i]
            val item = LayoutInflater.from(activity).inflate(R.layout.business_layout_poster_img_item, null)
            val mActivity = activity!!
            val `val` = ScreenUtil.dp2px(mActivity, 72f)
            val valHeight = ScreenUtil.dp2px(mActivity, 72f)
            val lp = LinearLayout.LayoutParams(`val`, valHeight)
            // The first thumbnail is preselected with badge 1. With a single image this branch
            // wins over the last-item branch, so that image gets a 10dp right margin rather than
            // 15dp.
            if (i == 0) {
                val leftVal = ScreenUtil.dp2px(mActivity, 15f)
                lp.setMargins(leftVal, 0, ScreenUtil.dp2px(mActivity, 10f), 0)
                item.findViewById<RelativeLayout>(R.id.posterItemCheckRL).setBackgroundResource(R.drawable.business_shape_poster_item_bg)
                item.findViewById<ImageView>(R.id.posterItemIV).visibility = View.GONE
                item.findViewById<TextView>(R.id.posterItemTV).visibility = View.VISIBLE
                item.findViewById<TextView>(R.id.posterItemTV).text = (++selectNum).toString() + ""
                // The tag is the selected flag that the click handler tests; the badge text holds
                // the selection order.
                item.findViewById<RelativeLayout>(R.id.posterItemCheckRL).tag = true
                imgUrlsSelect.add(photoM)
            } else if (i == imgUrls.size - 1) {
                lp.setMargins(0, 0, ScreenUtil.dp2px(mActivity, 15f), 0)
            } else {
                lp.setMargins(0, 0, ScreenUtil.dp2px(mActivity, 10f), 0)
            }
            item.layoutParams = lp
            GlideImageLoader().loadCenterCrop(mActivity, photoM, item.findViewById<ImageView>(R.id.posterItemImgIv), R.mipmap.publicview_defult_app)
            item.findViewById<RelativeLayout>(R.id.posterItemCheckRL).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Deselecting is refused while exactly one item is selected, so the selection
                    // never becomes empty.
                    if (item.findViewById<RelativeLayout>(R.id.posterItemCheckRL).tag == true) {
                        if (selectNum != 1) {
                            item.findViewById<RelativeLayout>(R.id.posterItemCheckRL).setBackgroundColor(0)
                            item.findViewById<ImageView>(R.id.posterItemIV).visibility = View.VISIBLE
                            item.findViewById<TextView>(R.id.posterItemTV).visibility = View.GONE
                            item.findViewById<RelativeLayout>(R.id.posterItemCheckRL).tag = false
                            selectNum--
                            imgUrlsSelect.remove(photoM)

                            // 取消选中后，排在其后的序号依次减一
                            val value = Integer.parseInt(item.findViewById<TextView>(R.id.posterItemTV).text.toString())
                            // Renumbers the remaining items. The deselected badge keeps its old
                            // number while hidden, and every selected badge above it drops by one.
                            // For example, with badges 1, 2 and 3, deselecting 2 turns 3 into 2,
                            // keeping the numbers contiguous and aligned with imgUrlsSelect.
                            for (j in 0 until mView.findViewById<LinearLayout>(R.id.posterHorLL).childCount) {
                                val viewSub = (mView.findViewById<LinearLayout>(R.id.posterHorLL).getChildAt(j))
                                if (viewSub.findViewById<RelativeLayout>(R.id.posterItemCheckRL).tag == true) {
                                    val value2 = Integer.parseInt(viewSub.findViewById<TextView>(R.id.posterItemTV).text.toString())
                                    if (value2 > value) {
                                        viewSub.findViewById<TextView>(R.id.posterItemTV).text = (value2 - 1).toString() + ""
                                    }
                                }
                            }
                        }
                    } else {
                        // Caps the selection at six items. A new item gets badge selectNum+1 and
                        // is appended to the end of imgUrlsSelect, so the list order matches the
                        // badge numbers.
                        if (selectNum < 6) {
                            item.findViewById<RelativeLayout>(R.id.posterItemCheckRL).setBackgroundResource(R.drawable.business_shape_poster_item_bg)
                            item.findViewById<ImageView>(R.id.posterItemIV).visibility = View.GONE
                            item.findViewById<TextView>(R.id.posterItemTV).visibility = View.VISIBLE
                            item.findViewById<TextView>(R.id.posterItemTV).text = (++selectNum).toString() + ""
                            item.findViewById<RelativeLayout>(R.id.posterItemCheckRL).tag = true
                            imgUrlsSelect.add(photoM)
                        } else {
                            ToastUtil.showSuccessToast("最多只能选择6张", activity!!)
                        }
                    }
                    // Runs after every click, including a refused click, so both pages always
                    // receive the current selection.
                    posterManyType1.setManyImg(imgUrlsSelect)
                    posterManyType2.setManyImg(imgUrlsSelect)
                }
            })
            // Runs on every loop pass; after the loop, both pages hold a list that contains only
            // the first URL.
            posterManyType1.setManyImg(imgUrlsSelect)
            posterManyType2.setManyImg(imgUrlsSelect)
            mView.findViewById<LinearLayout>(R.id.posterHorLL).addView(item)
        }
    }

    override fun loadData() {

    }

    override fun showErrorView(msg: String?) {

    }

    /**
     * Null orientation entries or null URLs become empty strings, so each photo still gets a
     * picker slot. The share URL uses the shop unique id, or an empty string when it is missing.
     */
    override fun setShopData(data: ShopInfoBean) {
        shopData = data
        posterManyType1.setShopData(data)
        posterManyType2.setShopData(data)
        imgUrls.clear()
        val orientationList = data.orientationList
        if (orientationList != null) {
            for (photoM in orientationList) {
                imgUrls.add(photoM?.imgUrl ?: "")
            }
        }

        val vrUrlMany = SkipToVrWebUtil.getVrUrl(data.modelInfo?.shopUniqueId
                ?: "", "", "")
        dialogShare?.setUrl(vrUrlMany)

        // Rebuilds the picker before relabeling the share button. requireView throws if the
        // fragment's view does not exist yet.
        initSelectView()
        (requireView().findViewById<TextView>(R.id.callingCardShareTV)).text = "分享店铺海报"
    }

    /**
     * Uses the goods detail image list when it is non-empty, and otherwise falls back to the
     * single tag image. If both are empty, imgUrls stays empty, the picker has no thumbnails, and
     * the pages receive an empty selection.
     */
    override fun setGoodsData(data: GoodsInfoBean) {
        goodsData = data
        posterManyType1.setGoodsData(data)
        posterManyType2.setGoodsData(data)
        imgUrls.clear()
        val goodsDetailImgUrlList = data.tagInfo?.goodsInfo?.goodsDetailImgUrlList
        if (goodsDetailImgUrlList != null && goodsDetailImgUrlList.isNotEmpty()) {
            for (i in goodsDetailImgUrlList) {
                imgUrls.add(i)
            }
        } else {
            val tagImgUrl = data.tagInfo?.tagImgUrl
            if (!TextUtils.isEmpty(tagImgUrl)) {
                imgUrls.add(tagImgUrl ?: "")
            }
        }
        // Building the id with "" + id turns a null tag id into the literal text "null", while a
        // missing shop id becomes an empty string.
        val vrUrlMany = SkipToVrWebUtil.getVrUrl(data.tagInfo?.shopUniqueId ?: "", "" + data.tagInfo?.id, "")
        dialogShare?.setUrl(vrUrlMany)

        initSelectView()
        (requireView().findViewById<TextView>(R.id.callingCardShareTV)).text = "分享商品海报"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
