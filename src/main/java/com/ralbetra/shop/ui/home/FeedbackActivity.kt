package com.ralbetra.shop.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.wedget.NativeTitleBar
import com.ralbetra.park.publicview.utils.GlideImageLoader
import com.ralbetra.shop.R
import com.ralbetra.shop.ui.adapter.ImagePickerAdapter
import com.ralbetra.shop.view.TipDialog
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.ui.ImagePreviewDelActivity

import kotlinx.android.synthetic.main.activity_feedback.*

import java.io.Serializable

/**
 * 意见反馈
 */
class FeedbackActivity : BaseIMActivity<FeedbackPresenter>(), FeedbackContract.IFeedbackView {

    /**
     * Each what=0 message is one finished upload. The batch is submitted only when the count
     * reaches imageItems.size, so no partial key list is ever sent.
     */
    private val upImgHandle = object : Handler() {
        override fun handleMessage(msg: Message?) {
            if (msg?.what == 0) {//图片上传成功消息
                uploadedCount++
                if (uploadedCount == imageItems.size) {//所有图片上传成功，开始提交
                    presenter.feedback(imgKeys, feedback_et.text.toString().trim())
                }
            }
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun registerPresenter(): Class<FeedbackPresenter> {
        return FeedbackPresenter::class.java
    }

    /**
     * The adapter holds this same list, so each change here is followed by replaceData.
     */
    private val imageItems = ArrayList<ImageItem>()
    /**
     * Matches the grid span of 4 below, so all chosen images fit on one row.
     */
    private val maxImgSize = 4
    private var imgKeys: ArrayList<String>? = null
    private lateinit var mAdapter: ImagePickerAdapter
    private lateinit var imagePicker: ImagePicker
    /**
     * Reset on every submit so a second submit counts from zero again.
     */
    private var uploadedCount = 0


    companion object {
        private const val REQUEST_CODE_IMAGE = 100
        private const val REQUEST_CODE_PREVIEW = 101
    }


    override fun initView() {
        super.initView()
        setMiuiStatusBar()

        common_bar.setTitle("意见反馈")
        common_bar.setOnBackListener(object : NativeTitleBar.OnBackClickListener {
            override fun onBackClick(view: View) {
                // Leaving through the title bar back button reports RESULT_OK whether or not
                // anything was submitted.
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        feedback_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable?) {
                val content = text.toString().trim()
                // Counts the trimmed text, e.g. "  hello  " shows "5/100字". Nothing here blocks
                // text past 100.
                feed_back_font_num_tv.text = "${content.length}/100字"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })


        mAdapter = ImagePickerAdapter(this, maxImgSize, imageItems)
        mAdapter.setOnItemClickListener(object : ImagePickerAdapter.OnRecyclerViewItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                when (view?.id) {
                    R.id.iv_img ->
                        if (position == -1) {
                            //打开选择,本次允许选择的数量
                            imagePicker!!.a(maxImgSize - imageItems.size)
                            // The call above receives maxImgSize - imageItems.size, e.g. 4 - 1 = 3
                            // with one image held.
                            val intent = Intent(this@FeedbackActivity, ImageGridActivity::class.java)
                            startActivityForResult(intent, REQUEST_CODE_IMAGE)
                        } else {
                            /*打开预览*/
                            val intentPreview = Intent(this@FeedbackActivity, ImagePreviewDelActivity::class.java)
                            // The preview returns under this same key with result code 1005, and
                            // that list replaces the whole selection.
                            intentPreview.putExtra("extra_image_items", imageItems as Serializable)
                            intentPreview.putExtra("extra_from_items", true)
                            intentPreview.putExtra("selected_image_position", position)
                            startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW)
                        }

                    R.id.iv_sub -> {
                        // The adapter position is used directly as the list index, since both
                        // share one list.
                        imageItems.removeAt(position)
                        mAdapter.replaceData(imageItems)
                    }

                }
            }
        })

        val recyclerView = findViewById<RecyclerView>(R.id.feedback_rv)
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        recyclerView.adapter = mAdapter

        imagePicker = ImagePicker.getInstance()
        imagePicker!!.setImageLoader(GlideImageLoader())   //设置图片加载器
        imagePicker!!.c(true)
        imagePicker!!.b(false)
        imagePicker!!.a(true)
        imagePicker!!.d(true)

        imagePicker!!.a(maxImgSize)                       //选中数量
        imagePicker!!.d(800)
        imagePicker!!.e(800)
        imagePicker!!.b(1000)
        imagePicker!!.c(1000)
    }

    /**
     * 点击提交评论
     */
    fun onFeedbackClick(view: View) {
        val comment = feedback_et.text.toString().trim()
        // The limit applies after trimming, e.g. " 123456789 " has 9 characters and is rejected.
        if (!TextUtils.isEmpty(comment) && comment.length >= 10) {
            if (imageItems.isNotEmpty()) {
                showLoading()
                // Fresh keys and counter per submit, so the handler only sees this round's
                // uploads.
                imgKeys = ArrayList()
                uploadedCount = 0
                // One request per image, each with a one-element list. They run at the same time,
                // and each reports back through onImageUploaded.
                for (item in imageItems) {
                    val paths = ArrayList<String>()
                    paths.add(item.path)
                    presenter.upImg(paths)
                }
            } else presenter.feedback(null, comment)
        } else ToastUtil.showSuccessToast("问题描述必须在10个字以上！", this)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A picker or preview closed without a result gives null data and changes nothing.
        if (data == null) return
        // Both the result code and the request code must match before the list is touched.
        when (resultCode) {
            //添加图片返回
            1004 ->
                if (requestCode == REQUEST_CODE_IMAGE) {
                    val images = data!!.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>
                    // New picks are appended to the images already held.
                    imageItems.addAll(images)
                    mAdapter.replaceData(imageItems)

                }
            //预览图片返回
            1005 ->
                if (requestCode == REQUEST_CODE_PREVIEW) {
                    val images = data!!.getSerializableExtra("extra_image_items") as ArrayList<ImageItem>
                    // The preview returns the full remaining list, so it replaces rather than
                    // appends.
                    imageItems.clear()
                    imageItems.addAll(images)
                    mAdapter.replaceData(imageItems)
                }
            else -> {

            }
        }


    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any count messages still queued, so no submit starts after the screen is gone.
        upImgHandle.removeMessages(0)
    }


    override fun showToast(message: String?) {
        ToastUtil.showSuccessToast(message, this)
    }

    override fun showSubmitResult(isSuccess: Boolean) {
        if (isSuccess) {
            val dialog = TipDialog(this)
            dialog.setTitle("提交成功")
            dialog.setMessage("非常感谢您的宝贵意见！")
            dialog.setListener(object : TipDialog.OnTipDialogListener {
                override fun onConfirm() {
                    finish()
                }
            })
            dialog.show()
        } else ToastUtil.showSuccessToast("提交失败", this)
    }

    override fun onImageUploaded(imgKey: String) {
        // The key is stored before the message is queued, so the handler's final count always has
        // every key.
        imgKeys!!.add(imgKey)
        upImgHandle.sendEmptyMessage(0)
    }

}
