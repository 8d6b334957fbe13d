/*
 * Describes one goods entry as shown in a list, with labels typed from the park business package;
 * equality and hashing both rest on goodsId alone.
 */
package com.ralbetra.shop.data.bean

import com.ralbetra.park.business.data.bean.Label

class GoodsDetailBean(var id: Long,
                      var relId: Long,
                      val tagUrl: String,
                      val goodsId: Long,
                      val goodsName: String,
                      val uniqueId: String,
                      val imgUrl: String,
                      val shopName: String,
                      val mallName: String,
                      val distance: String,
                      val createTime: String,
                      val canDeposit: Boolean,
                      var labelVOList: List<Label>,
                      val labelText: String,
                      val labelNum: Int,
                      var tagStatus: Int) {

    // Two beans are equal when they refer to the same goods
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass means a subclass instance never equals a base instance, even when
        // goodsId matches.
        if (javaClass != other?.javaClass) return false

        other as GoodsDetailBean

        if (goodsId != other.goodsId) return false

        return true
    }

    override fun hashCode(): Int {
        // goodsId is a val, so this hash cannot change while the bean sits in a HashSet, unlike
        // the mutable id, relId, labelVOList and tagStatus.
        return goodsId.hashCode()
    }
}
