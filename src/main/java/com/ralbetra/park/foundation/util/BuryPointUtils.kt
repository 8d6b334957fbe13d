/*
 * Builds analytics events from page and action identifiers plus the current user code and token
 * from BaseManager, and hands them to a BuryUtil for reporting. Each of the three methods creates
 * a fresh BuryUtil with the user code and asks it for a model tagged with its own event type and
 * the page title. It then fills the fields and calls a different report method: click, stay time
 * or page view.
 */
package com.ralbetra.park.foundation.util

import android.content.Context
import com.ralbetra.burylib.BuryModel

/**
 * @desc 埋点工具类
 *
 */

object BuryPointUtils {
    /**
     * 按钮等点击埋点
     * @param p_title 当前页面vr号
     * @param rUrl 跳转页面vr号/http/https
     */
    fun trackClick(context: Context, p_title: String, id: String, p_id: String = "",pActionId:String? ="",
                   pAction:String? = "",pV3:String? ="", rUrl: String? = "") {
        // Read once and used both for BuryUtil and for u_id, so the two match within one event.
        val userCode = BaseManager.userCode
        val buryUtil = BuryUtil(userCode)
        val buryModel: BuryModel = buryUtil.createModel(context, "Android.vr.click", p_title)
        buryModel.setP_title(p_title)
        buryModel.setU_id(userCode)
        buryModel.setU_guid(BaseManager.token)
        buryModel.setId(id)
        buryModel.setP_id(p_id)
        buryModel.setP_action_id(pActionId)
        buryModel.setP_action(pAction)
        buryModel.setP_v3(pV3)
        // Only trackClick sets rUrl; the other two methods never set the target field.
        buryModel.setR_url(rUrl)
        buryUtil.reportClick(buryModel)
    }

    /**
     * 页面停留时间埋点
     * @param p_title vr号
     * @param id 参数id
     * @param p_stay_time 时间
     * @param p_id referenceId
     * @param pActionId 行为ID
     * @param pAction 行为名称
     */
    fun trackStayTime(context: Context?, p_title: String, id: String, p_stay_time: String, p_id: String = "",
                      pActionId:String? = "",pAction:String? ="",pV3:String? ="") {
        // This is the only method here that takes a nullable Context. A null Context drops the
        // event without reporting anything.
        if (context == null) {
            return
        }
        val userCode = BaseManager.userCode
        val buryUtil = BuryUtil(userCode)
        val buryModel: BuryModel = buryUtil.createModel(context, "Android.vr.stayTime", p_title)
        buryModel.setP_title(p_title)
        buryModel.setU_id(userCode)
        buryModel.setU_guid(BaseManager.token)
        buryModel.setP_stay_time(p_stay_time)
        buryModel.setId(id)
        buryModel.setP_id(p_id)
        buryModel.setP_action_id(pActionId)
        buryModel.setP_action(pAction)
        buryModel.setP_v3(pV3)
        buryUtil.reportEvent(buryModel)
    }

    /**
     * 页面前后台埋点
     * @param p_title 页面vr号
     * @param id 自定义id
     * @param pId 关联属性
     * @param pActionId 行为id
     * @param pAction 行为
     */
    fun trackPvUv(context: Context, p_title: String, id: String, pId: String? = "",
                  pActionId:String? = "",pAction:String? = "",pV3:String? = "") {
        val userCode = BaseManager.userCode
        val buryUtil = BuryUtil(userCode)
        val buryModel: BuryModel = buryUtil.createModel(context, "Android.vr.pvuv", p_title)
        buryModel.setId(id)
        buryModel.setP_id(pId)
        buryModel.setP_action_id(pActionId)
        buryModel.setP_action(pAction)
        buryModel.setU_id(userCode)
        buryModel.setP_v3(pV3)
        buryModel.setU_guid(BaseManager.token)
        buryUtil.reportPage(buryModel)
    }

}
