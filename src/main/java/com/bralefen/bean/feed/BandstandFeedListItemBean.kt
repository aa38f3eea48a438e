/*
 * Parcelable pair of a feed item bean and an author bean. Each is nested as its own Parcelable, so
 * this class only delegates to them and fixes their order.
 */
package com.bralefen.bean.feed

import android.os.Parcel
import android.os.Parcelable

class BandstandFeedListItemBean() : Parcelable {

    var feed: BandstandFeedItemBean? = null
    var author: BandstandAuthorItemBean? = null

    /**
     * readParcelable needs each nested class's loader to find its CREATOR. A field that was null
     * when written reads back as null.
     */
    constructor(parcel: Parcel) : this() {
        feed = parcel.readParcelable(BandstandFeedItemBean::class.java.classLoader)
        author = parcel.readParcelable(BandstandAuthorItemBean::class.java.classLoader)
    }

    /**
     * Writes feed before author, which is the order the parcel constructor reads them.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(feed, flags)
        parcel.writeParcelable(author, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BandstandFeedListItemBean> {
        override fun createFromParcel(parcel: Parcel): BandstandFeedListItemBean {
            return BandstandFeedListItemBean(parcel)
        }

        override fun newArray(size: Int): Array<BandstandFeedListItemBean?> {
            return arrayOfNulls(size)
        }
    }
}
