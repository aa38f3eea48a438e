/*
 * Builds a feature-flag holder from JSON: parse returns null for a null object, and leaves
 * buff_gift_flyscreen false when that key is absent.
 */
package com.bralefen.dispatch.bean

import com.lidroid.xutils.BaseBean
import org.json.JSONObject

class AvailableFeaturesBean : BaseBean() {

    /**
     * 是否支持 buff 礼物横幅展示
     */
    var buff_gift_flyscreen: Boolean = false

    companion object {

        @JvmStatic
        fun parse(json: JSONObject?): AvailableFeaturesBean? {
            val dataBean = json ?: return null
            val model = AvailableFeaturesBean()
            model.buff_gift_flyscreen = dataBean.optBoolean("buff_gift_flyscreen", false)
            return model
        }
    }
}
