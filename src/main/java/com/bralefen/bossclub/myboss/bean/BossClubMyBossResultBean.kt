/*
 * Wraps one page of the boss list together with the paging fields more, offset and limit, and
 * makes it Parcelable. Reading in the constructor follows the same order as writing in
 * writeToParcel.
 */
package com.bralefen.bossclub.myboss.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

class BossClubMyBossResultBean() : BaseBean(), Parcelable {

    var more: Boolean? = false
    var offset: Int? = 0
    var limit: Int? = 0
    var list: ArrayList<BossClubMyBossBean>? = null

    constructor(parcel: Parcel) : this() {
        more = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        offset = parcel.readValue(Int::class.java.classLoader) as? Int
        limit = parcel.readValue(Int::class.java.classLoader) as? Int
        // writeValue stores the ArrayList as a generic list, writing each element by value;
        // readValue rebuilds it with the bean's class loader so the Parcelable elements can be
        // found. The cast is unchecked, so element types are not verified.
        @Suppress("UNCHECKED_CAST")
        list = parcel.readValue(BossClubMyBossBean::class.java.classLoader) as? ArrayList<BossClubMyBossBean>
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(more)
        parcel.writeValue(offset)
        parcel.writeValue(limit)
        parcel.writeValue(list)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BossClubMyBossResultBean> {
        override fun createFromParcel(parcel: Parcel): BossClubMyBossResultBean {
            return BossClubMyBossResultBean(parcel)
        }

        override fun newArray(size: Int): Array<BossClubMyBossResultBean?> {
            return arrayOfNulls(size)
        }
    }
}
