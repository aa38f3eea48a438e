/*
 * Wraps a list of cards as one staggered feed item and makes it Parcelable, so after unparceling
 * firstButtonName and secondSource are always null.
 */
package com.bralefen.staggeredfeed

import android.os.Parcel
import android.os.Parcelable
import com.bralefen.main.home.bean.CardInfo

data class Cards(
    val cardList: List<CardInfo>,
    val page: String = "",
    val firstButtonName: String? = null,
    val secondSource: String? = null,
) : StaggeredFeedItem(), Parcelable {

    // Only cardList and page travel through the parcel
    constructor(source: Parcel) : this(
        source.createTypedArrayList(CardInfo.CREATOR)!!,
        source.readString()!!,
    )

    /**
     * True when there is at least one card, whatever page holds.
     */
    fun isNotEmpty(): Boolean {
        return cardList.isNotEmpty()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The write order (card list, then page) must match the read order in the Parcel
        // constructor, or the fields unparcel wrongly.
        dest.writeTypedList(cardList)
        dest.writeString(page)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Cards> = object : Parcelable.Creator<Cards> {
            override fun createFromParcel(source: Parcel): Cards = Cards(source)

            override fun newArray(size: Int): Array<Cards?> = arrayOfNulls(size)
        }
    }
}
