/*
 * Shows a bottom-anchored popup with two linked wheels, one listing provinces and one listing the
 * cities of the chosen province, and reports the chosen pair through a callback. The constructor
 * wires the two buttons, fills the wheels from the supplied data and sizes the window. show() then
 * displays it and dims the host window, and any dismissal restores the brightness. Turning the
 * province wheel swaps the city wheel's adapter, and the confirm button reads both wheels' current
 * positions to build the name and code it reports.
 */
package com.ralbetra.shop.view

import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import com.ralbetra.park.foundation.util.ScreenUtil
import com.ralbetra.park.publicview.wedget.WheelView
import com.ralbetra.shop.R
import com.ralbetra.shop.data.bean.CityBean
import com.ralbetra.shop.data.bean.CityDataBean

class SelectAddressPopup(context: Activity, private var cityData: CityDataBean, private var listener: SelectAddressPopup.OnSelectAddressListener) : PopupWindow(context), View.OnClickListener {
    /**
     * The inflated layout is both the popup's content and the anchor for showAtLocation, and every
     * wheel lookup goes through it.
     */
    private val view = LayoutInflater.from(context).inflate(R.layout.layout_popup_select_address, null)
    private val activity: Activity = context

    init {
        view.findViewById<TextView>(R.id.popup_address_cancel_tv).setOnClickListener(this@SelectAddressPopup)
        view.findViewById<TextView>(R.id.popup_address_sure_tv).setOnClickListener(this@SelectAddressPopup)
        populateWheels()

        this.contentView = view
        width = ViewGroup.LayoutParams.MATCH_PARENT
        // Multiplying before the integer division keeps precision: a 1920 px tall screen gives
        // 1920 * 2 / 5 = 768 px.
        height = ScreenUtil.getScreenHeight(context) * 2 / 5
        isFocusable = true
        isOutsideTouchable = true

        animationStyle = R.style.station_menu_popup_anim_bottom_style
        setBackgroundDrawable(ColorDrawable())
        // Undoes the dim that show() applies by animating from 0.8 back to 1.0, so it runs for
        // cancel, confirm and outside touches alike.
        setOnDismissListener {
            setOutsideBackgroundAlpha(context, 0.8f, 1.0f)
        }
    }

    private fun populateWheels() {
        // With no province list, neither wheel gets an adapter and no change listener is attached.
        val provinceList = cityData.getProvinceInfoList()
                ?: return
        // Names longer than 9 characters are shortened to 6 characters plus "..."
        val provinceName = provinceList.map {
            // A null name becomes empty; a 10-character name becomes its first 6 characters plus
            // "...", while a 9-character name stays whole.
            var name = it.getAreaName() ?: ""
            if (name.length > 9)
                name = name.substring(0, 6) + "..."
            return@map name
        }
        val adapter = SelectAddressAdapter(provinceName)
        view.findViewById<WheelView>(R.id.popup_address_province).adapter = adapter
        view.findViewById<WheelView>(R.id.popup_address_province).visibleItems = 5

        // With no city map, the province wheel is filled but the city wheel stays empty and
        // province changes are not tracked.
        val cityList = cityData.getCityInfoMap()
                ?: return
        // The province at the wheel's current position supplies the area code that keys the city
        // map; a missing key leaves the city wheel without an adapter.
        var cities = cityList.get(provinceList.get(view.findViewById<WheelView>(R.id.popup_address_province).currentItem).getAreaCode())
        if (cities != null) {
            var cityName = cities.map {
                var name = it.getAreaName() ?: ""
                if (name.length > 9)
                    name = name.substring(0, 6) + "..."
                return@map name
            }
            var citiesAdapter = SelectAddressAdapter(cityName)
            view.findViewById<WheelView>(R.id.popup_address_city).adapter = citiesAdapter
            view.findViewById<WheelView>(R.id.popup_address_city).visibleItems = 5
        }

        view.findViewById<WheelView>(R.id.popup_address_province).addChangingListener(object : WheelView.OnWheelChangedListener {
            override fun onChanged(wheel: WheelView?, oldValue: Int, newValue: Int) {
                // Reads the wheel's currentItem rather than newValue to find the province, then
                // rebuilds the city names with the same truncation rule.
                var cities: List<CityBean>? = cityList.get(provinceList.get(view.findViewById<WheelView>(R.id.popup_address_province).currentItem).getAreaCode())
                if (cities != null) {
                    var cityName = cities.map {
                        var name = it.getAreaName() ?: ""
                        if (name.length > 9)
                            name = name.substring(0, 6) + "..."
                        return@map name
                    }
                    var citiesAdapter = SelectAddressAdapter(cityName)
                    view.findViewById<WheelView>(R.id.popup_address_city).adapter = citiesAdapter
                    // Resetting to the first city keeps an index left over from a longer list from
                    // pointing past the end of the new one.
                    view.findViewById<WheelView>(R.id.popup_address_city).currentItem = 0
                }
            }
        })
    }

    /**
     * Dims or restores the host window by animating its alpha over 300 ms; each frame reassigns
     * the same LayoutParams object to the window so that the new alpha takes effect.
     */
    private fun setOutsideBackgroundAlpha(activity: Activity, fromAlpha: Float, toAlpha: Float) {
        val window = activity.window
        val lp = window.attributes
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        val valueAnimator = ValueAnimator.ofFloat(fromAlpha, toAlpha)
        valueAnimator.duration = 300
        valueAnimator.addUpdateListener {
            lp.alpha = it.animatedValue as Float
            activity.window.attributes = lp
        }
        valueAnimator.start()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.popup_address_cancel_tv -> {
                dismiss()
            }
            R.id.popup_address_sure_tv -> {
                // Both values stay empty if the data is missing at any level, and the listener is
                // still called with them.
                var address: String = ""
                var code: String = ""

                var provinceList = cityData.getProvinceInfoList()
                if (provinceList != null) {
                    var provinceCode = provinceList.get(view.findViewById<WheelView>(R.id.popup_address_province).currentItem).getAreaCode()
                    if (provinceCode != null) {
                        // The address joins the province and city names with no separator, for
                        // example "A" + "B" gives "AB", while the code is only the city's area
                        // code.
                        address = provinceList.get(view.findViewById<WheelView>(R.id.popup_address_province).currentItem).getAreaName()!!

                        var citiesList = cityData.getCityInfoMap()?.get(provinceCode)
                        if (citiesList != null) {
                            address += citiesList.get(view.findViewById<WheelView>(R.id.popup_address_city).currentItem).getAreaName()!!
                            code = citiesList.get(view.findViewById<WheelView>(R.id.popup_address_city).currentItem).getAreaCode()!!
                        }
                    }
                }
                listener.onAddressSelected(address, code)
                dismiss()
            }
        }
    }

    /**
     * The guard prevents a second show from dimming the window again; the dim animation starts
     * only after the popup is placed.
     */
    fun show() {
        if (isShowing) return
        showAtLocation(view, Gravity.BOTTOM, 0, 0)
        setOutsideBackgroundAlpha(activity, 1.0f, 0.8f)
    }

    /**
     * Receives the joined names and the city's area code, or empty strings when the lookup fails.
     */
    interface OnSelectAddressListener {
        fun onAddressSelected(address: String, code: String)
    }
}
