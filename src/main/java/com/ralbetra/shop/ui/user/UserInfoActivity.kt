/*
 * Lets the user edit their display name and avatar. initData fills the form from BaseManager, and
 * the head row opens an action sheet for album or camera. Each choice checks its permission, shows
 * a PermissionDialog explanation if needed, then starts ImageGridActivity with REQUEST_IMAGE;
 * onActivityResult stores the picked path in headImagePath and previews it. On save, a picked
 * avatar is uploaded first and onImageUploaded then sends the key together with userName; without
 * an avatar only a changed name is sent. onEditResult closes the screen with RESULT_OK on success.
 */
package com.ralbetra.shop.ui.user

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.KeyboardUtils
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.wedget.NativeTitleBar
import com.ralbetra.park.publicview.utils.GlideImageLoader
import com.ralbetra.park.publicview.utils.VerifyUtils
import com.ralbetra.park.publicview.wedget.ActionSheetDialog
import com.ralbetra.shop.R
import com.ralbetra.shop.util.TextHandleUtils
import com.ralbetra.shop.view.PermissionDialog
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.view.CropImageView
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_user_info.*

@Route(path = "/app/main/userEditActivity")
class UserInfoActivity : BaseIMActivity<UserInfoPresenter>(), UserInfoContract.IUserInfoView {

    // Assigned in initImagePicker from ImagePicker.getInstance(), so the settings go to the
    // instance getInstance returns rather than to one owned by this screen.
    private lateinit var imagePicker: ImagePicker
    // Stays empty until a picture comes back from ImageGridActivity; any non-blank value sends the
    // next save through the upload step.
    private var headImagePath: String = ""
    // Set only when save is tapped and read again in onImageUploaded after the upload finishes, so
    // the name sent is the one trimmed at the tap, not the text field's current content.
    private var userName: String = ""

    override fun registerPresenter(): Class<UserInfoPresenter> {
        return UserInfoPresenter::class.java
    }

