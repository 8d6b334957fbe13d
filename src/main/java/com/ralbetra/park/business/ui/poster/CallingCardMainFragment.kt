/*
 * Shows three calling card designs as pages of a ViewPager, keeps a row of three indicator bars in
 * step with the selected page, and lets checkboxes switch the avatar, address, message and logo on
 * all three cards at once. Shop data and photo paths passed in through setShopData and setPhoto go
 * to every card. The share and download buttons both act on the card chosen by cIndex, which the
 * page listener keeps current: share renders that card's print view into a bitmap for a
 * PosterShareDialog built once, and download hands the view to the hosting PosterActivity.
 * initView must run before any other method, because the cards and mView are lateinit.
 */
package com.ralbetra.park.business.ui.poster

import android.graphics.Color
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.ShopInfoBean
import com.ralbetra.park.business.frame.BaseLazyLoadFragment
import com.ralbetra.park.business.ui.adapter.VPFragmentAdapter
import com.ralbetra.park.business.utils.BitmapUtils
import com.ralbetra.park.business.widget.PosterShareDialog
import com.ralbetra.park.foundation.util.ScreenUtil
import com.ralbetra.park.foundation.util.ToastUtil

class CallingCardMainFragment: BaseLazyLoadFragment<CallingCardPresenter>(), CallingCardContract.ICallingCardView {

