/*
 * Wraps one page of anchor wishes with paging state: more tells whether another page exists and
 * offset is where the next fetch starts. Parceling covers more and offset, written and read in
 * that order.
 */
package com.bralefen.bossclub.wish.bean

import android.os.Parcel
import android.os.Parcelable
import com.lidroid.xutils.BaseBean
import java.util.ArrayList

class BossClubAnchorWishResultBean : BaseBean {
    var list: ArrayList<BossClubAnchorWishBean>? = null

    //是否还有更多
    var more: Boolean? = false

    //下次拉取的offset
    var offset: Int? = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BossClubAnchorWishResultBean> =
            object : Parcelable.Creator<BossClubAnchorWishResultBean> {
                override fun createFromParcel(parcel: Parcel): BossClubAnchorWishResultBean {
                    return BossClubAnchorWishResultBean(parcel)
                }

                override fun newArray(size: Int): Array<BossClubAnchorWishResultBean?> {
                    return arrayOfNulls(size)
                }
            }
    }

    constructor()

    constructor(parcel: Parcel) {
        // Read order must match writeToParcel; as? leaves a field null when the stored value has
        // another type.
        more = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        offset = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(more)
        parcel.writeValue(offset)
    }

    override fun describeContents(): Int {
        return 0
    }

}