    override fun initView() {
        super.initView()
        setMiuiStatusBar()
        common_bar.setTitle("编辑资料")
        // Back also returns RESULT_OK, even when nothing was saved.
        common_bar.setOnBackListener(object : NativeTitleBar.OnBackClickListener {
            override fun onBackClick(v: View) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        // Runs in initView, so the picker is configured before the user can start any pick.
        initImagePicker()
        KeyboardUtils.showKeyboard(user_info_name_et)
    }

    override fun initData() {
        super.initData()
        user_info_name_et.setText(BaseManager.userName)
        // Puts the cursor at the end of the prefilled name.
        user_info_name_et.setSelection(user_info_name_et.getText().toString().length)
        user_info_phone_tv.text = TextHandleUtils.maskPhoneNumber(BaseManager.userMobile)
        GlideImageLoader().loadCircle(this, BaseManager.userHeadImg, user_info_head_iv, R.mipmap.my_user_head)
    }

    //头像和保存按钮的点击事件
    fun onUserInfoClick(v: View) {
        // Dispatches on the clicked view's id; ids other than the head row and the save button do
        // nothing.
        when (v.id) {
            R.id.user_info_item_head_rl -> {
                val dialog = ActionSheetDialog(this)
                dialog.builder()
                dialog.addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.BLACK, object : ActionSheetDialog.OnSheetItemClickListener {
                    override fun onClick(which: Int) {
                        val permissions = RxPermissions(this@UserInfoActivity)
                        // If read access is already granted the album opens at once; otherwise the
                        // explanation dialog comes first and the system request is made only after
                        // onAgree.
                        if (!permissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            val permissionDialog = PermissionDialog(this@UserInfoActivity)
                            permissionDialog.setDialogTitle("“示例商城”需要访问您的相册权限")
                            permissionDialog.setDialogContent("示例商城需要访问您的相册，以便帮您实现上传头像等服务")
                            permissionDialog.setRemindListener(object : PermissionDialog.OnRemindListener {
                                override fun onAgree() {
                                    // request emits a single Boolean; the album opens only when it
                                    // is true, so a denial ends the flow with no message.
                                    RxPermissions(this@UserInfoActivity).request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe { aBoolean ->
                                        if (aBoolean) {
                                            val intent = Intent(this@UserInfoActivity, ImageGridActivity::class.java)
                                            startActivityForResult(intent, REQUEST_IMAGE)
                                        }
                                    }
                                }

                                // Declining the explanation dialog closes it and starts nothing.
                                override fun onNotAgree() {}
                            })

                            permissionDialog.show()
                        } else {
                            val intent = Intent(this@UserInfoActivity, ImageGridActivity::class.java)
                            startActivityForResult(intent, REQUEST_IMAGE)
                        }
                    }
                })
                dialog.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.BLACK, object : ActionSheetDialog.OnSheetItemClickListener {
                    override fun onClick(which: Int) {
                        val permissions = RxPermissions(this@UserInfoActivity)
                        // Only CAMERA is checked here, but onAgree below also asks for
                        // WRITE_EXTERNAL_STORAGE.
                        if (!permissions.isGranted(Manifest.permission.CAMERA)) {
                            val permissionDialog = PermissionDialog(this@UserInfoActivity)
                            permissionDialog.setDialogTitle("“示例商城”需要访问您的相机权限")
                            permissionDialog.setDialogContent("示例商城需要访问您的相机，以便帮您实现拍摄头像等服务")
                            permissionDialog.setRemindListener(object : PermissionDialog.OnRemindListener {
                                override fun onAgree() {
                                    // 多个权限逐个回调，只打开一次相机
                                    var pending = true
                                    // The WRITE_EXTERNAL_STORAGE result is never checked, so the
                                    // camera opens once CAMERA is granted even if storage is
                                    // denied; if CAMERA is denied, nothing opens.
                                    RxPermissions(this@UserInfoActivity).requestEach(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe { permission ->
                                        if (permission.granted && permission.name == Manifest.permission.CAMERA && pending) {
                                            pending = false
                                            val intent = Intent(this@UserInfoActivity, ImageGridActivity::class.java)
                                            intent.putExtra("TAKE", true) // 是否是直接打开相机
                                            startActivityForResult(intent, REQUEST_IMAGE)
                                        }
                                    }
                                }

                                override fun onNotAgree() {}
                            })

                            permissionDialog.show()
                        } else {
                            val intent = Intent(this@UserInfoActivity, ImageGridActivity::class.java)
                            intent.putExtra("TAKE", true) // 是否是直接打开相机
                            startActivityForResult(intent, REQUEST_IMAGE)
                        }
                    }
                })
                dialog.show()
            }

            R.id.user_info_save_btn -> {
                // Trimming before the emptiness check means a name of only spaces, e.g. "   ",
                // becomes "" and is rejected with a toast.
                userName = user_info_name_et.getText().toString().trim()
                if (TextUtils.isEmpty(userName)) {
                    ToastUtil.showSuccessToast("用户名不能为空", this)
                    return
                }
                // The avatar path takes priority; the name is not dropped, because onImageUploaded
                // sends it with the image key, so one edit request covers both changes.
                if (!VerifyUtils.isBlank(headImagePath)) {
                    val paths = ArrayList<String>()
                    paths.add(headImagePath)
                    presenter.uploadImages(paths)
                } else {
                    // With no new avatar and the same name as BaseManager.userName, the screen
                    // closes without any request; a different name is sent alone with code 2.
                    if (userName == BaseManager.userName) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else
                        presenter.editUserInfo2(BaseManager.userId, null, userName, 2)
                }
            }
        }
    }

    // Sets the Glide image loader and the rectangular crop frame on the picker, plus the other
    // settings below, before any pick begins.
    private fun initImagePicker() {
        //图片选择器初始化
        imagePicker = ImagePicker.getInstance()
        imagePicker.setImageLoader(GlideImageLoader())   //设置图片加载器
        imagePicker.c(true)
        imagePicker.b(true)
        imagePicker.a(false)
        imagePicker.d(true)
        imagePicker.a(1)
        imagePicker.setStyle(CropImageView.Style.RECTANGLE)//裁剪框的形状
        imagePicker.d(800)
        imagePicker.e(800)
        imagePicker.b(1000)
        imagePicker.c(1000)
    }

    // Only resultCode 1004 with REQUEST_IMAGE and non-null data is handled; any other result, such
    // as a cancelled pick, leaves headImagePath and the preview unchanged.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 1004) {
            if (data != null && requestCode == REQUEST_IMAGE) {
                val images = data.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>
                // Only the first returned item is used, and a later pick replaces an earlier one,
                // so only the latest path is uploaded.
                headImagePath = images[0].path
                GlideImageLoader().loadCircle(this, headImagePath, user_info_head_iv, R.mipmap.my_user_head)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_user_info
    }

    override fun showToast(msg: String?) {
        ToastUtil.showSuccessToast(msg, this)
    }

    // code is not used here; on failure the screen stays open with the entered values so the user
    // can save again.
    override fun onEditResult(success: Boolean, code: Int) {
        if (success) {
            ToastUtil.showSuccessToast("修改成功", this)
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            ToastUtil.showSuccessToast("修改失败", this)
        }
    }

    // Second step of an avatar save: the key from the upload and the name captured at the save tap
    // go out in one edit, marked with code 1.
    override fun onImageUploaded(imgKey: String) {
        presenter.editUserInfo2(BaseManager.userId, imgKey, userName, 1)
    }

    companion object {
        /**
         * Album and camera share this request code, so onActivityResult treats both results the
         * same way.
         */
        private val REQUEST_IMAGE = 100
    }
}
