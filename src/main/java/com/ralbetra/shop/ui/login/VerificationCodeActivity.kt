/*
 * Lets the user enter the verification code sent to a phone number passed in the intent, and turns
 * a complete code into a presenter call. An empty BaseManager.wxOpenId leads to login2; otherwise
 * bindMobile2 binds the phone to that id. A 60-second CountDownTimer locks the resend view, which
 * reopens on finish and calls getVerificationCode2, and a successful resend restarts the
 * countdown. Presenter callbacks show toasts and tracking events; only onLoginSuccess sets
 * RESULT_OK and closes the screen.
 */
package com.ralbetra.shop.ui.login

import android.app.Activity
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.ralbetra.park.foundation.ui.base.BaseMvpActivity
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.util.bar.UMengEventUtils
import com.ralbetra.park.publicview.wedget.CommonDialog
import com.ralbetra.shop.R
import com.ralbetra.shop.view.CodeView
import com.ralbetra.shop.view.TipDialog

/**
 * 验证码
 */
class VerificationCodeActivity : BaseMvpActivity<VerificationCodePresenter>(), VerificationCodeContract.IVerificationCodeView {

    /**
     * Built in initView, started by startCountdown and cancelled in onDestroy.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Read from the intent; presenter calls dereference it with !!, so the caller must supply it.
     */
    private var phone: String? = null

    /**
     * Initial message shown through showTipDialog in initData.
     */
    private var message: String? = null

    override fun registerPresenter(): Class<VerificationCodePresenter> = VerificationCodePresenter::class.java

    override fun initView() {
        super.initView()
        setMiuiStatusBar()
        phone = intent.getStringExtra("")
        message = intent.getStringExtra("msg")
        findViewById<CodeView>(R.id.vc_view).setOnInputListener(object : CodeView.OnInputListener {
            override fun onInputComplete(code: String) {
                // A null or empty wxOpenId means a plain login; otherwise the code also binds the
                // phone to that id.
                if (TextUtils.isEmpty(BaseManager.wxOpenId)){
                    presenter.login2(phone!!, code)
                }else{
                    presenter.bindMobile2(phone!!, code, BaseManager.wxOpenId!!)
                }
            }

            override fun onInputIncomplete() {}
        })
        val tvPhone: TextView = findViewById(R.id.vc_phone_tv)
        tvPhone.text = this.phone
        // Only creates the timer. startCountdown uses a safe call, so it starts nothing unless
        // this has already run.
        initCountDownTimer()
        BuryPointUtils.trackPvUv(this, "", "", "" + this.phone, "", "")
        val params = HashMap<String, String>()
        params[""] = this.phone ?: ""
        UMengEventUtils.sendEvent(this, "", params)
    }

    override fun initData() {
        super.initData()
        startCountdown()
        showTipDialog(this.message ?: "")
    }

    override fun getLayoutId(): Int = R.layout.activity_verification_code

    fun onVerificationCodeClick(v: View) {
        when (v.id) {
            // Back asks for confirmation: the right button closes the screen and the left listener
            // does nothing.
            R.id.vc_back_iv -> {
                //返回键
                CommonDialog.Builder(this)
                        .withTitle("")
                        .withRightButtonText("")
                        .withRightClickListener(object : CommonDialog.OnClickListener {
                            override fun onClick(v: View) {
                                finish()
                            }
                        })
                        .withLeftButtonText("")
                        .withLeftClickListener(object : CommonDialog.OnClickListener {
                            override fun onClick(v: View) {}
                        })
                        .show()
            }
            // Reachable only while the view is enabled, that is after onFinish; a successful
            // resend disables it again through startCountdown.
            R.id.vc_time_tv -> {
                presenter.getVerificationCode2(phone!!)
            }
        }
    }

    /**
     * Cancelling stops ticks from updating the views of a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }
    }

    private fun showTipDialog(message: String) {
        if ("" != "") {
            val tipDialog = TipDialog(this)
            tipDialog.setTitle("")
            tipDialog.setMessage(message)
            tipDialog.listener = (object : TipDialog.OnTipDialogListener {
                override fun onConfirm() {}
            })
            tipDialog.show()
        }
    }

    private fun initCountDownTimer() {
        // Runs 60 s with one tick per second; onFinish re-enables the resend view and turns it
        // blue.
        countDownTimer = object : CountDownTimer(60_000, 1_000) {
            override fun onFinish() {
                findViewById<TextView>(R.id.vc_time_tv).isEnabled = true
                findViewById<TextView>(R.id.vc_time_tv).text = ""
                findViewById<TextView>(R.id.vc_time_tv).setTextColor(resources.getColor(R.color.foundation_main_blue))
            }

            override fun onTick(millisUntilFinished: Long) {
                val second = millisUntilFinished / 1_000
                // A tick with 60,000 ms left gives 60 and is skipped, so the text set by
                // startCountdown stays; 59,400 ms left gives 59 after integer division.
                if (second != 60L) {
                    val msg = "" + second + ""
                    findViewById<TextView>(R.id.vc_time_tv).text = msg
                }
            }
        }
    }

    private fun startCountdown() {
        // Disables resend taps until onFinish, then starts the timer and greys the text.
        findViewById<TextView>(R.id.vc_time_tv).isEnabled = false
        countDownTimer?.start()
        findViewById<TextView>(R.id.vc_time_tv).setTextColor(resources.getColor(R.color.font_main_color_shape))
        findViewById<TextView>(R.id.vc_time_tv).text = ""
    }

    override fun onVerificationCodeSuccess(msg: String) {
        ToastUtil.showSuccessToast("", this)
        // A new code restarts the 60-second lock.
        startCountdown()
        showTipDialog(msg)
    }

    override fun onVerificationCodeError(msg: String?) {
        ToastUtil.showSuccessToast(msg, this)
    }

    /**
     * The screen stays open so the user can re-enter the code; the failure is tracked together
     * with the phone.
     */
    override fun onLoginError(msg: String?) {
        ToastUtil.showSuccessToast(msg, this)

        BuryPointUtils.trackClick(this, "", "", "" + this.phone, "", "")
        val params = HashMap<String, String>()
        params[""] = this.phone ?: ""
        UMengEventUtils.sendEvent(this, "", params)
    }

    override fun onLoginSuccess() {
        BuryPointUtils.trackClick(this, "", "", "" + this.phone, "", "")
        val params = HashMap<String, String>()
        params[""] = this.phone ?: ""
        UMengEventUtils.sendEvent(this, "", params)

        // RESULT_OK tells the screen that started this one for a result that login or binding
        // succeeded.
        setResult(Activity.RESULT_OK)
        finish()
    }
}
