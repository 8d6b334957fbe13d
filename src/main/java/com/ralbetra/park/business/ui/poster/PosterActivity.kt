/*
 * Hosts the poster customization screen. The launch intent's type decides which fragments fill a
 * tabbed ViewPager and whether the presenter requests shop or goods info. Each loaded bean is then
 * forwarded to whichever fragments exist. saveImage renders a view to a JPEG on a worker thread
 * once storage permission is granted, then passes the path to a Handler that adds it to the media
 * store and requests a scan. toPhoto and onActivityResult let the user pick or take a photo for
 * the calling-card fragment.
 */
package com.ralbetra.park.business.ui.poster

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import java.io.File
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.GoodsInfoBean
import com.ralbetra.park.business.data.bean.ShopInfoBean
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.ui.adapter.VPFragmentAdapter
import com.ralbetra.park.business.utils.BitmapUtils
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.wedget.NativeTitleBar
import com.ralbetra.park.publicview.utils.GlideImageLoader
import com.ralbetra.park.publicview.wedget.ActionSheetDialog
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.view.CropImageView
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.business_activity_poster.*

class PosterActivity : BaseIMActivity<PosterPresenter>(), PosterContract.IPosterView {
    override fun registerPresenter(): Class<PosterPresenter> {
        return PosterPresenter::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.business_activity_poster
    }

    // Only the fragments for the chosen type are created and the rest stay null, so the
    // setShopData and setGoodsData fan-out uses safe calls.
    private var singleFragment : PosterSingleFragment? = null
    private var manyFragment : PosterManyFragment? = null
    private var shareFragment : PosterShareFragment? = null
    private var cardFragment : CallingCardMainFragment? = null
    // Read from POSTER_TYPE_KEY in initView, defaulting to POSTER_TYPE_SHOP when the extra is
    // absent.
    var type : Int = 0


    override fun initView() {
        super.initView()
        setMiuiStatusBar()
        common_bar.setOnBackListener( object : NativeTitleBar.OnBackClickListener{
            override fun onBackClick(v: View) {
                finish()
            }
        })

        common_bar.setTitle("个性化定制")

        val adapter : VPFragmentAdapter = VPFragmentAdapter(supportFragmentManager)
        type = intent.getIntExtra(POSTER_TYPE_KEY, POSTER_TYPE_SHOP)

        // Shop and goods modes both build three tabs and differ only in the id extra, the share
        // fragment's argument and the presenter call. Card mode builds two tabs and reads
        // POSTER_SHOP_ID. An unknown type adds no fragments and requests nothing.
        when (type) {
            POSTER_TYPE_SHOP -> {
                val tagID = intent.getStringExtra(POSTER_SHOP_ID)
                shareFragment = PosterShareFragment.newInstance(1)
                singleFragment = PosterSingleFragment()
                manyFragment = PosterManyFragment()
                presenter.getShopInfo(tagID)
                adapter.addFragment(shareFragment!!, "微信分享语")
                adapter.addFragment(singleFragment!!, "单图海报")
                adapter.addFragment(manyFragment!!, "多图海报")
            }
            POSTER_TYPE_GOODS -> {
                val tagID = intent.getStringExtra(POSTER_GOODS_ID)
                shareFragment = PosterShareFragment.newInstance(2)
                singleFragment = PosterSingleFragment()
                manyFragment = PosterManyFragment()
                presenter.getGoodsInfo(tagID)
                adapter.addFragment(shareFragment!!, "微信分享语")
                adapter.addFragment(singleFragment!!, "单图海报")
                adapter.addFragment(manyFragment!!, "多图海报")
            }
            POSTER_TYPE_CARD -> {
                val shopCode = intent.getStringExtra(POSTER_SHOP_ID)
                shareFragment = PosterShareFragment.newInstance(0)
                cardFragment = CallingCardMainFragment()
                presenter.getShopInfo(shopCode)
                adapter.addFragment(shareFragment!!, "微信分享语")
                adapter.addFragment(cardFragment!!, "单图海报")
            }
        }


        // 设置ViewPager的适配器与缓存界面数
        posterVP.adapter = adapter
        // A limit of 2 keeps every page of a three-tab layout within range of the current page.
        posterVP.offscreenPageLimit = 2
        // TabLayout指示器
        posterTL.setupWithViewPager(posterVP)

        // Configures the picker before toPhoto can launch ImageGridActivity.
        initImagePicker()
    }
    // Created during activity construction, so it handles messages on the main thread. Gallery
    // work and the toast therefore run after the worker thread in saveImage posts its result; only
    // what 0 is handled.
    private var mHandler = object : Handler() {

        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)

