/*
 * Holds one search response: a nullable search word plus separate goods and shop entry lists.
 */
package com.ralbetra.shop.data.bean

data class SearchBean(val searchWord: String?, val goodsVOList: List<SearchVoBean>, val shopVOList: List<SearchVoBean>) {

    companion object {
        const val SEARCH_COMMON: Int = 10//普通搜索

        const val SEARCH_HOT: Int = 20//热门搜索
    }
}
