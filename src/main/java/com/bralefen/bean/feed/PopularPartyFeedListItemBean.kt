/*
 * Parcelable wrapper that pairs a type code with an optional feed entry and an optional author
 * entry. It nests both child Parcelables, and the Parcel constructor reads them back with each
 * child class's own class loader.
 */
package com.bralefen.bean.feed

import android.os.Parcel
import android.os.Parcelable

class PopularPartyFeedListItemBean() : Parcelable {
    /**
     * type is written to the parcel ahead of feed and author, so an unparcelled item keeps
     * its type.
     */
    var type = TYPE_BUSINESS
    var feed: PopularPartyFeedItemBean? = null
    var author: PopularPartyAuthorItemBean? = null

    /**
     * The read order (type, feed, author) mirrors writeToParcel, so the nested objects are
     * restored to the right fields.
     */
    constructor(parcel: Parcel) : this() {
        type = parcel.readInt()
        feed = parcel.readParcelable(PopularPartyFeedItemBean::class.java.classLoader)
        author = parcel.readParcelable(PopularPartyAuthorItemBean::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        // A null feed or author is written as a null marker, and readParcelable then returns null
        // for that slot.
        parcel.writeParcelable(feed, flags)
        parcel.writeParcelable(author, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PopularPartyFeedListItemBean> {

        /**
         * TYPE_BUSINESS is the default type of a newly constructed item.
         */
        const val TYPE_BUSINESS: Int = 1
        const val TYPE_FLAG_MORE: Int = 10

        override fun createFromParcel(parcel: Parcel): PopularPartyFeedListItemBean {
            return PopularPartyFeedListItemBean(parcel)
        }

        override fun newArray(size: Int): Array<PopularPartyFeedListItemBean?> {
            return arrayOfNulls(size)
        }
    }
}
