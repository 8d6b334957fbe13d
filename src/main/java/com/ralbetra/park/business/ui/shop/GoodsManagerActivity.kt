/*
 * Provides a screen for creating a new goods item or editing an existing one, with name,
 * three-level category, prices, style and scene labels, up to nine photos and one video. On start
 * it requests OSS credentials, the category tree and the scene labels; the scene result triggers
 * the style request, and the style result either loads the existing goods (when a tagId extra is
 * present) or just shows the save buttons. Photos picked through ImageSelector are uploaded one by
 * one to OSS, and their returned keys collect in mListPhoto. Saving validates the form, builds a
 * nested JSON body and calls the presenter's update or add method. Presenter results come back to
 * onSuccess and are routed by the request constants in the companion object.
 */
package com.ralbetra.park.business.ui.shop

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.ClassifyBean
import com.ralbetra.park.business.data.bean.ClassifyLabelBean
import com.ralbetra.park.business.data.bean.LabelBean
import com.ralbetra.park.business.data.bean.PhotoBean
import com.ralbetra.park.business.data.bean.SelectLabelBean
import com.ralbetra.park.business.data.bean.UploadOssBean
import com.ralbetra.park.business.data.bean.shopmanager.EditGoodsBean
import com.ralbetra.park.business.data.bean.shopmanager.UploadOrDismountGoodsBean
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.ui.adapter.SelectPhotoAdapter2
import com.ralbetra.park.business.ui.adapter.helper.OnStartDragListener
import com.ralbetra.park.business.ui.adapter.helper.SimpleItemTouchHelperCallback
import com.ralbetra.park.business.ui.video.MediaGalleryActivity
import com.ralbetra.park.business.utils.MoneyTextWatcher
import com.ralbetra.park.business.utils.OssUtils
import com.ralbetra.park.business.utils.SoftHideKeyBoardUtil
import com.ralbetra.park.business.widget.SelectLabelPopup
import com.ralbetra.park.foundation.EventMap
import com.ralbetra.park.foundation.util.ParamsBuilder
import com.ralbetra.park.foundation.util.TextHandleUtils
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.wedget.NativeTitleBar
import com.ralbetra.park.publicview.utils.GsonUtils
import com.ralbetra.park.publicview.utils.VerifyUtils
import com.donkingliang.imageselector.PreviewActivity
import com.donkingliang.imageselector.entry.Image
import com.donkingliang.imageselector.utils.ImageSelector
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import io.rong.imkit.RongContext
import io.rong.imkit.utilities.KitStorageUtils
import io.rong.imkit.utilities.RongUtils
import io.rong.imkit.utilities.videocompressor.VideoCompress

import kotlinx.android.synthetic.main.business_goods_manager_activity.*

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Acts as the presenter's view: each request passes a tag, and onSuccess or showError later
 * switches on that tag. It also supplies drag starts to the photo adapter through
 * OnStartDragListener.
 */
