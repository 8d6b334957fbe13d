/*
 * Holds an image URL paired with an integer type code; both properties are mutable.
 */
package com.ralbetra.shop.data.bean.vr

class VideoPhotoBean(
        var type:Int ,
        var imgUrl:String)
