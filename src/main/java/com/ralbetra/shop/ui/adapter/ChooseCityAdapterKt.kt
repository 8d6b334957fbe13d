/*
 * Records which city was picked and returns it to the calling screen. showButton selects the
 * tracking id, 8817 for hot-city taps and 8809 for list and header taps, and both branches send
 * the same three-key map to UMeng. The context must be a BaseMvpActivity, whose own intent carries
 * the result back before the activity finishes.
 */
@file:JvmName("ChooseCityAdapterKt")

package com.ralbetra.shop.ui.adapter

import android.content.Context

import com.ralbetra.park.foundation.ui.base.BaseMvpActivity
import com.ralbetra.park.foundation.util.BaseManager
import com.ralbetra.park.foundation.util.BuryPointUtils
import com.ralbetra.park.foundation.util.bar.UMengEventUtils
import com.ralbetra.park.tools.LocationBean
import com.ralbetra.park.business.data.bean.CityVO
import com.ralbetra.shop.util.CommonUtils
import com.google.gson.Gson

fun selectCity(mContext: Context, cityBean: CityVO, showButton: Boolean) {

    // The code is CommonUtils.getCityId() only when the stored location parses and its city
    // differs from the chosen one. If the location city is A and B is chosen, the code comes from
    // getCityId(), while choosing A, or a null parse, gives "". userLocation must be non-null.
    val cityCode = if (Gson()
            .fromJson(
                BaseManager.userLocation!!, LocationBean::class.java
            )?.run {
                cityBean.cityName != city
            } == true
    ) {
        CommonUtils.getCityId()
    } else ""
    when {
        showButton -> {
            //点击热门城市
            BuryPointUtils.trackClick(
                mContext, "", "8817",
                cityBean.id.toString(),cityCode,cityBean.cityName
            )
            val map: MutableMap<String, String> = HashMap()
            map["cityBeanId"] = cityBean.id.toString()
            map["cityId"] = cityCode
            map["cityName"] = cityBean.cityName
            UMengEventUtils.sendEvent(
                mContext, "",
                map
            )
        }
        else -> {
            //点击选择城市
            BuryPointUtils.trackClick(
                mContext, "", "8809",
                cityBean.id.toString(),cityCode,cityBean.cityName
            )
            val map: MutableMap<String, String> = HashMap()
            map["cityBeanId"] = cityBean.id.toString()
            map["cityId"] = cityCode
            map["cityName"] = cityBean.cityName
            UMengEventUtils.sendEvent(
                mContext, "",
                map
            )
        }
    }


    (mContext as BaseMvpActivity<*>).run {
        // The activity's own intent is reused as the result, with true under result and the chosen
        // CityVO under data. setResult must run before finish so the caller receives code 1.
        intent.putExtra("result", true)
        intent.putExtra("data",cityBean)
        setResult(1, intent)
        finish()
    }
}
