/*
 * Holds a party room's background colour, rank name, title and sub-tabs. These are parcelled field
 * by field, and the object is built from JSON by passing its text to JSONUtils.fromJson.
 */
package com.bralefen.bean.feed

import android.os.Parcel
import android.os.Parcelable
import com.engine.utils.JSONUtils
import org.json.JSONObject

class PartyRoomBean() : Parcelable {


    //	"bg": "#ffef89c9",
    var bg: String? = null

    	//"rank_name": "呛声运气榜",
    	var rank_name: String?=null

	//"title": "趴氧产品部",
	var  title: String? = null

	//"tab": [],
	var tab: List<PartySubTabBean>? = null


    /**
     * Reads in the order writeToParcel writes: bg, rank_name, title, then the tab list. The list
     * comes back null if null was written.
     */
    constructor(parcel: Parcel) : this() {
        bg = parcel.readString()
        rank_name = parcel.readString()
        title = parcel.readString()
        tab = parcel.createTypedArrayList(PartySubTabBean)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bg)
        parcel.writeString(rank_name)
        parcel.writeString(title)
        parcel.writeTypedList(tab)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion itself is named CREATOR, which is what the Parcelable lookup needs, and it
     * also hosts fromJSON.
     */
    companion object CREATOR : Parcelable.Creator<PartyRoomBean> {
        override fun createFromParcel(parcel: Parcel): PartyRoomBean {
            return PartyRoomBean(parcel)
        }

        override fun newArray(size: Int): Array<PartyRoomBean?> {
            return arrayOfNulls(size)
        }

        /**
         * Throws NullPointerException whenever JSONUtils.fromJson returns null.
         */
        fun fromJSON(jsonObject: JSONObject): PartyRoomBean = JSONUtils.fromJson(PartyRoomBean::class.java,jsonObject.toString())!!


    }

}
