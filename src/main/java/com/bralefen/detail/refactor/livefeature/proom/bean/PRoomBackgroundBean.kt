package com.bralefen.detail.refactor.livefeature.proom.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

class PRoomBackgroundBean : BaseBean {

    var sectionTitle: String?=null

    var downloaded: Boolean = false

    //以下两个是页面用的状态
    var downloadIng = false
    var delayIng = false

    var id: String? = ""
    var category_id: String? = ""
    var title: String? = ""
    var description: String? = ""
    var thumb_image: String? = ""
    var image: String? = ""
    var dynamic_background: String? = ""
    var video: String? = ""
    var start_at: String? = ""
    var end_at: String? = ""
    var formattedEndTime: String? = ""
    var room_id: String? = ""
    //downloader reserve
    var fileName: String? = ""

    constructor() : super()

    override fun toString(): String {
        return "PRoomBackgroundBean(id=$id, category_id=$category_id, title=$title, description=$description, thumb_image=$thumb_image, image=$image, video=$video, sectionTitle=$sectionTitle, downloaded=$downloaded)"
    }

    /**
     * After the base fields only these eight strings are parcelled, in this order; sectionTitle,
     * downloaded, the page flags, dates, room_id and fileName come back as their defaults.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(id)
        parcel.writeString(category_id)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(thumb_image)
        parcel.writeString(image)
        parcel.writeString(dynamic_background)
        parcel.writeString(video)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PRoomBackgroundBean> {
        override fun createFromParcel(parcel: Parcel): PRoomBackgroundBean {
            return PRoomBackgroundBean(parcel)
        }

        override fun newArray(size: Int): Array<PRoomBackgroundBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads must keep the same order as writeToParcel, the base fields first; a string written as
     * null reads back null, not the empty-string default.
     */
    constructor(parcel: Parcel) : super(parcel) {
        id = parcel.readString()
        category_id = parcel.readString()
        title = parcel.readString()
        description = parcel.readString()
        thumb_image = parcel.readString()
        image = parcel.readString()
        dynamic_background = parcel.readString()
        video = parcel.readString()
    }
}
