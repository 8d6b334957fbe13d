/*
 * Screen for applying to open a shop: the user fills in name, business name, area and phone, picks
 * a city from a popup, and submits through the presenter. Field watchers and the address callback
 * both call refreshSubmitButton, so the button is enabled only while every field is filled and a
 * city is chosen. Tapping it then runs area and phone checks before submitting. City data
 * requested in initData is stored by showCityData and must arrive before the address popup can
 * open.
 */
package com.ralbetra.shop.ui.user

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.ralbetra.park.business.frame.BaseIMActivity
import com.ralbetra.park.foundation.util.KeyboardUtils
import com.ralbetra.park.foundation.util.ToastUtil
import com.ralbetra.park.foundation.wedget.NativeTitleBar
import com.ralbetra.park.publicview.utils.TextHandleUtils
import com.ralbetra.park.publicview.utils.VerifyUtils
import com.ralbetra.park.publicview.wedget.CommonDialog
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.CityDataBean
import com.ralbetra.shop.view.SelectAddressPopup

import java.math.BigDecimal

/**
 * Description：我要开店
 *
 */
class OpenShopActivity : BaseIMActivity<OpenShopPresenter>(), OpenShopContract.IOpenShopView {
    override fun showErrorMessage(message: String?) {
        ToastUtil.showSuccessToast(message, this)
    }
    override fun showOpenResult(success: Boolean) {
        // Success closes the screen after the toast; failure keeps the form so the user can retry.
        if (success) {
            ToastUtil.showSuccessToast("提交成功", this)
            finish()
        } else {
            ToastUtil.showSuccessToast("提交失败", this)
        }
    }

    /**
     * Null until showCityData runs; while null, tapping the address field opens nothing.
     */
    private var selectedCity: CityDataBean? = null
    override fun showCityData(data: CityDataBean) {
        selectedCity = data
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_open_shop
    }

    override fun registerPresenter(): Class<OpenShopPresenter> {
        return OpenShopPresenter::class.java
    }

    override fun initView() {
        super.initView()
        setMiuiStatusBar()
        val commonTitle = findViewById<NativeTitleBar>(R.id.common_bar)
        commonTitle.setTitle("我要开店")
        commonTitle.setOnBackListener(object : NativeTitleBar.OnBackClickListener {
            override fun onBackClick(v: View) {
                finish()
            }
        })
        setupNoticeText()
        // Every edit field gets the watcher, so each keystroke refreshes the button state, but
        // only the area field's text is trimmed by it.
        addDecimalWatcher(findViewById<EditText>(R.id.open_shop_username_et))
        addDecimalWatcher(findViewById<EditText>(R.id.open_shop_business_et))
        addDecimalWatcher(findViewById<EditText>(R.id.open_shop_area_et))
        addDecimalWatcher(findViewById<EditText>(R.id.open_shop_phone_et))
        TextHandleUtils.setEditTextInputSpeChat(findViewById<EditText>(R.id.open_shop_business_et))
        initOnClickListener(R.id.open_shop_btn, R.id.open_shop_address_tv, R.id.open_shop_msg_tv)
    }

    override fun initData() {
        super.initData()
        presenter.loadCityData();
    }

    override fun onClickEvent(paramView: View?) {
        super.onClickEvent(paramView)
        when (paramView?.id) {
            R.id.open_shop_btn-> {
                val businessNameStr = findViewById<EditText>(R.id.open_shop_business_et).text.toString().trim()
                val areaStr = findViewById<EditText>(R.id.open_shop_area_et).text.toString().trim()
                val phoneStr = findViewById<EditText>(R.id.open_shop_phone_et).text.toString().trim()
                val usernameStr = findViewById<EditText>(R.id.open_shop_username_et).text.toString().trim()
                // Rejects only whole numbers above 10000. "20000" fails, and an overflowing
                // "99999999999" parses to null and falls back to Int.MAX_VALUE, so it also fails.
                // "12.5" or a blank skips this check.
                if (!VerifyUtils.isBlank(areaStr) && !areaStr.contains(".") && (areaStr.toIntOrNull() ?: Int.MAX_VALUE) > 10000) {
                    ToastUtil.showSuccessToast("店铺面积需要是小于等于10000的正整数！", this)
                    return
                } else if (!VerifyUtils.verifyPhone(phoneStr, this)) {
                    ToastUtil.showSuccessToast("手机号格式不正确", this)
                    return
                }
                // Submits only once a city is picked. The code string is parsed to Int and the
                // area goes in as BigDecimal, so "12.50" keeps its scale.
                addressCode?.let {
                    presenter.submitOpenShop(it.toInt(), businessNameStr, BigDecimal(areaStr), phoneStr, usernameStr)
                }
            }
            R.id.open_shop_address_tv-> {
                // Hides the keyboard from the three input fields so it is down when the popup
                // opens.
                findViewById<EditText>(R.id.open_shop_business_et).run {
                    KeyboardUtils.hideKeyboard(this@run)
                }
                findViewById<EditText>(R.id.open_shop_area_et).run {
                    KeyboardUtils.hideKeyboard(this@run)
                }
                findViewById<EditText>(R.id.open_shop_phone_et).run {
                    KeyboardUtils.hideKeyboard(this@run)
                }
                selectedCity?.let {
                    SelectAddressPopup(this@OpenShopActivity, it, object : SelectAddressPopup.OnSelectAddressListener{
                        override fun onAddressSelected(address: String, code: String) {
                            // Shows the chosen address text and keeps its code for submission. It
                            // then rechecks the button, since the address label is one of its
                            // conditions.
                            findViewById<TextView>(R.id.open_shop_address_tv).run {
                                this.text = address
                            }
                            addressCode = code;
                            refreshSubmitButton()
                        }
                    }).show()
                }
            }
            R.id.open_shop_msg_tv-> {
                showCallDialog()
            }
        }
    }

