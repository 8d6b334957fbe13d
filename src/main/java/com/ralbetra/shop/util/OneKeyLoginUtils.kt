/*
 * Opens the JVerification one-tap login page and passes its result to the presenter of the screen
 * that hosts it. startOneKeyLogin checks that the Activity is alive and that verification is
 * available. It then installs a custom page layout through applyCustomUi and getPortraitConfig,
 * and only after that calls loginAuth. Analytics events are sent when the page is requested, when
 * it is unavailable and on some page events. On success the token is wrapped as JSON and sent to
 * either the LoginActivity or the MainActivity presenter. The layout itself depends on the host
 * and on isCloseLeft.
 */
package com.ralbetra.shop.util

import android.app.Activity
import android.content.Context
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import cn.jiguang.verifysdk.api.AuthPageEventListener
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback
import cn.jiguang.verifysdk.api.JVerifyUIConfig
import cn.jiguang.verifysdk.api.LoginSettings

import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.ParamsBuilder
import com.ralbetra.park.foundation.util.ScreenUtil
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.util.bar.UMengEventUtils
import com.ralbetra.shop.Constant
import com.ralbetra.shop.R
import com.ralbetra.shop.ui.home.MainActivity
import com.ralbetra.shop.ui.login.LoginActivity

object OneKeyLoginUtils {
    /**
     * 拉起一键登录页面
     * @param context Activity
     * @param isCloseLeft 是否需要关闭按钮
     */
    fun startOneKeyLogin(context: Context, isCloseLeft: Boolean) {
        // The cast means callers must pass an Activity. A destroyed or finishing one skips
        // everything, tracking included, so no page is opened on a dead screen.
        if (!(context as Activity).isDestroyed && !context.isFinishing) {
            BuryPointUtils.trackClick(context, "请求唤起一键登录", "9082")
            UMengEventUtils.sendEvent(context, "")
            // When checkVerifyEnable returns false, a failure result is tracked and the method
            // returns before any UI config or loginAuth call.
            val verifyEnable = JVerificationInterface.checkVerifyEnable(context)
            if (!verifyEnable) {
                BuryPointUtils.trackClick(context, "一键登录请求结果", "9083", "")
                val params = HashMap<String, String>()
                params["result"] = ""
                UMengEventUtils.sendEvent(context, "", params)
                return
            }
            // The custom UI is handed to the SDK before loginAuth opens the page, so each launch
            // uses the layout for the current host and the current isCloseLeft.
            applyCustomUi(isCloseLeft, context)
            val settings = LoginSettings()
            // These settings go to loginAuth: the SDK is asked to finish the page automatically
            // and is given a timeout of 10000.
            settings.autoFinish = true
            settings.timeout = 10000
            settings.authPageEventListener = object : AuthPageEventListener() {
                override fun onEvent(cmd: Int, msg: String) {
                    // Event 2 sends the same failure-result tracking as the unavailable case
                    // above.
                    if (cmd == 2) {
                        BuryPointUtils.trackClick(context, "一键登录请求结果", "9083", "")
                        val params = HashMap<String, String>()
                        params["result"] = ""
                        UMengEventUtils.sendEvent(context, "", params)
                    }
                    if (cmd == 8) { // 登录按钮点击回调
                        BuryPointUtils.trackClick(context, "点击一键登录", "9084")
                        UMengEventUtils.sendEvent(context, "")
                    }
                }
            }
            // The callback runs later, so the Activity's state is checked again before use. Code
            // 6000 is the only success case, and its msg is what gets submitted as loginToken.
            JVerificationInterface.loginAuth(context, settings) { code, msg, operator ->
                if (code == 6000) {
                    if (context != null && !(context as Activity).isDestroyed && (!context.isFinishing)) {
                        // Builds a JSON object with a single field, for example {"loginToken":
                        // msg}.
                        val loginMsg = ParamsBuilder.create()
                            .addString("loginToken", msg)
                            .toJsonObject()
                        // Any host that is not a LoginActivity is cast to MainActivity, so only
                        // these two Activity types may start one-tap login.
                        if (context is LoginActivity) {
                            (context as LoginActivity).presenter.submitLogin(loginMsg)
                        } else {
                            (context as MainActivity).presenter.submitJson(loginMsg)
                        }
                    }
                } else {
                    // Failures in MainActivity are silent and also skip the log line below. Other
                    // hosts show a toast only for code 6001.
                    if (context is MainActivity) {
                        return@loginAuth
                    }
                    if (code == 6001) {
                        ToastUtil.showSuccessToast("一键登录失败，请用其他方式登录", context)
                    }
                }
                // 成功时 msg 为登录 token，不写入日志
                val logMsg = if (code == 6000) "***" else msg
                // Logs every success and every failure outside MainActivity, with the result code
                // and the operator.
                Log.e("login", "[$code]message=$logMsg, operator=$operator")
            }
        }
    }

