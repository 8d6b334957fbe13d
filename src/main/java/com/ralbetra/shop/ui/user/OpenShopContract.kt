/*
 * Declares the view and presenter pair for opening a shop: the presenter submits an application or
 * loads city data, and the view shows loading, city data, a boolean result or an error message.
 */
package com.ralbetra.shop.ui.user

import com.ralbetra.park.foundation.mvp.contract.IBaseLoading
import com.ralbetra.park.foundation.mvp.contract.IPresenterContract
import com.ralbetra.shop.data.bean.CityDataBean
import java.math.BigDecimal

interface OpenShopContract {
    interface IOpenShopView : IBaseLoading{

        fun showErrorMessage(msg:String?)
        fun showOpenResult(state:Boolean)
        fun showCityData(bean: CityDataBean)
    }

    interface IOpenShopPresenter: IPresenterContract{
        fun submitOpenShop(cityCode:Int,business:String,area: BigDecimal,phone:String,username:String)
        fun loadCityData()
    }
}
