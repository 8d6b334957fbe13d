/*
 * Pairs a read-only id with an image URL string.
 */
package com.ralbetra.shop.data.bean.vr

/**
 * Not a data class, so two instances are equal only if they are the same object.
 */
class SceneImage(val id: Int, val imgUrl: String) {

}
