/*
 * Builds a calling card in three layouts, shown as pages of a ViewPager, and lets the user share
 * the card or save it as an image. initView creates the three CallingCardFragment pages, the page
 * indicator, the check-box toggles, the image picker and the share dialog. It then asks the
 * presenter for shop info using the id from the launching intent, and setShopData pushes the
 * result into every page. Each toggle and each picked photo is applied to all three fragments at
 * once, so the layouts stay in step, while cIndex tracks the visible page for sharing. Saving
 * renders a view to a file on a worker thread and hands the path back to the main thread through
 * mHandler, which registers it with the media store.
 */
package com.ralbetra.park.business.ui.poster

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.ShopInfoBean
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.ui.adapter.VPFragmentAdapter
import com.ralbetra.park.business.utils.BitmapUtils
import com.ralbetra.park.business.widget.PosterShareDialog
import com.ralbetra.park.foundation.util.MyLogger
import com.ralbetra.park.foundation.util.ScreenUtil
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.wedget.NativeTitleBar
import com.ralbetra.park.publicview.utils.GlideImageLoader
import com.ralbetra.park.publicview.wedget.ActionSheetDialog
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.view.CropImageView
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.business_activity_calling_card.*

class CallingCardActivity : BaseIMActivity<CallingCardPresenter>(), CallingCardContract.ICallingCardView {
    companion object {
        /**
         * Request code used by both picker entries in toPhoto, so onActivityResult handles gallery
         * and camera results the same way.
         */
        private const val REQUEST_CODE_SELECT = 100
        const val CALLING_CARD_SHOP_ID_KEY = "callingCardShopId"

        /**
         * Puts the shop id under CALLING_CARD_SHOP_ID_KEY; initView reads the extra back under the
         * same key to request shop info.
         */
        fun startActivity(context: Context, shopUniqueId: String) {
            var intent: Intent = Intent(context, CallingCardActivity::class.java)
            intent.putExtra(CALLING_CARD_SHOP_ID_KEY, shopUniqueId)
            context.startActivity(intent)

        }
    }
    // Requests storage write permission, then renders the given view to a bitmap and writes it to
    // a timestamped jpg off the main thread. If permission is denied, only a toast is shown.
    @SuppressLint("CheckResult")
    fun saveImage(v: View) {
        val rxPermissions = RxPermissions(this)
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(object : Consumer<Boolean> {
                    override fun accept(granted: Boolean) {
                        if (granted) {
                            val thread = object : Thread() {
                                override fun run() {
                                    // The name carries the current time in milliseconds, so saves
                                    // made at different milliseconds get distinct files. The
                                    // returned path may be null, and the handler skips it through
                                    // its isEmpty check.
                                    val path: String? = BitmapUtils.saveImgToLocal(BitmapUtils.loadBitmapFromView(v), "HaiLi_img_" + System.currentTimeMillis() + ".jpg")
                                    val msg = Message()
                                    msg.what = 0
                                    val data = Bundle()
                                    data.putString("path", path)
                                    msg.data = data
                                    // mHandler is built during activity construction on the main
                                    // thread, so handleMessage runs there and may touch the
                                    // content resolver and show toasts.
                                    mHandler.sendMessage(msg)
                                }
                            }
                            thread.start()
                        } else {
                            // Oups permission denied
                            ToastUtil.showSuccessToast("您没有授权相关权限，请在设置中打开授权", this@CallingCardActivity)
                        }
                    }
                })
    }


    // Index of the selected page, 0 to 2. onPageSelected keeps it current and onCallingCardClick
    // reads it to choose which fragment to share.
    private var cIndex = 0
    // The three layouts are created in initView with the arguments 1, 2 and 3. Being lateinit,
    // they must be set before any toggle, picker result or presenter callback reaches them.
    private lateinit var callingCard1: CallingCardFragment
    private lateinit var callingCard2: CallingCardFragment
    private lateinit var callingCard3: CallingCardFragment
    // Built once in initView with its calling-card flag set, then reused for every share by
    // swapping its image.
    private var dialogShare: PosterShareDialog? = null
    override fun getLayoutId(): Int {
        return R.layout.business_activity_calling_card
    }

    override fun registerPresenter(): Class<CallingCardPresenter> {
        return CallingCardPresenter::class.java
    }