    /**
     * The three card pages are held in fixed fields rather than read back from the adapter, so
     * every change that is sent to all cards (checkboxes, shop data, photo) must name all three.
     */
    private lateinit var callingCard1: CallingCardFragment
    private lateinit var callingCard2: CallingCardFragment
    private lateinit var callingCard3: CallingCardFragment
    /**
     * The root view given to initView; initIndexView and initCheckBox look up their views through
     * it, so they may only run after it is assigned.
     */
    private lateinit var mView: View
    /**
     * Index of the selected page, in the range 0..2. It starts at 0 to match the first page and
     * the first bar highlighted by initIndexView. The share and download handlers only act on 0, 1
     * and 2.
     */
    private var cIndex = 0
    /**
     * Created once in initView, with isCallingCard set and builder() called, then reused for every
     * share.
     */
    private var dialogShare: PosterShareDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.business_fragment_calling_card
    }

    override fun registerPresenter(): Class<CallingCardPresenter> {
        return CallingCardPresenter::class.java
    }

    override fun initView(view: View) {
        super.initView(view)
        mView = view
        // The cards receive 1, 2 and 3 and are added in that order, so page positions and cIndex
        // 0, 1 and 2 map to callingCard1, callingCard2 and callingCard3.
        callingCard1 = CallingCardFragment.newInstance(1)
        callingCard2 = CallingCardFragment.newInstance(2)
        callingCard3 = CallingCardFragment.newInstance(3)
        var mVPFAdapter = VPFragmentAdapter(childFragmentManager)

        mVPFAdapter.addFragment(callingCard1,"")
        mVPFAdapter.addFragment(callingCard2,"")
        mVPFAdapter.addFragment(callingCard3,"")

        view.findViewById<ViewPager>(R.id.callingCardVP).adapter = mVPFAdapter
        // Three pages with a limit of 3 keeps every card fragment alive. A card that is not on
        // screen still has a view for getPrintView and still receives checkbox changes.
        view.findViewById<ViewPager>(R.id.callingCardVP).offscreenPageLimit = 3
        view.findViewById<ViewPager>(R.id.callingCardVP).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Recolours every child of the indicator row: blue where the child index equals the
            // position, grey otherwise. For example, selecting page 2 sets cIndex to 2, turns bars
            // 0 and 1 grey and turns bar 2 blue.
            override fun onPageSelected(position: Int) {
                cIndex = position
                view.let {
                    for (i in 0 until it.findViewById<LinearLayout>(R.id.callingCardIndexLL).childCount){
                        it.findViewById<LinearLayout>(R.id.callingCardIndexLL).getChildAt(i).let {
                            if(i == position){
                                it.setBackgroundColor(Color.parseColor("#355EE0"))
                            }else{
                                it.setBackgroundColor(Color.parseColor("#CCCCCC"))
                            }
                        }
                    }
                }
            }

        })

        // The first highlight comes from initIndexView, not from the listener, because the
        // listener only runs when the page changes.
        initIndexView()
        initCheckBox()
        // activity!! throws if the fragment is not attached when initView runs.
        dialogShare = PosterShareDialog(activity!!)
        dialogShare?.isCallingCard = true
        dialogShare?.builder()

        /**微信分享图片*/
        view.findViewById<TextView>(R.id.share_wei_xin_tv).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {


                // Renders the selected card's print view to a bitmap and gives it to the dialog
                // before show, so the dialog always displays the card currently on screen.
                when(cIndex){
                    0 -> {
                        dialogShare?.setImg(BitmapUtils.loadBitmapFromView(callingCard1.getPrintView()))
                    }
                    1 -> {
                        dialogShare?.setImg(BitmapUtils.loadBitmapFromView(callingCard2.getPrintView()))
                    }
                    2 -> {
                        dialogShare?.setImg(BitmapUtils.loadBitmapFromView(callingCard3.getPrintView()))
                    }
                }
                dialogShare?.show()

            }
        })

        /**下载图片*/
        view.findViewById<TextView>(R.id.share_download_img_tv).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                // Uses the same cIndex choice as sharing, but saving is done by the host activity.
                // The cast throws if the host is not a PosterActivity.
                when(cIndex){
                    0 -> {
                        (activity as PosterActivity).saveImage(callingCard1.getPrintView())
                    }
                    1 -> {
                        (activity as PosterActivity).saveImage(callingCard2.getPrintView())
                    }
                    2 -> {
                        (activity as PosterActivity).saveImage(callingCard3.getPrintView())
                    }
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hides the share dialog if it is still open when the fragment is destroyed.
        if (dialogShare?.isShowing() == true){
            dialogShare?.hide()
        }

    }

    /**
     * Clears any existing bars first so repeated calls do not stack them, then adds three.
     * LayoutParams takes width first, so each bar is 12dp wide and 3dp tall, with a 5dp right
     * margin.
     */
    private fun initIndexView(){
        if(mView.findViewById<LinearLayout>(R.id.callingCardIndexLL).childCount>0){
            mView.findViewById<LinearLayout>(R.id.callingCardIndexLL).removeAllViews()
        }
        for (i in 0 until 3){
            val textView = TextView(activity!!)
            val height = ScreenUtil.dp2px(activity!!,12f )
            val width = ScreenUtil.dp2px(activity!!,3f )
            val layoutParams = LinearLayout.LayoutParams(height,width)
            layoutParams.setMargins(0,0, ScreenUtil.dp2px(activity!!,5f ),
                0)
            textView.layoutParams = layoutParams

            if(i == 0) {
                textView.setBackgroundColor(Color.parseColor("#355EE0"))
            }else{
                textView.setBackgroundColor(Color.parseColor("#CCCCCC"))
            }
            mView.findViewById<LinearLayout>(R.id.callingCardIndexLL).addView(textView)
        }
    }

    /**
     * Each label drops its leading "+" when checked and puts it back when unchecked. The avatar,
     * message and logo boxes pass their new state to all three cards from their checked-change
     * listeners.
     */
    private fun initCheckBox(){
        mView.findViewById<CheckBox>(R.id.callingCardHeardCB).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if(isChecked){
                    mView.findViewById<CheckBox>(R.id.callingCardHeardCB).setText("我的头像")
                }else{
                    mView.findViewById<CheckBox>(R.id.callingCardHeardCB).setText("+我的头像")
                }
                callingCard1.setHeardV(isChecked)
                callingCard2.setHeardV(isChecked)
                callingCard3.setHeardV(isChecked)
            }
        })
        // The address state goes to the cards from the click listener, along with the checkbox
        // itself. By the time onClick runs, the click has already toggled isChecked. The
        // checked-change listener below only updates the label.
        mView.findViewById<CheckBox>(R.id.callingCardAddressCB).setOnClickListener {
            callingCard1.setShopAddressV(mView.findViewById<CheckBox>(R.id.callingCardAddressCB).isChecked,mView.findViewById<CheckBox>(R.id.callingCardAddressCB))
            callingCard2.setShopAddressV(mView.findViewById<CheckBox>(R.id.callingCardAddressCB).isChecked,mView.findViewById<CheckBox>(R.id.callingCardAddressCB))
            callingCard3.setShopAddressV(mView.findViewById<CheckBox>(R.id.callingCardAddressCB).isChecked,mView.findViewById<CheckBox>(R.id.callingCardAddressCB))
        }
        mView.findViewById<CheckBox>(R.id.callingCardAddressCB).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if(isChecked){
                    mView.findViewById<CheckBox>(R.id.callingCardAddressCB).setText("店铺地址")
                }else{
                    mView.findViewById<CheckBox>(R.id.callingCardAddressCB).setText("+店铺地址")
                }
            }
        })
        mView.findViewById<CheckBox>(R.id.callingCardMoreCB).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if(isChecked){
                    mView.findViewById<CheckBox>(R.id.callingCardMoreCB).setText("这是我的名片，请惠存")
                }else{
                    mView.findViewById<CheckBox>(R.id.callingCardMoreCB).setText("+这是我的名片，请惠存")
                }
                callingCard1.setMsgV(isChecked)
                callingCard2.setMsgV(isChecked)
                callingCard3.setMsgV(isChecked)
            }
        })
        mView.findViewById<CheckBox>(R.id.callingCardLogoCB).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if(isChecked){
                    mView.findViewById<CheckBox>(R.id.callingCardLogoCB).setText("店铺logo")
                }else{
                    mView.findViewById<CheckBox>(R.id.callingCardLogoCB).setText("+店铺logo")
                }
                callingCard1.setShopLogoV(isChecked)
                callingCard2.setShopLogoV(isChecked)
                callingCard3.setShopLogoV(isChecked)
            }
        })
    }

    /**
     * The same bean is given to all three cards, so every design shows the same shop.
     */
    override fun setShopData(data: ShopInfoBean) {
        callingCard1.setData(data)
        callingCard2.setData(data)
        callingCard3.setData(data)
    }

    /**
     * Shows the message as a toast; this needs the fragment to be attached.
     */
    override fun showErrorView(msg: String?) {
        ToastUtil.showSuccessToast(msg, activity!!)
    }

    override fun loadData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The same image path goes to all three cards.
     */
    fun setPhoto(path: String){
        callingCard1.setImg(path)
        callingCard2.setImg(path)
        callingCard3.setImg(path)
    }
}
