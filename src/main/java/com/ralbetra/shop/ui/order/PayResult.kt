package com.ralbetra.shop.ui.order

/**
 * 支付结果：the map that PayTask.payV2 returns, read by key. resultStatus "9000" means paid.
 */
class PayResult {
    var resultStatus: String? = null
        private set

    fun parseResult(rawResult: Map<String?, String?>?) {
        resultStatus = rawResult?.get("resultStatus")
    }
}
