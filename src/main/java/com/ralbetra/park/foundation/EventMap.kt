/*
 * Defines numeric event codes and a BaseEvent carrier, and posts events through RxBusTools so
 * subscribers can react by code. Each post method sends a new BaseEvent carrying only its code,
 * with message and data left null.
 */
package com.ralbetra.park.foundation

import com.ralbetra.park.foundation.util.RxBusTools
import java.util.HashMap

object EventMap {

    @JvmStatic
    val tagWeb: String = "web"
    @JvmStatic
    val eventCode1002: Int = 1002
    @JvmStatic
    val eventCode1003: Int = 1003
    @JvmStatic
    val eventCode1004: Int = 1004
    @JvmStatic
    val eventCode1005: Int = 1005

    /**
     * Subscribers tell events apart by code; it defaults to 0, which none of the constants use.
     */
    open class BaseEvent{
        var code :Int = 0
        var message : String ?=null
        var data:Any ?= null
    }
    /**
     * A mutable map held by the singleton, so every caller reads and writes the same entries for
     * the life of the process.
     */
    var values: HashMap<String,String> = hashMapOf()

    fun postEventCode1003(){
        val baseEvent = BaseEvent()
        baseEvent.code = eventCode1003
        RxBusTools.post(baseEvent)
    }
    fun postEventCode1005(){
        val baseEvent = BaseEvent()
        baseEvent.code = eventCode1005
        RxBusTools.post(baseEvent)
    }
    fun postEventCode1004(){
        val baseEvent = BaseEvent()
        baseEvent.code = eventCode1004
        RxBusTools.post(baseEvent)
    }
}