    /**
     * Builds the layout and hands it to setCustomUIWithConfig, with null as the second argument.
     */
    private fun applyCustomUi(isCloseLeft: Boolean, context: Context) {
        val uiConfig = getPortraitConfig(isCloseLeft, context)
        JVerificationInterface.setCustomUIWithConfig(uiConfig, null)
    }

    /**
     * isCloseLeft chooses between two layouts. The first is a dialog with a close icon, a logo
     * image and an other-login link. The second is a full page with an extra navigation-bar
     * button. The loading view, its animation and the other-login text are created in both cases,
     * but only the dialog branch attaches them.
     */
    private fun getPortraitConfig(isCloseLeft: Boolean, context: Context): JVerifyUIConfig {
        val builder = JVerifyUIConfig.Builder()
        // The SDK shows this centred view, running the loading animation, while it works. It is
        // passed in only by setLoadingView in the isCloseLeft branch.
        val loadingView = ImageView((context as Activity).applicationContext)
        loadingView.setImageResource(R.drawable.umcsdk_load_dot_white)
        var loadingLp =
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        loadingLp.addRule(RelativeLayout.CENTER_IN_PARENT)
        loadingView.layoutParams = loadingLp
        val loadingAnim: Animation = AnimationUtils.loadAnimation(
            context.applicationContext, R.anim.umcsdk_anim_loading
        )
        val loginOther = TextView(context)
        loginOther.text = "其他方式登录"
        loginOther.gravity = Gravity.CENTER
        loginOther.setTextColor(context.getResources().getColor(R.color.font_main_color))
        val loginOtherParam = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The margins go through dp2px, so the link sits 198dp from the top with 90dp on each
        // side.
        loginOtherParam.setMargins(
            ScreenUtil.dp2px(context, 90F),
            ScreenUtil.dp2px(context, 198F),
            ScreenUtil.dp2px(context, 90F),
            0
        )
        loginOther.layoutParams = loginOtherParam
        // Hosts that are MainActivity hide the other-login link and raise the privacy text to
        // offset 45 instead of 25.
        val isMainActivity = context is MainActivity
        if (isMainActivity) loginOther.visibility = View.GONE
        val privacyOffsetY = if (isMainActivity) 45 else 25
        if (isCloseLeft) {
            val ivCloser = ImageView(context.applicationContext)
            ivCloser.setImageResource(R.drawable.icon_close)
            val lp = RelativeLayout.LayoutParams(
                ScreenUtil.dp2px(context, 30F),
                ScreenUtil.dp2px(context, 30F)
            ) // 设置宽高
            lp.setMargins(0, ScreenUtil.dp2px(context, 13f), ScreenUtil.dp2px(context, 13f), 0) // 设置边距
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT) // 设置位置
            // This padding is in raw px, unlike the dp-based size, so the tap area stays 30dp
            // square while the drawn icon shrinks by 40px in each direction.
            ivCloser.setPadding(20, 20, 20, 20)
            ivCloser.layoutParams = lp
            val logo = ImageView(context.applicationContext)
            logo.setImageResource(R.mipmap.icon_one_key_login)
            val logoLp = RelativeLayout.LayoutParams(
                ScreenUtil.dp2px(context, 99f),
                ScreenUtil.dp2px(context, 26f)
            ) // 设置宽高
            logoLp.addRule(RelativeLayout.CENTER_HORIZONTAL)
            // The top margin of 185 is raw px and, unlike the other margins, does not go through
            // dp2px.
            logoLp.setMargins(
                0, 185, 0, 0
            )
            logo.layoutParams = logoLp
            // Offsets 30, 95, 125 and 148 stack the number, slogan and login button inside the
            // dialog set up by setDialogTheme. The SDK logo is hidden, and the custom logo view
            // added at the end is shown in its place.
            builder.setAuthBGImgPath("main_bg") //设置背景图片 (图片的名字)
                .setNavColor(0xff0086D0.toInt()) //设置导航栏颜色
                .setNavText("") //设置导航栏标题文字
                .setNavTextColor(0xffffffff.toInt()) //设置导航栏标题文字颜色
                .setNavReturnImgPath("") //设置导航栏返回按钮图标
                .setLogoHidden(true) //隐藏logo
                .setNumberColor(context.getResources().getColor(R.color.font_main_color)) //设置手机号码字体颜色
                .setNumberTextBold(true) //设置手机号码字体粗体
                .setLogBtnText("本机号码一键登录") //设置登录按钮文字
                .setLogBtnTextColor(context.getResources().getColor(R.color.white)) //设置登录按钮文字颜色
                .setLogBtnWidth(240) //设置登录按钮宽度
                .setLogBtnHeight(44) //设置登录按钮高度
                .setPrivacyStatusBarColorWithNav(true) //权限页的状态栏颜色和导航栏保持一致
                .setLogBtnImgPath("bg_shape_send_card") //设置登录按钮图片
                .setAppPrivacyOne("示例商城用户协议", Constant.ConfigUrl.explainUrlType2) //隐私条款一
                .setAppPrivacyTwo("", Constant.ConfigUrl.explainUrlType1) //隐私条款二
                .setAppPrivacyColor(-0x99999a, -0xff7a30) //设置隐私条款的文字颜色
                .setUncheckedImgPath("icon_onekeylogin_unselect") //未选中勾选框图片
                .setCheckedImgPath("icon_onekeylogin_select") //设置选中勾选框图片
                .setPrivacyCheckboxHidden(false) //显示隐私条款的checkBox
                .setSloganTextColor(-0x666667) //设置slogan文字颜色
                .setLogoOffsetY(30)
                .setLogoImgPath("logo_cm") //设置logo图标
                .setNumFieldOffsetY(95)
                .setSloganOffsetY(125)
                .setLogBtnOffsetY(148)
                .setNumberSize(18) //设置手机号码字体大小
                .setPrivacyState(false) // 设置隐私条款默认不选中
                .setNavTransparent(false) //导航栏不透明
                .setPrivacyOffsetY(privacyOffsetY) //隐私条款到底部的距离
                .setAppPrivacyColor(context.getResources().getColor(R.color.font_main_color_shape), context.getResources().getColor(R.color.font_main_color)) //设置隐私条款的文字颜色
                .setPrivacyCheckboxSize(20)
                .setPrivacyState(false) //设置隐式条款是否默认选中
                .setPrivacyTextCenterGravity(false) //隐私条款文字不居中显示
                .setPrivacyText("", "", "", "")
                //设置整个对话框样式
                .setDialogTheme(290, 305, 0, 0, false)
                .setLoadingView(loadingView, loadingAnim)
                //添加自定义控件
                .addCustomView(ivCloser, true, null)
                .addCustomView(logo, true, null)
                .addCustomView(loginOther, true, null)
        } else {
            // In the full-page branch an extra button sits at the right of the navigation bar, and
            // clicking it only shows a toast.
            val switchCount = Button(context)
            switchCount.text = ""
            switchCount.setTextColor(-0xc5bfb4)
            switchCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            val switchCountParam =
                RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            switchCountParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            switchCount.layoutParams = switchCountParam
            // Offsets 50, 190, 220 and 254 stack the 70 x 70 SDK logo, the number, the slogan and
            // the login button down the page, and the privacy text sits 30 from the bottom.
            builder.setAuthBGImgPath("main_bg") //设置背景图片 (图片的名字)
                .setNavColor(0xff0086D0.toInt()) //设置导航栏颜色
                .setNavText("") //设置导航栏标题文字
                .setNavTextColor(0xffffffff.toInt()) //设置导航栏标题文字颜色
                .setNavReturnImgPath("") //设置导航栏返回按钮图标
                .setLogoWidth(70)
                .setLogoHeight(70)
                .setLogoHidden(false) //显示logo
                .setNumberColor(0xff333333.toInt()) //设置手机号码字体颜色
                .setLogBtnText("本机号码一键登录") //设置登录按钮文字
                .setLogBtnTextColor(context.getResources().getColor(R.color.white)) //设置登录按钮文字颜色
                .setPrivacyStatusBarColorWithNav(true) //权限页的状态栏颜色和导航栏保持一致
                .setLogBtnImgPath("") //设置登录按钮图片
                .setAppPrivacyOne("示例商城用户协议", Constant.ConfigUrl.explainUrlType2) //隐私条款一
                .setAppPrivacyColor(-0x99999a, -0xff7a30) //设置隐私条款的文字颜色
                .setUncheckedImgPath("umcsdk_uncheck_image") //未选中勾选框图片
                .setCheckedImgPath("umcsdk_check_image") //设置选中勾选框图片
                .setSloganTextColor(-0x666667) //设置slogan文字颜色
                .setLogoOffsetY(50)
                .setLogoImgPath("logo_cm") //设置logo图标
                .setNumFieldOffsetY(190)
                .setSloganOffsetY(220)
                .setLogBtnOffsetY(254)
                .setNumberSize(18) //设置手机号码字体大小
                .setPrivacyState(false) // 设置隐私条款默认不选中
                .setNavTransparent(false) //导航栏不透明
                .setPrivacyOffsetY(30) //隐私条款到底部的距离
                .addNavControlView(switchCount, object : JVerifyUIClickCallback {
                    // This context comes from the SDK callback and shadows the outer parameter.
                    override fun onClicked(context: Context, view: View) {
                        Toast.makeText(context, "导航栏自定义按钮", Toast.LENGTH_SHORT).show()
                    }
                })
        }
        // Both branches configure the same builder, so the built config holds only what the chosen
        // branch set.
        return builder.build()
    }
}
