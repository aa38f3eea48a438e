/*
 * Describes one fighter in an arena: a VirtualPKInfo role, text for power, property, skill,
 * gender, level and screenshot, a roleKey and a list of PKAttr attributes.
 */
package com.bralefen.guard.dialog.bean

import android.os.Parcel
import android.os.Parcelable
import com.bralefen.bean.comment.VirtualPKInfo

class ArenaPerson : Parcelable {

    /**
     * toVirtualPKInfo copies only this field from each fighter into the VirtualPKInfo it builds.
     */
    var role: VirtualPKInfo.Role? = null
    var power: String? = null
    var property: String? = null
    var skillName: String? = null
    var skillIcon: String? = null
    var gender: String? = null
    var levelStr: String? = null
    var screenShot: String? = null
    var roleKey: String? = null
    var attributeList: List<PKAttr>? = null

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {

    }
}
