/*
 * Wraps a shop as an entry with a type and name.
 */
package com.ralbetra.shop.data.bean

class ShopWrapperBean(

    var type: Int = 0, //类型 和title  的type 对应

    var name: String?,

    var shop: ShopDetailBean? = null,
) {
    var isMChose = false
    /**
     * Only type and name count for equality; shop and isMChose are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (javaClass != other?.javaClass) {
            return false
        }
        other as ShopWrapperBean
        if (type != other.type) {
            return false
        }
        return name == other.name
    }

    override fun hashCode(): Int {
        var result: Int
        // Type 2 with a null name gives 62, matching equals.
        result = 31 * type
        result = result + (name?.hashCode() ?: 0)
        return result
    }
}
