/*
 * Drives the login screen: it clears stored user data and push alias and tags in initView, then
 * offers phone verification-code login, one-key login and WeChat login. Phone login asks the
 * presenter for a code, and showVerificationCode then opens the code screen under REQUEST_LOGIN.
 * WeChat login gets its code through a local broadcast and hands it to the presenter, which may
 * call startBindMobile. A RESULT_OK on REQUEST_LOGIN, or onLoginSuccess, leads to
 * cacheImConnection and then routeToHome, which chooses the home screen, binds the push alias and
 * closes this activity.
 */
package com.ralbetra.shop.ui.login

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jpush.android.api.JPushInterface

import com.alibaba.android.arouter.facade.annotation.Route
import com.ralbetra.park.business.manager.IMManager
import com.ralbetra.park.business.ui.home.BusinessMainActivity
import com.ralbetra.park.foundation.EventMap
import com.ralbetra.park.foundation.ui.base.BaseMvpActivity
import com.ralbetra.park.foundation.util.ActivityCollector
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.publicview.utils.VerifyUtils
import com.ralbetra.park.publicview.wedget.CommonDialog
import com.ralbetra.park.tools.WXUtils
import com.ralbetra.shop.Constant
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.IMLoginBean
import com.ralbetra.shop.ui.home.MainActivity
import com.ralbetra.shop.util.OneKeyLoginUtils
import com.ralbetra.shop.util.SkipToVrWebUtil
import com.ralbetra.shop.util.TextHandleUtils

import kotlinx.android.synthetic.main.activity_login.*

