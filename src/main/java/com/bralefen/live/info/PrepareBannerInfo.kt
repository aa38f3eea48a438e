/*
 * Carries an optional list of CardInfo cards through a Parcel, alongside whatever BaseBean parcels
 * itself. writeToParcel and the Parcel constructor must handle fields in the same order:
 * BaseBean's state first, then the card list.
 */
package com.bralefen.live.info

import android.os.Parcel
import android.os.Parcelable
import com.bralefen.main.home.bean.CardInfo
import com.lidroid.xutils.BaseBean

class PrepareBannerInfo : BaseBean, Parcelable {
    @JvmField
    var cards: List<CardInfo>? = null

    constructor() : super()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeTypedList(cards)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : super(parcel) {
        // Reads the list that writeTypedList wrote; a null list written there comes back as null.
        cards = parcel.createTypedArrayList(CardInfo.CREATOR)
    }

    companion object CREATOR : Parcelable.Creator<PrepareBannerInfo> {
        override fun createFromParcel(parcel: Parcel): PrepareBannerInfo {
            return PrepareBannerInfo(parcel)
        }

        override fun newArray(size: Int): Array<PrepareBannerInfo?> {
            return arrayOfNulls(size)
        }
    }
}
