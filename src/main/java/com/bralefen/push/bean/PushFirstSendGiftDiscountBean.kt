package com.bralefen.push.bean

import com.engine.utils.JSONUtils
import com.bralefen.giftnew.manager.FirstSendGiftDiscountItem
import org.json.JSONObject

class PushFirstSendGiftDiscountBean : BasePushMessage() {

    var user_discount_list: ArrayList<FirstSendGiftDiscountItem>? = null

    /**
     * Null when the push has no "user_discount_list" array; empty when the array is present but
     * JSONUtils.fromJsonArray returns null.
     */
    fun getDiscountList() = user_discount_list

    override fun parse(extendsObj: JSONObject?) {
        super.parse(extendsObj)
        if (extendsObj == null) {
            return
        }
        val list = extendsObj.optJSONArray("user_discount_list")
        if (list != null) {
            val arrList = JSONUtils.fromJsonArray(
                Array<FirstSendGiftDiscountItem>::class.java,
                list.toString()
            ) ?: emptyList()
            user_discount_list = ArrayList(arrList)
        }
    }
}
