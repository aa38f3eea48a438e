/*
 * Holds a fight's setup: the scene, the challenger and defender, the action list, a pay amount and
 * two AnimPlatform animations.
 */
package com.bralefen.guard.dialog.bean

import android.os.Parcel
import com.bralefen.bean.comment.VirtualPKInfo
import com.lidroid.xutils.BaseBean

class ArenaPrepareInfo : BaseBean() {

    /**
     * The property shares its type's name; toVirtualPKInfo reads sceneId through it.
     */
    var Scene: Scene? = null
    var challenge: ArenaPerson? = null
    var defend: ArenaPerson? = null

    var action: ArrayList<VirtualPKInfo.Action>? = null

    var payAmount: Long = 0
    var effect: AnimPlatform? = null
    var buttonEffect: AnimPlatform? = null

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {

    }

}
