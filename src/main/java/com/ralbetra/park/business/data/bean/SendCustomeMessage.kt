/*
 * Groups an image URL, integer message type, title and a ParamsBean into one mutable object.
 */
package com.ralbetra.park.business.data.bean

public class SendCustomeMessage(imgUrl: String, msgType: Int, msgTitle: String, param: ParamsBean) {
    var imgUrl = imgUrl
    var msgType = msgType
    var msgTitle = msgTitle
    var param=param
}
