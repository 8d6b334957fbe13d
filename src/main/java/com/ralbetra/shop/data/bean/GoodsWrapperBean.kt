/*
 * Wraps an optional goods detail under a type code and name, and carries two mutable selection
 * flags.
 */
package com.ralbetra.shop.data.bean

class GoodsWrapperBean(var type: Int = 0,
                       var name: String?,
                       var goodsBean: GoodsDetailBean? = null) {
    /**
     * The selection flags stay out of equals and hashCode, so toggling them leaves the hash
     * unchanged inside a set.
     */
    var isMChose = false
    var isAllChose = false

    // Equality is based on type and name only
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GoodsWrapperBean

        if (type != other.type) return false
        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type
        // A null name contributes 0, so type 2 with a null name hashes to 31 * 2 = 62.
        result = 31 * result + (name?.hashCode() ?: 0)
        return result
    }
}
