/*
 * Lets a view name the presenter class its base classes instantiate.
 */
package com.ralbetra.park.foundation.mvp.view

import com.ralbetra.park.foundation.mvp.contract.IPresenterContract

interface IBaseView<P : IPresenterContract> {

    fun registerPresenter(): Class<out P>
}