@Route(path = "/main/app/login")
class LoginActivity : BaseMvpActivity<LoginPresenter>()
                            , LoginContract.ILoginView {

    companion object {
        /**
         * Request code for both the verification-code screen and the bind-mobile screen;
         * onActivityResult acts only on RESULT_OK with this code.
         */
        private const val REQUEST_LOGIN = 1212
        /**
         * Local broadcast action whose "wxCode" extra carries the WeChat code; it is public so a
         * sender outside this class can use the same action that WXBroadcastReceiver filters on.
         */
        const val actionGetWxCode = "action_get_wx_code"
    }

    /** 手机号 */
    private var phone: String? = null
    // Registered in initView and unregistered in onDestroy; being lateinit, onDestroy depends on
    // initView having assigned it.
    private lateinit var wxBroadcastReceiver: WXBroadcastReceiver

    override fun registerPresenter(): Class<LoginPresenter> {
        return LoginPresenter::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initView() {
        super.initView()
        //清除用户信息
        BaseManager.clearUserData()
        setMiuiStatusBar()

        //划线变色
        login_phone_et.setLineView(login_line_tv)
        login_phone_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                //设置格式为11位时候才可以点击
                val isSize: Boolean = (text.length >= 11)
                // Only a length check on the raw text: "13800138000" (11 chars) enables the
                // button, 10 chars disable it; the real phone check runs on click through
                // VerifyUtils.verifyPhone.
                login_btn.isEnabled = isSize
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        val filter = IntentFilter(actionGetWxCode)
        wxBroadcastReceiver = WXBroadcastReceiver()
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app process
        // reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(wxBroadcastReceiver, filter)

        // The one-key auth screen started here is dismissed in onDestroy through
        // dismissLoginAuthActivity.
        OneKeyLoginUtils.startOneKeyLogin(this, isCloseLeft = true)
        initOnClickListener(R.id.login_btn, R.id.tv_wx_login, R.id.login_back_iv,R.id.tv_text2,R.id.tv_text4)
        //退出登录，登录的时候删除推送的别名
        JPushInterface.deleteAlias(this, 0)
        JPushInterface.cleanTags(this, 0)

        EventMap.postEventCode1003()
    }

    override fun onClickEvent(view: View?) {
        if (view == null) {
            return
        }
        when (view.id) {
            R.id.login_back_iv -> {
                // Opens MainActivity only when ActivityCollector has none, so back never stacks a
                // second copy.
                if (!ActivityCollector.containsActivity(MainActivity::class.java.simpleName)) {
                    startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                }
                finish()
            }
            R.id.login_btn -> {
                val isHide = cb_check.isChecked
                // A code is requested only when cb_check is ticked; otherwise a toast asks the
                // user to tick the agreement.
                if (isHide) {
                    phone = login_phone_et.text.toString().trim()
                    if(VerifyUtils.verifyPhone(phone,this@LoginActivity)) {
                        // Disabled so repeated taps send no duplicate requests; onLoginError and
                        // onResume enable it again.
                        login_btn.isEnabled = false
                        // The non-null assertion holds because phone was just set from the field;
                        // the value is kept for showVerificationCode to pass on.
                        presenter.requestVerifyCode(phone!!)
                    }
                }else{
                    ToastUtil.showSuccessToast("请勾选协议", this)
                }
            }
            R.id.tv_wx_login -> {
                CommonDialog.Builder(this@LoginActivity)
                        .withTitle("“海狮噜噜”想要打开“微信”")
                        .withRightButtonText("打开")
                        .withRightClickListener(object : CommonDialog.OnClickListener {
                            override fun onClick(view: View) {
                                // 调起微信 sdk的时候需要先判断是否有安装微信
                                if(TextHandleUtils.isWeChatInstalled(this@LoginActivity)){
                                    WXUtils.create(this@LoginActivity).loginWechat()
                                }else{
                                    ToastUtil.showSuccessToast("您当前手机未安装微信，请先安装微信", this@LoginActivity)
                                }
                            }
                        })
                        .withLeftButtonText("取消")
                        .withLeftClickListener(object : CommonDialog.OnClickListener {
                            override fun onClick(view: View) {

                            }

                        })
                        .show()
            }
            //用户协议
            R.id.tv_text2->{
                SkipToVrWebUtil.openH5Page(this,Constant.ConfigUrl.explainUrlType2,"海狮噜噜用户协议")
            }
            //隐私条款
            R.id.tv_text4->{
                SkipToVrWebUtil.openH5Page(this,Constant.ConfigUrl.explainUrlType1,"海狮噜噜平台隐私条款")
            }
        }
    }

    inner class WXBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent gives a null action, so no branch matches and nothing happens.
            when (intent?.action) {
                actionGetWxCode -> {
                    val code = intent.getStringExtra("wxCode")
                    presenter.loginWithWxCode(code)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On RESULT_OK the alias is bound and sendLoginSuccessBroadcast runs, which also starts
        // cacheImConnection and so ends in routeToHome.
        if( resultCode == Activity.RESULT_OK && requestCode== REQUEST_LOGIN){
            setPushAlias()
            sendLoginSuccessBroadcast()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initView.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wxBroadcastReceiver)

        JVerificationInterface.dismissLoginAuthActivity()
    }


    /**
     * 绑定极光别名
     */
    private fun setPushAlias(){
        // Takes BaseManager.userId at call time, so the user data must already be stored by the
        // login flow; the alias is the id as text.
        JPushInterface.setAlias(this, 0,BaseManager.userId.toString())
    }

    /**
     * 获取验证码成功，跳转输入验证码界面
     * @param msg
     */
    override fun showVerificationCode(msg: String) {
        ToastUtil.showSuccessToast("获取验证码成功", this)
        val intent = Intent(this, VerificationCodeActivity::class.java)
        intent.putExtra("", phone)
        intent.putExtra("msg", msg)
        // Started for a result so that a completed code login returns through onActivityResult
        // with REQUEST_LOGIN.
        startActivityForResult(intent, REQUEST_LOGIN)
    }

    override fun onResume() {
        super.onResume()
        // Enabled on every resume, including the return from the code screen, whatever the field's
        // length.
        login_btn.isEnabled = true
    }

    override fun onPause() {
        super.onPause()
        // Disabled while another screen is on top, which pairs with the re-enable in onResume.
        login_btn.isEnabled = false
    }

    /**
     * 通知微信登录界面去绑定手机
     */
    override fun startBindMobile() {
        val intent = Intent(this@LoginActivity, BindMobileActivity::class.java)
        // Shares REQUEST_LOGIN with the code screen, so its RESULT_OK follows the same path in
        // onActivityResult.
        startActivityForResult(intent, REQUEST_LOGIN)
    }

    /**
     * 登录成功
     * @param token
     */
    override fun onLoginSuccess(token: String) {
        // The token is stored in BaseManager before the IM connection step starts.
        BaseManager.userRongYunToken = token
        // 连接im
        cacheImConnection()
    }

    /**
     * 登录失败，重置按钮状态
     * @param errorMsg 错误信息
     */
    override fun onLoginError(errorMsg: String?) {
        login_btn.isEnabled = true
        // Restores the button that was disabled when the code request began.
        ToastUtil.showSuccessToast(errorMsg, this)
    }

    override fun onImLoginSuccess(imLoginBean: IMLoginBean) {
    }


    /**
     * 发送登录成功的广播
     */
    override fun sendLoginSuccessBroadcast() {
        val intent = Intent("action_login_success")
        // Sent locally so that receivers in this process that filter on "action_login_success"
        // learn of the login before routing.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        cacheImConnection()
    }

    /**
     * 缓存IM连接
     */
    private fun cacheImConnection(){
        // The login is complete either way: this callback routes to home once the connection
        // succeeds or fails.
        IMManager.cacheConnectIM(object : IMManager.ResultCallback{
            override fun onSuccess(result: String) {
                routeToHome()
                Log.e(TAG, "获取token成功：$result")
            }

            override fun onFail(errorCode: Int) {
                Log.e(TAG, "获取token失败")
                routeToHome()
            }
        })
    }

    private fun routeToHome() {
        // With isGuideFlag set, the user goes to BusinessMainActivity and every other activity
        // tracked by ActivityCollector is finished.
        if (BaseManager.isGuideFlag) {
            startActivity(Intent(this@LoginActivity, BusinessMainActivity::class.java))
            //关闭MainActivity页面
            ActivityCollector.finishAllExcept(BusinessMainActivity::class.java.simpleName)
            // This early return skips the alias binding, setResult and finish at the end, which
            // run only on the MainActivity branch.
            return
        }else{
            // MainActivity is started only if absent; otherwise the existing instance refreshes
            // its conversations.
            if (!ActivityCollector.containsActivity(MainActivity::class.java.simpleName)) {
                startActivity(Intent(this@LoginActivity, MainActivity::class.java))
            }else{
                (ActivityCollector.getActivity<MainActivity>(MainActivity::class.java.simpleName) as MainActivity).refreshConversations()
            }
        }

        // 关闭新业务线的入口页面
        if(ActivityCollector.containsActivity(BusinessMainActivity::class.java.simpleName)){
            (ActivityCollector.getActivity(BusinessMainActivity::class.java.simpleName) as BusinessMainActivity?)!!.finish()
        }

        setPushAlias()
        // RESULT_OK lets any caller that started this screen for a result see that login finished.
        setResult(Activity.RESULT_OK)
        finish()
    }

}