            if (msg != null) {
                if (msg.what == 0) {
                    val path: String? = msg.data.getString("path")
                    // A null or empty path skips the gallery insert, the scan and the toast.
                    if (!TextUtils.isEmpty(path)) {

                        // The title is the text after the last slash, so /a/b/c.jpg gives c.jpg
                        // and a path with no slash is used whole; the scan broadcast follows so
                        // the file is indexed.
                        MediaStore.Images.Media.insertImage(contentResolver, path, path?.substring(path.lastIndexOf("/") + 1, path.length), null)

                        sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(path))))
                        ToastUtil.showSuccessToast("图片保存成功！", this@PosterActivity)
                    }
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    fun saveImage(v : View){

        // Capture and file write run only after WRITE_EXTERNAL_STORAGE is granted, and off the
        // main thread. The saved path returns as message 0 with a Bundle under "path".
        RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe { permission ->
            if (permission) {
                Thread(Runnable {
                    val bitmap = BitmapUtils.loadBitmapFromView(v)
                    // The name embeds the current milliseconds, so saves made at different times
                    // get distinct file names.
                    val imagePath = BitmapUtils.saveImgToLocal(bitmap, "HaiLi_img_" + System.currentTimeMillis() + ".jpg")
                    val msg : Message = Message()
                    msg.what = 0

                    val bundle : Bundle = Bundle()
                    bundle.putString("path", imagePath)
                    msg.data = bundle

                    mHandler.sendMessage(msg)
                }).start()
            } else {
                ToastUtil.showSuccessToast("您没有授权相关权限，请在设置中打开授权", this@PosterActivity)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any still-queued save message so its gallery work and toast do not run after
        // destruction.
        mHandler.removeMessages(0)
    }

    // Reached in both shop and card modes, and each fragment created for the current type receives
    // the same bean.
    override fun setShopData(data: ShopInfoBean) {
        singleFragment?.setShopData(data)
        manyFragment?.setShopData(data)
        shareFragment?.setShopData(data)
        cardFragment?.setShopData(data)
    }

    // The card fragment has no goods setter, so only the three poster fragments are updated.
    override fun setGoodsData(data: GoodsInfoBean) {
        singleFragment?.setGoodsData(data)
        manyFragment?.setGoodsData(data)
        shareFragment?.setGoodsData(data)
    }

    // Errors reuse the success toast with the raw message, which may be null.
    override fun showErrorView(msg: String?) {
        ToastUtil.showSuccessToast(msg, this@PosterActivity)
    }


    // The type values go under POSTER_TYPE_KEY, and the id keys carry the shop or goods identifier
    // that initView reads back.
    companion object {
        const val POSTER_TYPE_KEY = "posterTypeKey"
        const val POSTER_TYPE_SHOP = 0
        const val POSTER_TYPE_GOODS = 1
        const val POSTER_TYPE_CARD  = 2
        const val POSTER_SHOP_ID = "posterShopId"
        const val POSTER_GOODS_ID = "posterGoodsId"
        private const val REQUEST_CODE_SELECT = 100

        /**
         * Adds no id extra, so the id read in initView for this type yields null.
         */
        fun startActivity(context: Context, type : Int) {
            val intent : Intent = Intent(context, PosterActivity::class.java)
            intent.putExtra(POSTER_TYPE_KEY, type)
            context.startActivity(intent)
        }

        fun startActivityForShop(context : Context, shopUniqueId : String) {
            val intent : Intent = Intent(context, PosterActivity::class.java)
            intent.putExtra(POSTER_TYPE_KEY, POSTER_TYPE_SHOP)
            intent.putExtra(POSTER_SHOP_ID, shopUniqueId)
            context.startActivity(intent)
        }

        fun startActivityForGoods(context : Context, tagId : String) {
            val intent : Intent = Intent(context, PosterActivity::class.java)
            intent.putExtra(POSTER_TYPE_KEY, POSTER_TYPE_GOODS)
            intent.putExtra(POSTER_GOODS_ID, tagId)
            context.startActivity(intent)
        }

        /**
         * Card mode stores the shop id under the same key as shop mode, so initView reads both the
         * same way.
         */
        fun startActivityForCard(context : Context, shopUniqueId : String) {
            val intent : Intent = Intent(context, PosterActivity::class.java)
            intent.putExtra(POSTER_TYPE_KEY, POSTER_TYPE_CARD)
            intent.putExtra(POSTER_SHOP_ID, shopUniqueId)
            context.startActivity(intent)
        }

    }

    private lateinit var imagePicker: ImagePicker

    // 配置图片选择器
    private fun initImagePicker() {
        imagePicker = ImagePicker.getInstance().apply {
            setImageLoader(GlideImageLoader())  //设置图片加载器
            c(true)
            b(true)
            a(false)
            d(true)
            a(1)
            setStyle(CropImageView.Style.RECTANGLE)  //裁剪框的形状
            d(800)
            e(800)
            b(1000)
            c(1000)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only result code 1004 from REQUEST_CODE_SELECT is handled. The first returned
        // ImageItem's path goes to the calling-card fragment, which is null outside card mode.
        if (resultCode == 1004) {      //添加图片返回
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                val images = data.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>
                cardFragment?.setPhoto(images[0].path)
            }
        }
    }

    // Both sheet items open ImageGridActivity with REQUEST_CODE_SELECT, and the camera item only
    // adds the TAKE extra, so either choice returns through onActivityResult.
    fun toPhoto() {
        val dialog = ActionSheetDialog(this)
        dialog.builder()
        dialog.addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.BLACK, object : ActionSheetDialog.OnSheetItemClickListener {
            override fun onClick(which: Int) {
                val intent = Intent(this@PosterActivity, ImageGridActivity::class.java)
                startActivityForResult(intent, REQUEST_CODE_SELECT)
            }

        })
        dialog.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.BLACK, object : ActionSheetDialog.OnSheetItemClickListener {
            override fun onClick(which: Int) {
                val intent = Intent(this@PosterActivity, ImageGridActivity::class.java)
                intent.putExtra("TAKE", true) // 设置是否是拍照
                startActivityForResult(intent, REQUEST_CODE_SELECT)

            }

        })
        dialog.show()
    }
}
