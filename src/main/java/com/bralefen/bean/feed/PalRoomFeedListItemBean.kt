package com.bralefen.bean.feed

import android.os.Parcel
import android.os.Parcelable

/**
 * One room of a PAL room list, read by Gson: the room's feed part and its author, in the same
 * shape as a popular-party list item.
 */
class PalRoomFeedListItemBean() : Parcelable {
    var feed: PopularPartyFeedItemBean? = null
    var author: PopularPartyAuthorItemBean? = null

    constructor(parcel: Parcel) : this() {
        feed = parcel.readParcelable(PopularPartyFeedItemBean::class.java.classLoader)
        author = parcel.readParcelable(PopularPartyAuthorItemBean::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(feed, flags)
        parcel.writeParcelable(author, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PalRoomFeedListItemBean> {
        override fun createFromParcel(parcel: Parcel): PalRoomFeedListItemBean = PalRoomFeedListItemBean(parcel)

        override fun newArray(size: Int): Array<PalRoomFeedListItemBean?> = arrayOfNulls(size)
    }
}
