/*
 * Shop settings screen. initData asks for the shop's info and for its product label options at
 * once, and onSuccess routes each answer by tag into the form, the label state and the photo list.
 * Picking an image uploads it right away: a logo answer replaces logoKey, and a photo answer is
 * appended to photos. Labels are chosen in SelectLabelPopup over the loaded options and kept as
 * ids in labelIds. save builds one JSON body from the form and this state, and the screen finishes
 * when the save answer is not false.
 */
package com.ralbetra.park.business.ui.shop

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.ralbetra.park.business.R
import com.ralbetra.park.business.data.bean.LabelBean
import com.ralbetra.park.business.data.bean.SelectLabelBean
import com.ralbetra.park.business.data.bean.shopmanager.ShopFileBean
import com.ralbetra.park.business.data.bean.shopmanager.ShopInfoBean
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.business.widget.SelectLabelPopup
import com.ralbetra.park.foundation.util.ParamsBuilder
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.wedget.NativeTitleBar
import com.ralbetra.park.publicview.utils.GlideImageLoader

/**
 * Edits a shop's info (extra "shopUniqueId"): logo, name, phone, address, short description,
 * product labels and shop photos. Loads with getShopInfo, uploads a new logo (uploadShopLogo, the
 * answer is the logo key) and photos (uploadShopFile), and saves with editShopInfo.
 */
class ShopSettingActivity : BaseIMActivity<ShopPresenter>(), ShopContract.IShopView {

    companion object {
        const val EXTRA_SHOP_UNIQUE_ID = "shopUniqueId"
        private const val TAG_INFO = 1
        private const val TAG_LABEL = 2
        private const val TAG_LOGO = 3
        private const val TAG_FILE = 4
        private const val TAG_SAVE = 5
        private const val REQUEST_LOGO = 201
        private const val REQUEST_PHOTO = 202
        private const val RESULT_IMAGES = 1004

        /** Label type of the shop's product labels. */
        private const val SHOP_LABEL_TYPE = 1
    }

    /**
     * Empty when the extra is missing; the value is sent as is to getShopInfo and in the save
     * body.
     */
    private var shopUniqueId = ""
    private var shopInfo: ShopInfoBean? = null
    /**
     * Starts as the loaded shop's key and is replaced by each logo upload answer.
     */
    private var logoKey = ""
    /** Only what the user changed here is sent back: a new logo key, the photo list. */
    private var logoChanged = false
    private var photosChanged = false
    /**
     * Ids of the chosen labels, the only label state sent on save.
     */
    private val labelIds = ArrayList<Int>()
    /**
     * All label options. They are filled from the shop's own labels if the info answer comes
     * first, then replaced by the getLabelInfo answer.
     */
    private val labels = ArrayList<SelectLabelBean>()
    /**
     * Starts as the shop's image list; each upload answer is appended.
     */
    private val photos = ArrayList<ShopFileBean>()

    override fun getLayoutId(): Int = R.layout.business_activity_shop_setting

    override fun registerPresenter(): Class<ShopPresenter> = ShopPresenter::class.java

    override fun initView() {
        super.initView()
        shopUniqueId = intent.getStringExtra(EXTRA_SHOP_UNIQUE_ID) ?: ""
        val titleBar = findViewById<NativeTitleBar>(R.id.common_bar)
        titleBar.setTitle("店铺设置")
        titleBar.setOnBackListener(object : NativeTitleBar.OnBackClickListener {
            override fun onBackClick(v: View) {
                finish()
            }
        })
        initOnClickListener(R.id.shop_setting_logo_rl, R.id.shop_setting_label_rl,
            R.id.shop_setting_photo_add_tv, R.id.shop_setting_save_tv)
    }

    override fun initData() {
        super.initData()
        presenter.getShopInfo(TAG_INFO, shopUniqueId, true)
        // Only the first 100 labels of this type are offered. The two requests run together and
        // may answer in either order; showInfo and TAG_LABEL each handle both orders.
        presenter.getLabelInfo(TAG_LABEL, ParamsBuilder.create().addNumber("labelType", SHOP_LABEL_TYPE)
            .addNumber("pageNo", 1).addNumber("pageSize", 100).toJsonObject(), false)
    }

    override fun onClickEvent(paramView: View?) {
        when (paramView?.id) {
            R.id.shop_setting_logo_rl -> pickImage(REQUEST_LOGO)
            R.id.shop_setting_photo_add_tv -> pickImage(REQUEST_PHOTO)
            R.id.shop_setting_label_rl -> {
                // isSelect is reset from labelIds before each opening, since options loaded before
                // the info answer were marked against an empty selection.
                labels.forEach { it.isSelect = labelIds.contains(it.id) }
                val popup = SelectLabelPopup(this, labels, object : SelectLabelPopup.OnSelectLabelListener {
                    override fun onSelected(labelList: List<SelectLabelBean>) {
                        labelIds.clear()
                        // The popup's selection replaces the chosen ids entirely; showLabels then
                        // shows the names of the options with those ids.
                        labelList.forEach { labelIds.add(it.id) }
                        showLabels()
                    }
                })
                popup.setTitle("店铺标签")
                popup.show()
            }
            R.id.shop_setting_save_tv -> save()
        }
    }

