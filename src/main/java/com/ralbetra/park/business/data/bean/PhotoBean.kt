/*
 * Holds an image URL, two integer codes and an id.
 */
package com.ralbetra.park.business.data.bean

public class PhotoBean(imgUrl: String, typeFrom: Int, type: Int,id:Int) {
    /**
     * Only id is read-only after construction.
     */
    val id: Int=id
    var imgUrl = imgUrl
    var type = type
    var typeFrom = typeFrom
}