    override fun initView() {
        super.initView()
        setMiuiStatusBar()
        common_bar.setTitle("定制名片")
        common_bar.setOnBackListener(object : NativeTitleBar.OnBackClickListener {
            override fun onBackClick(v: View) {
                finish()
            }
        })
        callingCard1 = CallingCardFragment.newInstance(1)
        callingCard2 = CallingCardFragment.newInstance(2)
        callingCard3 = CallingCardFragment.newInstance(3)
        val adapter: VPFragmentAdapter = VPFragmentAdapter(supportFragmentManager)
        adapter.addFragment(callingCard1, "")
        adapter.addFragment(callingCard2, "")
        adapter.addFragment(callingCard3, "")
        callingCardVP.setAdapter(adapter)
        // With only three pages, a limit of 3 keeps every fragment alive, so toggles, photos and
        // shares can reach pages that are not visible.
        callingCardVP.setOffscreenPageLimit(3)
        callingCardVP.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Highlights the indicator bar whose index equals the page and greys the rest. This
            // relies on initIndexView having added one child per page, in page order.
            override fun onPageSelected(position: Int) {
                cIndex = position
                run {
                    val count: Int = callingCardIndexLL.getChildCount()
                    var i: Int = 0
                    while (i < count) {
                        val view: View = callingCardIndexLL.getChildAt(i)
                        if (i == position) {
                            view.setBackgroundColor(Color.parseColor("#355EE0"))
                        } else {
                            view.setBackgroundColor(Color.parseColor("#CCCCCC"))
                        }
                        i++
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // The indicator is built before any page change can fire. Its first bar starts highlighted
        // to match page 0.
        initIndexView()
        initCheckBox()
        initImagePicker()
        dialogShare = PosterShareDialog(this)
        dialogShare?.isCallingCard = true
        dialogShare?.builder()


        // The presenter answers through setShopData on success or showErrorView on failure.
        presenter.getShopInfo(intent.getStringExtra(CALLING_CARD_SHOP_ID_KEY))
    }

    // Acts only on the share button. It renders the print view of the fragment at cIndex to a
    // bitmap, places it in the share dialog and shows the dialog; other view ids are ignored.
    fun onCallingCardClick(v: View) {
        when (v.id) {
            R.id.callingCardShareTV -> {
                when (cIndex) {
                    0 -> dialogShare?.setImg(BitmapUtils.loadBitmapFromView(callingCard1.getPrintView()))
                    1 -> dialogShare?.setImg(BitmapUtils.loadBitmapFromView(callingCard2.getPrintView()))
                    2 -> dialogShare?.setImg(BitmapUtils.loadBitmapFromView(callingCard3.getPrintView()))
                }
                dialogShare?.show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes a still-visible share dialog and drops any save result still queued as message 0.
        if (dialogShare?.isShowing() == true) dialogShare?.hide()
        mHandler.removeMessages(0)
    }

    // Receives the saved-file path from saveImage's worker thread. For a non-empty path, it
    // inserts the image into MediaStore, using the text after the last slash as the title (for
    // example, /a/b/card.jpg gives card.jpg). It then broadcasts a media-scan request for the file
    // URI and shows a success toast. A null or empty path is ignored without feedback.
    private var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                0 -> {
                    run {
                        val path: String? = msg?.getData()?.getString("path")
                        if (!TextUtils.isEmpty(path)) {
                            MyLogger.logDebugWithTag("pathImage", "" + path)
                            MediaStore.Images.Media.insertImage(getContentResolver(), path, path?.substring(path.lastIndexOf("/") + 1, path.length), null)
                            sendBroadcast(
                                    Intent(
                                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                            Uri.parse("file://" + path)
                                    )
                            )
                            ToastUtil.showSuccessToast("名片保存成功！", this@CallingCardActivity)
                        }
                    }
                }
            }
        }
    }

    // Adds three bars of 12 by 3 dp, each with a 5 dp right margin, one per page. It removes
    // existing children first so that a second call does not double the bars.
    private fun initIndexView() {
        if (callingCardIndexLL.getChildCount() > 0) callingCardIndexLL.removeAllViews()
        for (i in 0..2) {
            val view: View = TextView(this)
            val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(ScreenUtil.dp2px(this, 12f), ScreenUtil.dp2px(this, 3f))
            params.setMargins(0, 0, ScreenUtil.dp2px(this, 5f), 0)
            view.setLayoutParams(params)
            if (i == 0) view.setBackgroundColor(Color.parseColor("#355EE0")) else view.setBackgroundColor(Color.parseColor("#CCCCCC"))
            callingCardIndexLL.addView(view)
        }
    }

    // Each toggle switches its label between a plus-prefixed form and the plain form. It forwards
    // its state to all three fragments so every layout shows the same options.
    private fun initCheckBox() {
        callingCardHeardCB.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isChecked) callingCardHeardCB.setText("我的头像") else callingCardHeardCB.setText("+我的头像")
                callingCard1.setHeardV(isChecked)
                callingCard2.setHeardV(isChecked)
                callingCard3.setHeardV(isChecked)
            }
        })
        // The address toggle forwards its state on click rather than on check change, and it also
        // passes the check box itself to each fragment. Inside onClick, isChecked already holds
        // the new state, because a CompoundButton toggles before calling its click listener.
        callingCardAddressCB.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                callingCard1.setShopAddressV(callingCardAddressCB.isChecked, callingCardAddressCB)
                callingCard2.setShopAddressV(callingCardAddressCB.isChecked, callingCardAddressCB)
                callingCard3.setShopAddressV(callingCardAddressCB.isChecked, callingCardAddressCB)
            }
        })
        // This listener only updates the label; the click listener above does the forwarding.
        callingCardAddressCB.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isChecked) callingCardAddressCB.setText("店铺地址") else callingCardAddressCB.setText("+店铺地址")
            }
        })
        callingCardMoreCB.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isChecked) callingCardMoreCB.setText("这是我的名片，请惠存") else callingCardMoreCB.setText(
                        "+这是我的名片，请惠存"
                )
                callingCard1.setMsgV(isChecked)
                callingCard2.setMsgV(isChecked)
                callingCard3.setMsgV(isChecked)
            }
        })
        callingCardLogoCB.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isChecked) callingCardLogoCB.setText("店铺logo") else callingCardLogoCB.setText("+店铺logo")
                callingCard1.setShopLogoV(isChecked)
                callingCard2.setShopLogoV(isChecked)
                callingCard3.setShopLogoV(isChecked)
            }
        })
    }

    private lateinit var imagePicker: ImagePicker
    // Called once from initView, before toPhoto can open the picker.
    private fun initImagePicker() {
        imagePicker= ImagePicker.getInstance()
        imagePicker.setImageLoader(GlideImageLoader())   //设置图片加载器
        imagePicker.c(true)   //显示拍照按钮
        imagePicker.b(true)   //允许裁剪（单选才有效）
        imagePicker.a(false)   //是否按矩形区域保存
        imagePicker.d(true)  //是否可多选 true为多选  false为单选
        imagePicker.a(1)  //选中数量
        imagePicker.setStyle(CropImageView.Style.RECTANGLE)  //裁剪框的形状
        imagePicker.d(800)   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.e(800)  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.b(1000)   //保存文件的宽度。单位像素
        imagePicker.c(1000)  //保存文件的高度。单位像素
    }

    // Offers gallery or camera in an action sheet. Both choices open ImageGridActivity with the
    // same request code, and the camera choice adds a TAKE extra, so both results arrive through
    // one path in onActivityResult.
    fun toPhoto() {
        val dialog: ActionSheetDialog = ActionSheetDialog(this)
        dialog.builder()
        dialog.addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.BLACK, object : ActionSheetDialog.OnSheetItemClickListener {
            override fun onClick(which: Int) {
                val intent: Intent = Intent(this@CallingCardActivity, ImageGridActivity::class.java)
                startActivityForResult(intent, REQUEST_CODE_SELECT)
            }
        })
        dialog.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.BLACK, object : ActionSheetDialog.OnSheetItemClickListener {
            override fun onClick(which: Int) {
                val intent: Intent = Intent(this@CallingCardActivity, ImageGridActivity::class.java)
                intent.putExtra("TAKE", true)
                startActivityForResult(intent, REQUEST_CODE_SELECT)
            }
        })
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Accepts only result code 1004, with non-null data, for the picker request; all other
        // results are ignored.
        if (resultCode == 1004 && data != null && requestCode == REQUEST_CODE_SELECT) {
            val images: ArrayList<ImageItem> = data.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>
            // Only the first returned item is used, and its path goes to all three cards so every
            // layout shows the same photo.
            callingCard1.setImg(images.get(0).path)
            callingCard2.setImg(images.get(0).path)
            callingCard3.setImg(images.get(0).path)
        }
    }

    // Presenter success callback. It passes the same shop info to all three fragments.
    override fun setShopData(data: ShopInfoBean) {
        callingCard1.setData(data)
        callingCard2.setData(data)
        callingCard3.setData(data)

    }

    // Presenter error callback. The message is shown as a toast, and no retry is made.
    override fun showErrorView(msg: String?) {
        ToastUtil.showSuccessToast(msg, this)
    }
}