    /**
     * Opens the album grid for one image (single selection).
     */
    private fun pickImage(requestCode: Int) {
        ImagePicker.getInstance().apply {
            setImageLoader(GlideImageLoader())
            d(false) // multi mode off
        }
        startActivityForResult(Intent(this, ImageGridActivity::class.java), requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both pick requests accept only this result code with data, so a cancelled pick does
        // nothing.
        if (resultCode != RESULT_IMAGES || data == null) {
            return
        }
        @Suppress("UNCHECKED_CAST")
        val images = data.getSerializableExtra("extra_result_items") as? ArrayList<ImageItem>
        // Only the first picked image is used, and nothing happens without a path.
        val path = images?.firstOrNull()?.path ?: return
        when (requestCode) {
            REQUEST_LOGO -> {
                // The new logo shows at once, before its upload answers; logoKey changes only when
                // the upload succeeds.
                GlideImageLoader().loadCircle(this, path, findViewById(R.id.shop_setting_logo_iv), R.mipmap.home_shop_default_logo_new)
                presenter.uploadShopLogo(TAG_LOGO, arrayListOf(path), true)
            }
            REQUEST_PHOTO -> presenter.uploadShopFile(TAG_FILE, arrayListOf(path), true)
        }
    }

    private fun save() {
        val name = text(R.id.shop_setting_name_et)
        // The name is the only required field; an empty name stops the save with a toast.
        if (name.isEmpty()) {
            ToastUtil.showSuccessToast("请输入店铺名称", this)
            return
        }
        val data = JsonObject()
        data.addProperty("shopUniqueId", shopUniqueId)
        data.addProperty("shopName", name)
        data.addProperty("mobile", text(R.id.shop_setting_mobile_et))
        data.addProperty("address", text(R.id.shop_setting_address_et))
        data.addProperty("shortDesc", text(R.id.shop_setting_desc_et))
        // Without a new upload the logo key is left out.
        if (logoChanged) {
            data.addProperty("logoKey", logoKey)
        }
        // Labels are always sent, even when the list is empty.
        data.add("productLabelIds", JsonArray().apply { labelIds.forEach { add(it) } })
        if (photosChanged) {
            // Photo ids are sent only after an upload on this screen. The video ids are then sent
            // unchanged from the loaded info, as this screen doesn't edit videos.
            data.add("shopImgIds", JsonArray().apply { photos.forEach { add(it.id) } })
            data.add("shopVideoIds", JsonArray().apply { shopInfo?.shopVideoList?.forEach { add(it.id) } })
        }
        presenter.editShopInfo(TAG_SAVE, data, true)
    }

    private fun text(id: Int): String = findViewById<EditText>(id).text.toString().trim()

    override fun onSuccess(tag: Int, data: Any?) {
        when (tag) {
            TAG_INFO -> (data as? ShopInfoBean)?.let { showInfo(it) }
            // Options are marked selected against labelIds as it stands now; the popup marks them
            // again when it opens.
            TAG_LABEL -> (data as? LabelBean)?.list?.let { list ->
                labels.clear()
                list.forEach { labels.add(SelectLabelBean(it.labelName, labelIds.contains(it.id), it.id, it.labelType)) }
            }
            TAG_LOGO -> (data as? String)?.let {
                logoKey = it
                // logoChanged makes save send the new key.
                logoChanged = true
            }
            TAG_FILE -> (data as? ShopFileBean)?.let {
                photos.add(it)
                photosChanged = true
                showPhotos()
            }
            TAG_SAVE -> {
                // Only a false answer counts as failure; any other answer, null included, counts
                // as success and closes the screen.
                if (data == false) {
                    ToastUtil.showSuccessToast("保存失败", this)
                } else {
                    ToastUtil.showSuccessToast("保存成功", this)
                    finish()
                }
            }
        }
    }

    override fun showError(tag: Int, msg: String?) {
        ToastUtil.showSuccessToast(msg, this)
    }

    private fun showInfo(info: ShopInfoBean) {
        shopInfo = info
        logoKey = info.logoKey
        findViewById<EditText>(R.id.shop_setting_name_et).setText(info.shopName)
        findViewById<EditText>(R.id.shop_setting_mobile_et).setText(info.mobile)
        findViewById<EditText>(R.id.shop_setting_address_et).setText(info.address)
        findViewById<EditText>(R.id.shop_setting_desc_et).setText(info.shortDesc)
        GlideImageLoader().loadCircle(this, info.logo, findViewById<ImageView>(R.id.shop_setting_logo_iv), R.mipmap.home_shop_default_logo_new)
        labelIds.clear()
        info.labelVOList.forEach { labelIds.add(it.id) }
        // Filled only when getLabelInfo hasn't answered yet, so the popup has at least the shop's
        // own labels; a later TAG_LABEL answer replaces them.
        if (labels.isEmpty()) {
            info.labelVOList.forEach { labels.add(SelectLabelBean(it.labelName, true, it.id, it.labelType)) }
        }
        // The names come from the info itself, because the options may not have loaded yet.
        showLabels(info.labelVOList.map { it.labelName })
        photos.clear()
        photos.addAll(info.shopImgList)
        showPhotos()
    }

    /**
     * By default shows the names of the options whose id is in labelIds, joined by 、; with no
     * names it shows the placeholder 请选择.
     */
    private fun showLabels(names: List<String> = labels.filter { labelIds.contains(it.id) }.map { it.labelName }) {
        findViewById<TextView>(R.id.shop_setting_label_tv).text = if (names.isEmpty()) "请选择" else names.joinToString("、")
    }

    private fun showPhotos() {
        // Shows only the count, so three photos give 已上传 3 张.
        findViewById<TextView>(R.id.shop_setting_photo_tv).text = "已上传 ${photos.size} 张"
    }
}