class GoodsManagerActivity : BaseIMActivity<ShopContract.IShopPresenter>(), OnStartDragListener, ShopContract.IShopView {
    /**
     * Icon type read from the loaded goods and echoed back unchanged as "iconId" when saving;
     * stays 0 for new goods.
     */
    private var mIconId: Int = 0
    override fun onClickEvent(v: View?) {
        super.onClickEvent(v)
        when (v?.id) {
            R.id.rl_classify -> {
                // Hides the keyboard from the name field first so it does not cover the category
                // picker.
                SoftHideKeyBoardUtil().hideKeyboard(et_goodsname_value)

                var color1 = resources.getColor(R.color.business_4C4C4C)
                //条件选择器
                val pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
                    if (VerifyUtils.isBlank(mListLabelTwo[options1][option2].goodsCategoryName)) {
                        tv_goods_classify_vlaue.text = mListLabelOne[options1].goodsCategoryName
                        mSecondClassCategoryId = 0
                        mThirdClassCategoryId = 0
                    } else {
                        // A blank third-level name means the placeholder was picked, so the text
                        // stops at two levels.
                        if (VerifyUtils.isBlank(mListLabelThere[options1][option2][options3].goodsCategoryName)) {

                            tv_goods_classify_vlaue.text = mListLabelOne[options1].goodsCategoryName+"/"+mListLabelTwo[options1][option2].goodsCategoryName
                            mThirdClassCategoryId = 0
                        }else{

                            tv_goods_classify_vlaue.text = mListLabelOne[options1].goodsCategoryName+"/"+mListLabelTwo[options1][option2].goodsCategoryName+"/"+mListLabelThere[options1][option2][options3].goodsCategoryName
                        }

                    }
                    //返回的分别是三个级别的选中位置
                    mFirstClassCategoryId = mListLabelOne[options1].goodsCategoryId
                    mSecondClassCategoryId = mListLabelTwo[options1][option2].goodsCategoryId
                    mThirdClassCategoryId = mListLabelThere[options1][option2][options3].goodsCategoryId
                })
                        .b("")
                        .b(color1)
                        .a("")
                        .a(resources.getColor(R.color.business_color_355EE0))
                        .c("")
                        .l(resources.getColor(R.color.business_font_main_color))
                        .a()
                // The picker is only shown once the category tree has arrived; before that the tap
                // does nothing visible.
                if (mListLabelOne.size > 0) {
                    pvOptions.a(mListLabelOne, mListLabelTwo, mListLabelThere) //添加数据源
                    pvOptions.d()
                }
            }
            R.id.btn_save_left -> {
                val leftText1 = btn_save_left.text
                if (leftText1 == "") {
                    updateGoodsInfo()
                } else if (leftText1 == "") {
                    // Needs both an existing item (mTagId) and the shop's uniqueId extra; mTagId
                    // must parse as an Int or toInt throws.
                    if (!VerifyUtils.isBlank(mTagId) && intent.hasExtra("uniqueId")) {
                        val goodsId = mTagId.toInt()
                        val uniqueId = intent.getStringExtra("uniqueId")
                        // Sends operate = false for this one item through the upload-or-dismount
                        // request; success is handled in the REQUEST_UPLOAD_OR_DISMOUNT_GOODS
                        // branch.
                        offlineGoods(goodsId, false, uniqueId)
                    }
                }
            }
            R.id.btn_save_and_upload -> {
                // Setting this flag makes getUpdateGoodsParams add "operate" to the request body;
                // it is not cleared afterwards.
                mOperate = true
                updateGoodsInfo()
            }
            R.id.btn_save_goods -> updateGoodsInfo()
            R.id.iv_style_entry -> {
                // The popup receives the full style list, whose isSelect flags are set when an
                // existing item loads.
                val popup = SelectLabelPopup(this@GoodsManagerActivity, mListStyleLabel, object : SelectLabelPopup.OnSelectLabelListener {
                    override fun onSelected(labelList: List<SelectLabelBean>) {
                        val list = ArrayList<String>()
                        // mListLabelId holds style and scene ids together, so only this type's
                        // previous ids are removed before the new ones are added. Example:
                        // mListLabelId [1, 7] with style ids [1]; picking styles 2 and 3 gives [7,
                        // 2, 3].
                        mListLabelId.removeAll(mListStyleLabelId)
                        mListStyleLabelId.clear()
                        labelList.forEach {
                            mListLabelId.add(it.id)
                            mListStyleLabelId.add(it.id)
                            list.add(it.labelName)
                        }

                        // Only the first five picked names are shown; see showLabel.
                        showLabel(tv_label1, tv_label2, tv_label3, tv_label4, tv_label5, list)
                    }
                })
                popup.setTitle("")
                popup.show()
            }
            R.id.iv_scene_entry -> {
                val popup = SelectLabelPopup(this@GoodsManagerActivity, mListSceneLabel, object : SelectLabelPopup.OnSelectLabelListener {
                    override fun onSelected(labelList: List<SelectLabelBean>) {
                        val list = ArrayList<String>()
                        // Same replacement as for style labels, but limited to the scene ids so
                        // style choices in mListLabelId stay intact.
                        mListLabelId.removeAll(mListSceneLabelId)
                        mListSceneLabelId.clear()
                        labelList.forEach {
                            mListLabelId.add(it.id)
                            mListSceneLabelId.add(it.id)
                            list.add(it.labelName)
                        }
                        // Scene labels use the second row of five text views.
                        showLabel(tv_label6, tv_label7, tv_label8, tv_label9, tv_label10, list)
                    }
                })
                popup.setTitle("")
                popup.show()
            }
        }
    }

    /**
     * Assigned nowhere in this class; the shop id used in requests is read from the "uniqueId"
     * extra instead.
     */
    private var mUniqueId = ""
    /**
     * Non-blank means an existing item is being edited; it drives update-versus-add and is parsed
     * to an Int when sent.
     */
    private var mTagId = ""
    /**
     * Status 40 selects the single save button layout; it starts as 40 and is replaced by the
     * "status" extra and then by the loaded goods' tagStatus.
     */
    private var mTagStatus: Int = 40
    /**
     * Created in registerScroller; onStartDrag delegates to it so photos can be reordered by
     * dragging.
     */
    private var mItemTouchHelper: ItemTouchHelper? = null
    private lateinit var mPhotoAdapter: SelectPhotoAdapter2
    private lateinit var mVideoAdapter: SelectPhotoAdapter2
    /**
     * Backing list of the photo adapter; entries with typeFrom 1 are local picks and 2 are server
     * URLs.
     */
    private var mListPhotoBean = ArrayList<PhotoBean>()
    /**
     * Backing list of the video adapter; the click handler keeps it to at most one entry.
     */
    private var mListVideoBean = ArrayList<PhotoBean>()
    private var mClassifyLabelBean: ClassifyLabelBean? = null
    /**
     * The next three lists are parallel: mListLabelTwo[i] holds the children of mListLabelOne[i],
     * and mListLabelThere[i][j] holds the children of mListLabelTwo[i][j].
     */
    private var mListLabelOne = ArrayList<ClassifyBean>()
    private var mListLabelTwo = ArrayList<ArrayList<ClassifyBean>>()
    private var mListLabelThere = ArrayList<ArrayList<ArrayList<ClassifyBean>>>()
    /**
     * Set only by the REQUEST_ALIOSS_INFO result; uploadImage reads its bucket, so that result has
     * to arrive before any image upload.
     */
    internal lateinit var mUploadOssBean: UploadOssBean


    /**
     * OSS object keys of the photos, sent as goodsDetailImgKeyList; filled from the loaded goods
     * and from each finished upload, and trimmed by the delete handler.
     */
    private var mListPhoto = ArrayList<String>()
    /**
     * Index into mImagesPhoto of the image being uploaded; reset to 0 when a batch finishes or
     * fails.
     */
    private var mAtomicIndex = 0
    /**
     * OSS keys of the video, sent as goodsVideoKeyList; cleared completely when the video is
     * deleted.
     */
    internal var mListVideo = arrayListOf<String>()
    /**
     * Item id from the "goodsId" extra, sent inside goodsDetail; 0 when the extra is absent.
     */
    private var mGoodsId = 0
    private var mOperate = false
    private var mFirstClassCategoryId = 0
    private var mSecondClassCategoryId = 0
    private var mThirdClassCategoryId = 0
    /**
     * Selectable style labels (type 3) for the popup, filled by REQUEST_STYLE_LABEL; scene labels
     * (type 2) follow the same pattern below.
     */
    private var mListStyleLabel: MutableList<SelectLabelBean> = mutableListOf()
    /**
     * Ids of the currently chosen style labels, used to remove them from mListLabelId when the
     * selection changes.
     */
    private var mListStyleLabelId: MutableList<Int> = mutableListOf()
    private var mListSceneLabel: MutableList<SelectLabelBean> = mutableListOf()
    private var mListSceneLabelId: MutableList<Int> = mutableListOf()
    /**
     * Combined style and scene label ids, sent as productLabelIds.
     */
    private var mListLabelId = ArrayList<Int>()
    /**
     * Path or URL played when the video item is tapped; set from the loaded goods or the newly
     * picked file.
     */
    private var mVideoPath = ""
    /**
     * Paths returned by the latest picker result; uploadImage indexes into it, so each new pick
     * replaces the batch.
     */
    private var mImagesPhoto = arrayListOf<String>()
    /**
     * Server deposit and fixed price, kept so the price field can be refilled when the user
     * switches purchase mode.
     */
    private var mDepositAmount = 0.0F;
    private var mFixedAmount = 0.0F;
    override fun getLayoutId(): Int {
        return R.layout.business_goods_manager_activity
    }

    override fun registerPresenter(): Class<ShopPresenter> {
        return ShopPresenter::class.java
    }

    override fun initView() {
        super.initView()

        // Every step after this can only run once the layout is inflated by the base class.
        setMiuiStatusBar()

        // Extras have to be read first, because getExtras sets button visibility and mTagId, which
        // later results depend on.
        getExtras()
        initRecyclerView()
        setListener()
        // Category and scene requests start in parallel; the style request waits for the scene
        // result (see REQUEST_SENCE_LABEL).
        getClassifyInfo()
        getSceneLabelInfo()
        initTitle()
        initOnClickListener(R.id.rl_classify,
                R.id.btn_save_left,
                R.id.btn_save_goods,
                R.id.btn_save_and_upload,
                R.id.iv_style_entry,
                R.id.iv_scene_entry)


        setEditTextCheck()

        //获取OSS 数据
        presenter.getAliOssInfo(REQUEST_ALIOSS_INFO)
    }

    private fun setEditTextCheck() {
        et_price_value.addTextChangedListener(MoneyTextWatcher(et_price_value))
        et_order_price_value.addTextChangedListener(MoneyTextWatcher(et_order_price_value))
        et_discount_rate_value.addTextChangedListener(MoneyTextWatcher(et_discount_rate_value))
    }



    private fun initTitle() {
        // Hides the keyboard, reports RESULT_OK and finishes, so the caller receives RESULT_OK
        // even when nothing was saved.
        common_bar.setOnBackListener(object : NativeTitleBar.OnBackClickListener {
            override fun onBackClick(v: View) {
                SoftHideKeyBoardUtil().hideKeyboard(v)
                setResult(Activity.RESULT_OK)
                finish()

            }
        })
    }



    private fun initRecyclerView() {
        // Both adapters get this activity as their drag listener and share the same adapter class,
        // told apart only by the list and click handlers they get.
        mPhotoAdapter = SelectPhotoAdapter2(this, mListPhotoBean, this)
        // Ten columns for the photo grid.
        val gridLayoutManager = GridLayoutManager(this, 10)
        rv_photo.layoutManager = gridLayoutManager
        rv_photo.adapter = mPhotoAdapter

        mVideoAdapter = SelectPhotoAdapter2(this, mListVideoBean, this)
        val linearLayoutManager = LinearLayoutManager(this)
        rv_video.layoutManager = linearLayoutManager
        rv_video.adapter = mVideoAdapter

        // Has to run after mPhotoAdapter is created, since the touch callback wraps it.
        registerScroller()

    }

    fun notifyAdapter() {
        // Refreshes the photo grid one second later on the view's handler rather than at once.
        rv_photo.postDelayed(object : Runnable {
            override fun run() {
                mPhotoAdapter.notifyDataSetChanged()
            }
        }, 1000)
    }

    private fun registerScroller() {
        // Dragging is attached only to the photo list; videos cannot be reordered.
        val callback = SimpleItemTouchHelperCallback(mPhotoAdapter)
        mItemTouchHelper = ItemTouchHelper(callback)
        mItemTouchHelper!!.attachToRecyclerView(rv_photo)
        val bundle = Bundle()
    }

    private fun setListener() {
        mPhotoAdapter.setOnClickListener(object : SelectPhotoAdapter2.OnClickListener {
            override fun onItemClick(position: Int, photoBean: PhotoBean?) {
                val size = mPhotoAdapter.data?.size
                // Both halves of the condition reduce to size != null && position == size, which
                // is a position just past the last photo. Example: 4 photos and position 4 opens
                // the picker with room for 5 more; a smaller position opens the preview.
                if (position == 0 && size != null && position == size || size != null && position == size) {
                    // Nine photos is the upper limit, so a tap on the add cell at 9 photos only
                    // shows a toast.
                    if (size!! == 9) {
                        ToastUtil.showSuccessToast("最多只能上传9张图片！", this@GoodsManagerActivity)
                        return
                    }
                    val uploadSize = 9 - size
                    this@GoodsManagerActivity.openCamera(true, false, uploadSize, PHOTO_REQUEST_CODE)
                } else {
                    val list = ArrayList<Image>()
                    mPhotoAdapter.data?.forEach {
                        // Local picks (typeFrom 1) are tagged "1" and server photos "2" for the
                        // preview.
                        list.add(if (it.typeFrom == 1) Image(it.imgUrl, 0, "", "1", "") else Image(it.imgUrl, 0, "", "2", ""))

                    }
                    PreviewActivity.a(this@GoodsManagerActivity, list, ArrayList<Image>(), false, size!!, position, true)

                }
            }
        })

        mVideoAdapter.setOnClickListener(object : SelectPhotoAdapter2.OnClickListener {
            override fun onItemClick(position: Int, photoBean: PhotoBean?) {
                val size = mVideoAdapter.data?.size
                if (position == 0 && size != null && position == size || size != null && position == size) {
                    // At most one video is allowed, so the add cell only opens the picker while
                    // the list is empty.
                    if (size!! > 0) {
                        ToastUtil.showSuccessToast("最多只能上传一个视频！", this@GoodsManagerActivity)
                        return
                    }
                    this@GoodsManagerActivity.openCamera(true, true, 1, VIDEO_REQUEST_CODE)
                } else {
                    val paths = ArrayList<String>()
                    paths.add(mVideoPath)
                    // The preview always plays mVideoPath, whatever position was tapped.
                    MediaGalleryActivity.startMediaGalleryActivity(this@GoodsManagerActivity, paths.toTypedArray(), arrayOf(), 0)

                }
            }
        })

        mPhotoAdapter.setOnDeleteClickItem(object : SelectPhotoAdapter2.OnDeleteClickItem {
            override fun itemDeleteClick(position: Int, photoBean: PhotoBean?) {
                // Concatenation turns a null bean or URL into the text "null" rather than
                // throwing.
                val urlForDelete = "" + photoBean?.imgUrl
                var urlName = ""
                var isContain = false
                // Matches keys in either direction (the key contains the URL, or the URL starts
                // with the key); if several match, the last one wins and only that one is removed.
                // No match leaves the keys unchanged.
                mListPhoto.forEach {
                    if (it.contains(urlForDelete) || urlForDelete.startsWith(it)) {
                        isContain = true
                        urlName = it
                    }
                }
                if (isContain) {
                    mListPhoto.remove(urlName)
                }
            }
        })

        mVideoAdapter.setOnDeleteClickItem(object : SelectPhotoAdapter2.OnDeleteClickItem {
            override fun itemDeleteClick(position: Int, photoBean: PhotoBean?) {
                // Clearing everything is enough because the list holds at most one video.
                mListVideo.clear()
            }
        })

        //商品描述
        et_goods_detail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                // Shows the current length against 200, e.g. 57 characters gives "57/200".
                text_length.text = "" + p0?.length + "/200"
            }
        })




        rg_buy_style.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override  fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                if (checkedId == R.id.rb_online_no) {
                    rl_order.visibility = View.GONE
                } else if (checkedId == R.id.rb_online_order) {
                    //线上订金预约
                    rl_order.visibility = View.VISIBLE
                    // A stored deposit of 0 means none, so the field is cleared; otherwise it is
                    // truncated to a whole number, e.g. 12.9 shows "12".
                    if (mDepositAmount == 0.0f) {
                        et_order_price_value.setText("")
                    } else {
                        et_order_price_value.setText("" + Integer.valueOf(mDepositAmount.toInt()))
                    }

                    // The deposit and fixed-price fields share the same row, so exactly one of
                    // them is visible per mode.
                    et_order_price_value.visibility = View.VISIBLE
                    et_tehui_price.visibility = View.GONE
                    tv_order_price_key.text = ""
                    tv_order_price_key.hint =""

                } else if (checkedId == R.id.rb_online_price) {
                    //线上固定特惠

                    //特惠价格
                    rl_order.visibility = View.VISIBLE
                    // Same rule as the deposit: 0 clears the field and other values are truncated
                    // to an integer.
                    if (mFixedAmount == 0.0f) {
                        et_tehui_price.setText("")
                    } else {
                        et_tehui_price.setText("" + Integer.valueOf(mFixedAmount.toInt()))
                    }
                    et_order_price_value.visibility = View.GONE
                    et_tehui_price.visibility = View.VISIBLE
                    tv_order_price_key.text = ""
                    tv_order_price_key.hint =""
                }
            }
        })

    }



    private fun openCamera(useCamera: Boolean, isShowVideo: Boolean, uploadSize: Int, requestCode: Int) {
        // Passes useCamera, uploadSize, isShowVideo and requestCode into the ImageSelector
        // builder; the chosen paths come back in onActivityResult under that requestCode.
        ImageSelector().a().e(useCamera).c(false)
                .d(true).a(uploadSize).a(isShowVideo).a(this, requestCode)
    }

    private fun getExtras() {
        // With no "tagId" extra the screen stays in add-new mode.
        if (intent.hasExtra("tagId")) {
            mTagId = intent.getStringExtra("tagId")
        }

        if (intent.hasExtra("status")) {
            // A missing status defaults to 0 here, which takes the else branch; only 40 shows the
            // single save button.
            mTagStatus = intent.getIntExtra("status", 0)
            if (mTagStatus == 40) {
                btn_save_goods.visibility = View.VISIBLE
            } else {
                btn_save_left.visibility = View.VISIBLE
                btn_save_and_upload.visibility = View.VISIBLE
            }
        }

        if (intent.hasExtra("goodsId")) {
            mGoodsId = intent.getIntExtra("goodsId", 0)
        }
    }

    private fun getGoodsInfo() {
        // Called only after the style labels load, so the loaded item's labels can be matched
        // against both label lists.
        presenter.getGoodsInfo(REQUEST_GOODS_INFO, mTagId, true)
    }

    private fun getClassifyInfo() {
        presenter.getClassifyInfo(REQUEST_LABEL_INFO, true, true)
    }

    private fun getStyleLabelInfo() {
        val builder = ParamsBuilder.create()
        // Style labels are type 3, one page of up to 100.
        builder.addNumber("labelType", 3)
        builder.addNumber("pageNo", 1)
        builder.addNumber("pageSize", 100)
        val jsonObject = builder.toJsonObject()
        presenter.getLabelInfo(REQUEST_STYLE_LABEL, jsonObject, true)
    }

    private fun getSceneLabelInfo() {
        val builder = ParamsBuilder.create()
        // Scene labels are type 2; its result chains into getStyleLabelInfo.
        builder.addNumber("labelType", 2)
        builder.addNumber("pageNo", 1)
        builder.addNumber("pageSize", 100)
        val jsonObject = builder.toJsonObject()
        presenter.getLabelInfo(REQUEST_SENCE_LABEL, jsonObject, true)
    }

    private fun updateGoodsInfo() {
        // All fields are read as strings; the checks below stop at the first failure with a toast
        // and send nothing.
        var goodsName = "${et_goodsname_value.text}"
        var goodsClassify = "${tv_goods_classify_vlaue.text}"
        var goodsSpec = "${et_specifications_value.text}"
        var goodsOrigin = "${et_address_value.text}"
        var goodsColor = "${et_color_value.text}"
        var goodsMeter = "${et_material_value.text}"
        var goodsDesc = "${et_goods_detail.text}"
        var price = "${et_price_value.text}"
        var storePrice = "${et_discount_price_value.text}"
        var storePay = "${et_order_price_value.text}"
        var specialOfferPrice = "${et_tehui_price.text}"
        var discountRate = "${et_discount_rate_value.text}"
        var shortDesc = "${et_goods_introduce.text}"

        if (VerifyUtils.isBlank(goodsName)) {
            ToastUtil.showSuccessToast("商品名称不能为空!", this@GoodsManagerActivity)
            return
        }


        if (VerifyUtils.isBlank(goodsClassify)) {
            ToastUtil.showSuccessToast("商品分类不能为空!", this@GoodsManagerActivity)
            return
        }

        if (!VerifyUtils.isBlank(price) && (price == "." || price.toDouble() < 0.01)) {
            ToastUtil.showSuccessToast("请输入正确的线下门店价!", this@GoodsManagerActivity)
            return
        }

        if (storePrice == ".") {
            ToastUtil.showSuccessToast("请输入正确的活动价格!", this@GoodsManagerActivity)
            return
        }
        if (VerifyUtils.isBlank(discountRate)) {
            discountRate = ""
        } else {
            // A value is accepted only between 0.01 and 9.99 inclusive; "10" or "0" is rejected.
            if (discountRate == "." || !(discountRate.toDouble() >= 0.01) || !(discountRate.toDouble() <= 9.99)) {
                ToastUtil.showSuccessToast("折扣率输入值需在0.01到9.99之间!", this@GoodsManagerActivity)
                return
            }
        }
        if (storePay == ".") {
            ToastUtil.showSuccessToast("", this@GoodsManagerActivity)
            return
        }
        // A deposit, when given, must be strictly between 0 and 1000000.
        if (!VerifyUtils.isBlank(storePay) && (storePay.toDouble() <= 0 || storePay.toDouble() >= 1000000)) {
            ToastUtil.showSuccessToast("订金价格需要大于0小于1000000!", this@GoodsManagerActivity)
            return
        }

        if (!VerifyUtils.isBlank(specialOfferPrice) && (specialOfferPrice.toDouble() <= 0 || specialOfferPrice.toDouble() >= 1000000)) {
            ToastUtil.showSuccessToast("特惠价格需要大于0小于1000000!", this@GoodsManagerActivity)
            return
        }
        var canDeposit: Boolean = sw_line_order.isChecked
        var hotGoodsFlag: Boolean = sw_hot.isChecked
        var customizeScore = 0
        //特惠类型//0-无 1-订金预约 2-固定价格
        val specialOffer = if (VerifyUtils.isBlank(storePay) && VerifyUtils.isBlank(specialOfferPrice)) {
            0
        } else if (!VerifyUtils.isBlank(storePay) && VerifyUtils.isBlank(specialOfferPrice)) {
            1
        } else if (VerifyUtils.isBlank(storePay) && !VerifyUtils.isBlank(specialOfferPrice)) {
            2
        } else {
            3
        }

        // The store price is only required when exactly one of the deposit or fixed price is
        // filled.
        if ((specialOffer == 1 || specialOffer == 2) && VerifyUtils.isBlank(price)) {
            ToastUtil.showSuccessToast("线下门店价不能为空!", this@GoodsManagerActivity)
            return
        }

        // 折扣率为空时传 0，不会写入参数
        val discountRateValue = if (discountRate.isEmpty()) 0.0 else discountRate.toDouble()
        // The empty string goes in as detailDesc; the category ids come from the picker or the
        // loaded item, not from the classify text.
        val params = getUpdateGoodsParams(canDeposit, customizeScore, storePay, specialOfferPrice, "", mFirstClassCategoryId, goodsColor, goodsDesc, price, storePrice, mGoodsId, mListPhoto, goodsMeter, goodsName, goodsOrigin, goodsSpec, mListVideo, hotGoodsFlag, mOperate, specialOffer, mListLabelId, mSecondClassCategoryId, shortDesc, mThirdClassCategoryId, discountRateValue, mIconId)
        // Existing items (mTagId set) are updated; otherwise a new item is added, and the result
        // returns under ADD_NEW_GOODS.
        if (!VerifyUtils.isBlank(mTagId)) {
            presenter.updateGoodsInfo(REQUEST_UPDATE_GOODS, params, true)
        } else {
            presenter.addGoods(ADD_NEW_GOODS, params, true)
        }
    }

    private fun getUpdateGoodsParams(canDeposit: Boolean, customizeScore: Int, depositAmount: String, fixedAmount: String, detailDesc: String, firstClassCategoryId: Int, goodsColor: String, goodsDesc: String, goodsPrice: String, goodsDiscountPrice: String, goodsId: Int, goodsDetailImgKeyList: ArrayList<String>, goodsMaterial: String, goodsName: String, goodsOrigin: String, goodsSpec: String, goodsVideoKeyList: ArrayList<String>, hotGoodsFlag: Boolean, operate: Boolean, orderType: Int, productLabelIds: ArrayList<Int>, secondClassCategoryId: Int, shortDesc: String, thirdClassCategoryId: Int, discountRate: Double, iconId: Int): JsonObject {
        val paramsGoods = HashMap<String, Any>()
        // Editing sends the numeric tagId; adding sends commit = true and the shop's uniqueId from
        // the intent instead.
        if (!VerifyUtils.isBlank(mTagId)) {
            paramsGoods["tagId"] = mTagId.toInt()
        } else {
            paramsGoods["commit"] = true
            val shopUniqueId = intent.getStringExtra("uniqueId")
            paramsGoods["shopUniqueId"] = shopUniqueId
        }

        // The coupon fields are always sent as disabled and empty.
        paramsGoods["coupon"] = false//是否 促销优惠券商品
        paramsGoods["couponId"] = ""
        paramsGoods["couponRemark"] = ""
        paramsGoods["iconId"] = iconId//图标类型
        //改变商品相关信息

        val goodsDetail = HashMap<String, Any>()
        goodsDetail["canDeposit"] = canDeposit//是否可以订金预约
        goodsDetail["customizeScore"] = customizeScore//预约人数基数
        goodsDetail["depositAmount"] = depositAmount//订金
        goodsDetail["fixedAmount"] = fixedAmount//固定特惠价格
        goodsDetail["detailDesc"] = detailDesc//详情描述
        goodsDetail["firstClassCategoryId"] = firstClassCategoryId//一级分类id
        goodsDetail["goodsColor"] = goodsColor//商品颜色
        goodsDetail["goodsDesc"] = goodsDesc//商品描述信息
        goodsDetail["goodsPrice"] = goodsPrice//商品价格
        goodsDetail["goodsDiscountPrice"] = goodsDiscountPrice//活动价格

        goodsDetail["goodsId"] = goodsId
        goodsDetail["goodsDetailImgKeyList"] = goodsDetailImgKeyList
        goodsDetail["goodsMaterial"] = goodsMaterial
        goodsDetail["goodsName"] = goodsName
        goodsDetail["goodsOrigin"] = goodsOrigin
        goodsDetail["goodsSpec"] = goodsSpec
        goodsDetail["goodsVideoKeyList"] = goodsVideoKeyList
        goodsDetail["hotGoodsFlag"] = hotGoodsFlag
        // "operate" is only present after the save-and-upload button has been used.
        if (mOperate) {
            goodsDetail["operate"] = operate
        }

        goodsDetail["orderType"] = orderType
        goodsDetail["productLabelIds"] = productLabelIds
        goodsDetail["secondClassCategoryId"] = secondClassCategoryId
        goodsDetail["shortDesc"] = shortDesc//简单描述
        // The top flag is read straight from the switch rather than passed in.
        goodsDetail["topFlag"] = sw_top.isChecked//是否置顶
        goodsDetail["thirdClassCategoryId"] = thirdClassCategoryId
        // A discount rate outside 0.01 to 9.99, including the 0.0 used for blank input, is left
        // out of the body entirely.
        if ((discountRate >= 0.01) and (discountRate <= 9.99)) {
            goodsDetail["discountRate"] = discountRate
        }

        // The tag detail is always sent with zero and empty values.
        val tagDetail = HashMap<String, Any>()
        tagDetail["subtype"] = 0
        tagDetail["tagpictype"] = 0
        tagDetail["tagpicurl"] = ""
        tagDetail["templatetype"] = 0
        tagDetail["time"] = ""
        paramsGoods["goodsDetail"] = goodsDetail
        paramsGoods["tagDetail"] = tagDetail
        // The map is serialized to text with GsonUtils and parsed again to get the JsonObject the
        // presenter needs.
        val elemet = JsonParser().parse(GsonUtils.toJson(paramsGoods))
        return elemet.asJsonObject
    }


    override fun onSuccess(tag: Int, date: Any?) {
        when (tag) {
            REQUEST_ALIOSS_INFO -> {
                mUploadOssBean = date as UploadOssBean
                // The credentials have to be stored before any upload starts, because uploadImage
                // reads mUploadOssBean.
                OssUtils.init(this, mUploadOssBean.endpoint, mUploadOssBean.accessKeyId, mUploadOssBean.accessKeySecret, mUploadOssBean.securityToken)
            }

            REQUEST_GOODS_INFO -> {
                val goodsDetailInfoBean = date as EditGoodsBean
                val goodsInfo = goodsDetailInfoBean.goodsInfo
                mIconId = goodsDetailInfoBean.iconId
                et_goodsname_value.setText("${goodsInfo.goodsName}")
                // Puts the cursor after the loaded name.
                et_goodsname_value.setSelection(goodsInfo.goodsName.length)

                // Always shows three levels joined by "/", whatever the picker would show for
                // shallower categories.
                tv_goods_classify_vlaue.text = "${goodsInfo.firstClassCategoryName}/${goodsInfo.secondClassCategoryName}/${goodsInfo.thirdClassCategoryName}"
                mFirstClassCategoryId = goodsInfo.firstClassCategoryId
                mSecondClassCategoryId = goodsInfo.secondClassCategoryId
                mThirdClassCategoryId = goodsInfo.thirdClassCategoryId

                mDepositAmount = goodsInfo.depositAmount
                mFixedAmount = goodsInfo.fixedAmount
                et_specifications_value.setText("${goodsInfo.goodsSpec}")
                et_address_value.setText("${goodsInfo.goodsOrigin}")
                et_color_value.setText("${goodsInfo.goodsColor}")
                et_material_value.setText("${goodsInfo.goodsMaterial}")
                //                等于0的时候为空
                if (goodsInfo.shortDesc == "0") {
                    et_goods_introduce.setText("")
                } else {
                    et_goods_introduce.setText("${goodsInfo.shortDesc}")


                }

                et_goods_detail.setText("${goodsInfo.goodsDesc}")
                et_price_value.setText("${goodsInfo.goodsPrice}")
                et_discount_price_value.setText("${goodsInfo.goodsDiscountPrice}")

                // Zero amounts leave the fields empty; other amounts are shown truncated to whole
                // numbers.
                if (goodsInfo.fixedAmount != 0.0f) {
                    //线上固定特惠
                    et_tehui_price.setText("" + Integer.valueOf(goodsInfo.fixedAmount.toInt()))
                }
                if (mDepositAmount != 0.0f) {
                    et_order_price_value.setText("" + Integer.valueOf(mDepositAmount.toInt()))
                }


                // The stored rate is shown only when it lies in the range that updateGoodsInfo
                // accepts.
                if ((goodsInfo.discountRate >= 0.01) and (goodsInfo.discountRate <= 9.99)) {
                    et_discount_rate_value.setText("" + goodsInfo.discountRate)
                }
                //商品图片
                var length = goodsInfo.goodsDetailImgUrlList.size
                repeat(length) {
                    val photo = goodsInfo.goodsDetailImgUrlList[it]
                    // Server photos get typeFrom 2, so the preview tags them "2".
                    val photoBean1 = PhotoBean(photo, 2, 1, 0)
                    mPhotoAdapter.data?.add(photoBean1)
                }

                length = goodsInfo.goodsDetailImgKeyList.size
                // URLs go to the adapter for display while the matching keys go to mListPhoto for
                // saving; the two lists are filled separately.
                repeat(length) {
                    mListPhoto.add(goodsInfo.goodsDetailImgKeyList[it])
                }
                mListPhoto.forEach {
                    Log.e("test", mPhotoAdapter.getUrl(it))
                }
                Log.e("test", "get------------")
                //视频
                length = goodsInfo.goodsVideoUrlList.size
                repeat(length) {
                    val photo = goodsInfo.goodsVideoUrlList[it]
                    val photoBean1 = PhotoBean(photo, 2, 2, 0)
                    mVideoAdapter.data?.add(photoBean1)
                }
                length = goodsInfo.goodsVideoKeyList.size
                repeat(length) {
                    mListVideo.add(goodsInfo.goodsVideoKeyList[it])
                }
                // Each pass assigns the first video URL, so mVideoPath ends up as the first URL,
                // or stays unchanged when there is none.
                length = goodsInfo.goodsVideoUrlList.size
                repeat(length) {
                    mVideoPath = goodsInfo.goodsVideoUrlList[0]
                }

                mPhotoAdapter.notifyDataSetChanged()
                mVideoAdapter.notifyDataSetChanged()

                //场景、风格选中
                var styleIndex = 0
                var sceneIndex = 0
                // Marks matching labels as selected in the popup lists, matched by name, with at
                // most five per type counted by matches.
                goodsInfo.labelVOList.forEach() {
                    if (it.labelType == 2) {
                        mListSceneLabel.forEachIndexed { j, label ->
                            if (it.labelName == label.labelName && sceneIndex < 5) {
                                mListSceneLabel[j].isSelect = true
                                sceneIndex++
                            }
                        }
                    }
                    if (it.labelType == 3) {
                        mListStyleLabel.forEachIndexed { j, label ->
                            if (it.labelName == label.labelName && styleIndex < 5) {
                                mListStyleLabel[j].isSelect = true
                                styleIndex++
                            }
                        }
                    }
                }

                //更新标签列表
                val listStyleLabelName = ArrayList<String>()
                val listSceneLabelName = ArrayList<String>()
                // Rebuilds the id lists from the loaded labels, so later popup changes can remove
                // exactly this type's ids from mListLabelId.
                goodsInfo.labelVOList.forEach {
                    if (it.labelType == 3) {
                        mListStyleLabelId.add(it.id)
                        listStyleLabelName.add(it.labelName)
                    }

                    if (it.labelType == 2) {
                        mListSceneLabelId.add(it.id)
                        listSceneLabelName.add(it.labelName)
                    }
                    mListLabelId.add(it.id)

                }
                showLabel(tv_label1, tv_label2, tv_label3, tv_label4, tv_label5, listStyleLabelName)
                showLabel(tv_label6, tv_label7, tv_label8, tv_label9, tv_label10, listSceneLabelName)


                sw_hot.isChecked = goodsInfo.hotGoodsFlag
                sw_top.isChecked = goodsInfo.topFlag
                // Hides the hot-goods switch when the shop may not use it.
                if (!goodsInfo.enableShopHotPermit) {
                    layout_shop_hot.visibility = View.GONE
                }
                mTagStatus = goodsDetailInfoBean.tagStatus
                // The loaded status overrides the one from the intent; 40 shows the left and
                // single save buttons, any other status the left and save-and-upload buttons.
                if (mTagStatus == 40) {
                    btn_save_left.setText("")
                    btn_save_left.visibility = View.VISIBLE
                    btn_save_goods.visibility = View.VISIBLE
                } else {
                    btn_save_left.setText("")
                    btn_save_left.visibility = View.VISIBLE
                    btn_save_and_upload.visibility = View.VISIBLE
                }
            }

            REQUEST_SENCE_LABEL -> {
                date as LabelBean
                date.list?.forEach {
                    // Scene entries are created unselected with type 2; selection comes later from
                    // the loaded goods.
                    mListSceneLabel.add(SelectLabelBean(it.labelName, false, it.id, 2))
                }
                // Chains the style request so the two label lists are filled in a fixed order
                // before the goods are loaded.
                getStyleLabelInfo()
            }

            REQUEST_STYLE_LABEL -> {
                date as LabelBean
                date.list?.forEach {
                    mListStyleLabel.add(SelectLabelBean(it.labelName, false, it.id, 3))
                }
                // Only existing items load their details; new items just get their save buttons
                // shown.
                if (!VerifyUtils.isBlank(mTagId)) {
                    getGoodsInfo()
                } else {
                    btn_save_left.visibility = View.VISIBLE
                    btn_save_and_upload.visibility = View.VISIBLE
                }

            }

            REQUEST_LABEL_INFO -> {
                var classifyLabelBean = date as ClassifyLabelBean
                mClassifyLabelBean = classifyLabelBean
                val firstClassCategoryList = classifyLabelBean.firstClassCategoryList
                // Flattens the category tree into the three parallel picker lists, one entry per
                // first-level category.
                repeat(firstClassCategoryList.size) { one ->
                    mListLabelOne.add(ClassifyBean(firstClassCategoryList[one].goodsCategoryName, firstClassCategoryList[one].goodsCategoryId, null))

                    val secondTempList = ArrayList<ClassifyBean>()
                    val thirdTempList = ArrayList<ArrayList<ClassifyBean>>()

                    // A first level without children gets one placeholder second level (blank
                    // name, id 0), and the same list is used as its third level, so every index
                    // the picker can return exists.
                    if (firstClassCategoryList[one].subCategoryList.isNullOrEmpty()) {
                        //在此判断是否为空 空则填充
                        secondTempList.add(ClassifyBean("", 0, null))
                        mListLabelTwo.add(secondTempList)

                        thirdTempList.add(secondTempList)
                        mListLabelThere.add(thirdTempList)
                    } else {
                        repeat(firstClassCategoryList[one].subCategoryList!!.size) { two ->
                            secondTempList.add(ClassifyBean(firstClassCategoryList[one].subCategoryList!![two].goodsCategoryName, firstClassCategoryList[one].subCategoryList!![two].goodsCategoryId, null))

                            //有孩子的去孩子
                            val thirdList = ArrayList<ClassifyBean>()
                            // A second level without children gets one placeholder third level so
                            // mListLabelThere[i][j] is never empty.
                            if (firstClassCategoryList[one].subCategoryList!![two].subCategoryList.isNullOrEmpty()) {
                                //在此判断是否为空 空则填充
                                thirdList.add(ClassifyBean("", 0, null))
                                thirdTempList.add(thirdList)
                            } else {

                                repeat(firstClassCategoryList[one].subCategoryList!![two].subCategoryList!!.size) { three ->
                                    thirdList.add(ClassifyBean(firstClassCategoryList[one].subCategoryList!![two].subCategoryList!![three].goodsCategoryName, firstClassCategoryList[one].subCategoryList!![two].subCategoryList!![three].goodsCategoryId, null))
                                }
                                thirdTempList.add(thirdList)
                            }

                        }
                        // Added only after all children are collected, keeping the three lists
                        // index-aligned.
                        mListLabelTwo.add(secondTempList)
                        mListLabelThere.add(thirdTempList)
                    }

                }

            }

            REQUEST_UPLOAD_IMAGE -> {
                // Mirrors the upload callback in uploadImage: store the key and move on to the
                // next image in the batch.
                date as String
                mListPhoto.add(date)
                mAtomicIndex++
                if (mAtomicIndex < mImagesPhoto.size) {
                    uploadImage(mAtomicIndex)
                }

            }
            REQUEST_UPLOAD_VIDEO -> {
                date as String
                // Stores the uploaded video's key, which is sent on save.
                mListVideo.add(date)
                ToastUtil.showSuccessToast("", this@GoodsManagerActivity)

            }

            REQUEST_UPDATE_GOODS -> {
                date as Boolean
                // Only a true result closes the screen, reports RESULT_OK and posts event 1005;
                // false leaves the form open.
                if (date) {
                    ToastUtil.showSuccessToast("", this@GoodsManagerActivity)
                    setResult(RESULT_OK)
                    finish()
                    EventMap.postEventCode1005()
                }
            }

            ADD_NEW_GOODS -> {
                // Adding closes the screen and posts the same event whatever the result data is.
                finish()
                EventMap.postEventCode1005()
            }

            REQUEST_UPLOAD_OR_DISMOUNT_GOODS -> {
                date as Boolean
                if (date) {
                    ToastUtil.showSuccessToast("", this@GoodsManagerActivity)
                    finish()
                }
            }


        }
    }

    override fun showError(tag: Int, msg: String?) {
        // Shows the presenter's message; a null message appears as "null".
        ToastUtil.showSuccessToast("" + msg, this@GoodsManagerActivity)
    }




    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled pickers are ignored; an OK result needs a non-null data intent.
        if (resultCode == RESULT_OK) {
            // Replaces the previous batch, so the upload indexes refer only to these new paths.
            mImagesPhoto = data!!.getStringArrayListExtra(ImageSelector.SELECT_RESULT)
            when (requestCode) {
                PHOTO_REQUEST_CODE -> {
                    if (mImagesPhoto.size > 0) {
                        // Local picks are shown at once with typeFrom 1 while their upload runs.
                        repeat(mImagesPhoto.size) {
                            val photo = PhotoBean(mImagesPhoto[it], 1, 1, 0)
                            mPhotoAdapter.data?.add(photo)
                        }
                        mPhotoAdapter.notifyDataSetChanged()
                    }
                    // Starts the upload chain at the first new image; each success starts the next
                    // one.
                    uploadImage(0)
                }
                VIDEO_REQUEST_CODE -> {
                    if (mImagesPhoto.size > 0) {
                        mVideoPath = mImagesPhoto[0]
                        // Videos longer than 60,000 ms are rejected before any compression or
                        // display.
                        if (RongUtils.getVideoDuration(this, mVideoPath) > 60 * 1000) {
                            ToastUtil.showSuccessToast("视频长度不能超过60秒！", this)
                            return
                        }
                        // 视频压缩
                        showLoading()

                        val parImagesPhoto = arrayListOf<String>()
                        val photo = PhotoBean(mImagesPhoto[0], 1, 2, 0)

                        val path = mVideoPath
                        // The compressed file is written under the Rong kit's image save
                        // directory, named from the current time.
                        val videoSavePath = KitStorageUtils.getImageSavePath(RongContext.getInstance()) + File.separator + "" + SimpleDateFormat("", Locale.CHINA).format(Date()) + ""
                        //调用VideoCompress类对视频进行压缩  参数1：视频路径
                        //参数2：压缩后视频保存的路径
                        //参数3：压缩监听
                        VideoCompress.compressVideo(path, videoSavePath, GoodsManagerActivityCompressListener(this, videoSavePath))


                        // The picked video is shown right away, before compression has finished.
                        mVideoAdapter.data?.add(photo)
                        mVideoAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }




    private fun uploadImage(index: Int) {
        // Uploads one image at a time; mUploadOssBean must already be set.
        showLoading()
        OssUtils.uploadFileToAliOss(this@GoodsManagerActivity, mImagesPhoto[index], mUploadOssBean.bucket, 1, object : OssUtils.UploadAliCallBack {
            override fun onSuccess(resultKey: String, objectKey: String) {
                this@GoodsManagerActivity.runOnUiThread(object : Runnable {
                    override fun run() {
                        mListPhoto.add(resultKey)
                        // Example with 3 images: successes at indexes 0 and 1 start the next
                        // upload; after the third, the index reaches 3, which equals the size, so
                        // the toast shows, loading hides and the index resets.
                        mAtomicIndex++
                        if (mAtomicIndex < mImagesPhoto.size) {
                            uploadImage(mAtomicIndex)
                        }
                        if (mAtomicIndex == mImagesPhoto.size) {
                            ToastUtil.showSuccessToast("图片上传成功！", this@GoodsManagerActivity)
                            hideLoading()
                            mAtomicIndex = 0
                        }
                    }
                })

            }

            // A failure stops the chain and resets the index; keys already uploaded stay in
            // mListPhoto.
            override fun onFailure() {
                this@GoodsManagerActivity.runOnUiThread(object : Runnable {
                    override fun run() {
                        ToastUtil.showSuccessToast("图片上传失败！", this@GoodsManagerActivity)
                        hideLoading()
                        mAtomicIndex = 0
                    }
                })
            }
        })
    }

    private fun showLabel(tv_label1: TextView, tv_label2: TextView, tv_label3: TextView, tv_label4: TextView, tv_label5: TextView, list: List<String>) {
        // More than five labels are capped at five; five or fewer start at 0, which first hides
        // all views and then uses the real count. Example: 7 names shows the first 5; 3 names
        // shows three; an empty list hides all five.
        var size = if (list.size > 5) {
            list.subList(0, 5).size
        } else {
            0
        }
        if (size == 0) {
            size = list.size
            tv_label1.visibility = View.GONE
            tv_label2.visibility = View.GONE
            tv_label3.visibility = View.GONE
            tv_label4.visibility = View.GONE
            tv_label5.visibility = View.GONE
        }
        if (size == 1) {
            tv_label1.visibility = View.VISIBLE
            tv_label2.visibility = View.GONE
            tv_label3.visibility = View.GONE
            tv_label4.visibility = View.GONE
            tv_label5.visibility = View.GONE
            // Each name is passed through TextHandleUtils.abbreviate5 before display.
            tv_label1.text = TextHandleUtils.abbreviate5(list.get(0))
        }
        if (size == 2) {
            tv_label1.visibility = View.VISIBLE
            tv_label2.visibility = View.VISIBLE
            tv_label3.visibility = View.GONE
            tv_label4.visibility = View.GONE
            tv_label5.visibility = View.GONE
            tv_label1.text = TextHandleUtils.abbreviate5(list.get(0))
            tv_label2.text = TextHandleUtils.abbreviate5(list.get(1))
        }
        if (size == 3) {
            tv_label1.visibility = View.VISIBLE
            tv_label2.visibility = View.VISIBLE
            tv_label3.visibility = View.VISIBLE
            tv_label4.visibility = View.GONE
            tv_label5.visibility = View.GONE
            tv_label1.text = TextHandleUtils.abbreviate5(list.get(0))
            tv_label2.text = TextHandleUtils.abbreviate5(list.get(1))
            tv_label3.text = TextHandleUtils.abbreviate5(list.get(2))
        }
        if (size == 4) {
            tv_label1.visibility = View.VISIBLE
            tv_label2.visibility = View.VISIBLE
            tv_label3.visibility = View.VISIBLE
            tv_label4.visibility = View.VISIBLE
            tv_label5.visibility = View.GONE
            tv_label1.text = TextHandleUtils.abbreviate5(list.get(0))
            tv_label2.text = TextHandleUtils.abbreviate5(list.get(1))
            tv_label3.text = TextHandleUtils.abbreviate5(list.get(2))
            tv_label4.text = TextHandleUtils.abbreviate5(list.get(3))
        }
        if (size == 5) {
            tv_label1.visibility = View.VISIBLE
            tv_label2.visibility = View.VISIBLE
            tv_label3.visibility = View.VISIBLE
            tv_label4.visibility = View.VISIBLE
            tv_label5.visibility = View.VISIBLE
            tv_label1.text = TextHandleUtils.abbreviate5(list.get(0))
            tv_label2.text = TextHandleUtils.abbreviate5(list.get(1))
            tv_label3.text = TextHandleUtils.abbreviate5(list.get(2))
            tv_label4.text = TextHandleUtils.abbreviate5(list.get(3))
            tv_label5.text = TextHandleUtils.abbreviate5(list.get(4))
        }
    }

    fun getReulstList(): MutableList<String> {
        // Returns the same list object, so changes a caller makes also change the keys sent on
        // save.
        return mListPhoto
    }

    private fun offlineGoods(tagId: Int, operate: Boolean, uniqueId: String) {
        val idList = ArrayList<Int>()
        idList.add(tagId)
        // Wraps the single id in a list together with the operate flag and uniqueId, then converts
        // it to a JsonObject in the same way as getUpdateGoodsParams.
        val updateOfflineGoodsBean = UploadOrDismountGoodsBean(operate, uniqueId, idList)
        val content = GsonUtils.toJson(updateOfflineGoodsBean)
        val elemet = JsonParser().parse(content)
        presenter.uploadOrDismountGoods(REQUEST_UPLOAD_OR_DISMOUNT_GOODS, elemet.asJsonObject, true)
    }

    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder?) {
        // The helper exists once initRecyclerView has run; the view holder must not be null.
        if (mItemTouchHelper != null) {
            mItemTouchHelper!!.startDrag(viewHolder!!)
        }
    }





    /**
     * onSuccess dispatches on these request tags, so each value must stay distinct; the two
     * activity request codes below only need to differ from each other.
     */
    companion object {
        const val REQUEST_GOODS_INFO = 1001
        const val REQUEST_LABEL_INFO = 1002
        const val REQUEST_STYLE_LABEL = 1003
        const val REQUEST_SENCE_LABEL = 1004
        const val REQUEST_UPLOAD_IMAGE = 1005
        const val REQUEST_UPLOAD_VIDEO = 1006
        const val REQUEST_UPDATE_GOODS = 1007
        const val ADD_NEW_GOODS = 10011
        const val REQUEST_ALIOSS_INFO = 1009
        const val REQUEST_UPLOAD_OR_DISMOUNT_GOODS = 10010

        const val PHOTO_REQUEST_CODE = 1000
        const val VIDEO_REQUEST_CODE = 1008
    }




}
