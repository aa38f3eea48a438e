/*
 * Holds a scene id and a background image string as a Parcelable bean.
 */
package com.bralefen.guard.dialog.bean

import android.os.Parcel
import android.os.Parcelable

class Scene : Parcelable {

    var sceneId: String? = null

    var bgImg: String? = null

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
    }
}
