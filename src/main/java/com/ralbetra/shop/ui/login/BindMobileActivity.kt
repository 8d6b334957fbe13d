/*
 * Screen for binding a phone number, reusing the login layout with a different title and a hidden
 * icon. Typing enables the button once the input reaches 11 characters, and tapping it checks the
 * number and asks LoginPresenter for a verification code. The presenter's showVerificationCode
 * callback opens VerificationCodeActivity for result. A RESULT_OK from that screen closes this one
 * with RESULT_OK too.
 */
package com.ralbetra.shop.ui.login

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.ralbetra.park.foundation.ui.base.BaseMvpActivity
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.publicview.utils.VerifyUtils
import com.ralbetra.park.publicview.wedget.ClearEditText
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.IMLoginBean

class BindMobileActivity : BaseMvpActivity<LoginPresenter>(), LoginContract.ILoginView {

    /**
     * Set on each button tap and read later by showVerificationCode, so a tap must come before
     * that presenter callback.
     */
    private var phone: String? = null

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun registerPresenter(): Class<LoginPresenter> {
        return LoginPresenter::class.java
    }

    override fun initView() {
        super.initView()
        setMiuiStatusBar()
        val loginTitle = findViewById<TextView>(R.id.login_title)
        loginTitle.setText("绑定手机号")
        val loginBackIv = findViewById<ImageView>(R.id.login_wei_xin_iv)
        loginBackIv.visibility = View.INVISIBLE
        val loginPhoneEt = findViewById<ClearEditText>(R.id.login_phone_et)
        val loginPhoneTv = findViewById<TextView>(R.id.login_line_tv)
        loginPhoneEt.setLineView(loginPhoneTv)

        findViewById<ClearEditText>(R.id.login_phone_et).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(phone: Editable?) {
                val myPhone = phone.toString()
                // Checks length only, counting untrimmed text: 11 characters including spaces
                // enable the button, yet the trimmed value may then fail VerifyUtils at tap.
                findViewById<Button>(R.id.login_btn).isEnabled = myPhone.length >= 11
            }

        })
        // Routes clicks on these two views to onClickEvent.
        initOnClickListener(R.id.login_btn, R.id.login_back_iv)
    }

    override fun startBindMobile() {
    }

    override fun onClickEvent(view: View?) {
        if (view == null) {
            return
        }
        when (view.id) {
            R.id.login_back_iv -> {
                finish()
            }
            R.id.login_btn -> {
                val loginPhoneEt = findViewById<ClearEditText>(R.id.login_phone_et)
                phone = loginPhoneEt.text.toString().trim()
                // When VerifyUtils returns false, the presenter is never called and no code is
                // requested.
                if (!VerifyUtils.verifyPhone(phone, this)) {
                    return

                }
                // The non-null assertion holds because phone was just assigned from toString().
                presenter.requestVerifyCode(phone!!)
            }
            else -> {

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks are needed: only a successful return from the screen opened in
        // showVerificationCode closes this one, while a back press keeps the user here to retry.
        if (RESULT_OK == resultCode && REQUEST_VERIFY_CODE == requestCode) {
            // Passes success on to whichever screen opened this one.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun showVerificationCode(msg: String) {
        ToastUtil.showSuccessToast("获取验证码成功", this)
        val intent = Intent(this, VerificationCodeActivity::class.java)
        intent.putExtra("", phone)
        intent.putExtra("msg", msg)
        // Its result arrives in onActivityResult under this request code.
        startActivityForResult(intent, REQUEST_VERIFY_CODE)
    }

    override fun onLoginError(message: String?) {
        ToastUtil.showSuccessToast(message, this)

    }

    override fun sendLoginSuccessBroadcast() {
    }

    override fun onLoginSuccess(token: String) {
    }

    override fun onImLoginSuccess(bean: IMLoginBean) {
        TODO("not implemented")
    }

    companion object {
        /**
         * Ties the code screen's result back to this activity in onActivityResult.
         */
        private const val REQUEST_VERIFY_CODE = 1212
    }
}
