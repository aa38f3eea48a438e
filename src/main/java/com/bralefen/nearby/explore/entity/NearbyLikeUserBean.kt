/*
 * Extends the inherited user bean with display fields for a nearby-like user card, plus that
 * user's recent dynamic items.
 */
package com.bralefen.nearby.explore.entity

import android.text.TextUtils
import com.bralefen.bean.AuchorBean

class NearbyLikeUserBean: AuchorBean() {
    var new_person_icon: String? = null//新人标签 logo
    var border: String? = null
    var online_status:Boolean = false
    var live_status_name: String? = null
    var astro_icon:String? = null//星座 logo
    var label_icon: String? = null
    var position_text: String? = null
    var user_dynamic: ArrayList<NearbyLikeUserDynamicBean>? = null


    /**
     * True only when live_id is non-empty and not "0" and a status name is present, so live_id "0"
     * gives false.
     */
    fun isOnLive():Boolean{
        return !live_id.isNullOrEmpty()&&!TextUtils.equals("0",live_id)&&!live_status_name.isNullOrEmpty()
    }
}
