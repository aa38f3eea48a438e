/*
 * Holds five mutable nullable fields and implements Parcelable by hand.
 */
package com.bralefen.guard.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class H5RouteBean() : Parcelable {
    var page: String? = null
    var params: JSONObject? = null
    var actionType: String? = null
    var subTabType: String? = null
    var userId: String? = null

    // Nothing is read from or written to the parcel
    constructor(parcel: Parcel) : this()

    /**
     * Because this body is empty, a round trip through a Parcel gives back an instance with all
     * five fields null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the Parcelable creator by the name CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<H5RouteBean> {
        override fun createFromParcel(parcel: Parcel): H5RouteBean {
            return H5RouteBean(parcel)
        }

        override fun newArray(size: Int): Array<H5RouteBean?> {
            return arrayOfNulls(size)
        }
    }
}