    /**
     * Code of the chosen city, set only by the popup callback; stays null until a pick is made.
     */
    private var addressCode: String? = null
    private fun setupNoticeText() {
        val phoneNumber = "400-123-4567"
        val noticeMessage = "请您填写真实信息，审核通过后，我们会在1个工作日之内联系您，如需尽快联系我们，可以拨打电话 ："
        val fullMessage = noticeMessage + phoneNumber
        // The message has no markup, so the parsed text keeps fullMessage's length. The span from
        // length minus phoneNumber.length to the end therefore colors exactly the trailing number.
        val builder = Html.fromHtml(fullMessage)
        (builder as Spannable).setSpan(ForegroundColorSpan(Color.parseColor("#3C6BFF")), (fullMessage.length - phoneNumber.length), fullMessage.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.open_shop_msg_tv).run {
            this.setText(builder)
        }

    }

    private fun showCallDialog() {
        CommonDialog.Builder(this)
            .withTitle("拨号：400-123-4567")
            .withRightButtonText("确定")
            .withRightClickListener(object : CommonDialog.OnClickListener {
                override fun onClick(v: View) {
                    // ACTION_DIAL opens the dialer with the digits filled in; the user still has
                    // to place the call.
                    this@OpenShopActivity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "4001234567")))
                }
            })
            .withLeftButtonText("取消")
            .withLeftClickListener(object : CommonDialog.OnClickListener {
                override fun onClick(v: View) {

                }
            })
            .show()
    }


    private fun addDecimalWatcher(editText: EditText) {
        editText.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                // Only the area field is trimmed to a decimal; the other fields fall through to
                // the button refresh.
                if (editText.id == R.id.open_shop_area_et) {
                    val contentStr = p0.toString()
                    //第一个字符如果是“.”不能输入 只能是“1.”
                    if (contentStr.length == 1 && contentStr == ".") {
                        // A lone "." is cleared, and this setText fires the watcher again with
                        // empty text.
                        findViewById<EditText>(R.id.open_shop_area_et).setText("")
                    }
                    val dotIndex = contentStr.indexOf(".") //获取“.”的索引
                    //如果有小数点，保留两位
                    if (dotIndex > 0 && contentStr.length - dotIndex - 1 > 2) {
                        p0?.delete(dotIndex + 3, dotIndex + 4)
                    }
                }
                refreshSubmitButton()
            }
        })
    }



    /**
     * Enabled needs the address label to no longer show the fixed prompt string, all four fields
     * non-blank, and at least 11 phone characters. For example, "1380013800" with ten digits keeps
     * the button off.
     */
    private fun refreshSubmitButton() {
        val addressTxt = findViewById<TextView>(R.id.open_shop_address_tv).text.toString()
        val userNameTxt = findViewById<EditText>(R.id.open_shop_username_et).text.toString().trim()
        val businessNameTxt = findViewById<EditText>(R.id.open_shop_business_et).text.toString().trim()
        val areaTxt = findViewById<EditText>(R.id.open_shop_area_et).text.toString().trim()
        val phoneTxt = findViewById<EditText>(R.id.open_shop_phone_et).text.toString().trim()
        findViewById<Button>(R.id.open_shop_btn).isEnabled =
            addressTxt != "请选择所在城市"
                    && !VerifyUtils.isBlank(userNameTxt)
                    && !VerifyUtils.isBlank(businessNameTxt)
                    && !VerifyUtils.isBlank(areaTxt)
                    && !VerifyUtils.isBlank(phoneTxt)
                    && phoneTxt.length >= 11
    }



}
