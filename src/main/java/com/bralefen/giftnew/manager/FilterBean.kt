/*
 * Groups gift filter data for an anchor: filter items, category lists, unlock and discount
 * entries, a charge summary and a user buff price. Its own parcel code handles only anchor_uid,
 * version, charge_summary and user_buff_price, in that order: two strings first, then the two
 * nested Parcelables, each rebuilt through its own class's loader. Any reordering on one side must
 * be made on the other, since the parcel is read positionally.
 */
package com.bralefen.giftnew.manager

import android.os.Parcel
import android.os.Parcelable

import com.bralefen.bean.comment.UserBuffBean
import com.bralefen.push.bean.TimeGiftInfo
import com.lidroid.xutils.BaseBean

class FilterBean() : BaseBean(), Parcelable {
    var list: ArrayList<FilterItem>? = null
    var room_show_category: ArrayList<String>? = null
    var unlock_gift_info_list: ArrayList<TimeGiftInfo>? = null
    var user_discount_list: ArrayList<FirstSendGiftDiscountItem>? = null
    var anchor_uid: String? = null
    var version: String? = null
    var charge_summary: ChargeSummary? = null
    var user_buff_price: UserBuffBean? = null

    constructor(parcel: Parcel) : this() {
        anchor_uid = parcel.readString()
        version = parcel.readString()
        // readParcelable gives null when writeParcelable was passed null, so a missing
        // charge_summary or user_buff_price comes back as null.
        charge_summary = parcel.readParcelable(ChargeSummary::class.java.classLoader)
        user_buff_price = parcel.readParcelable(UserBuffBean::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(anchor_uid)
        parcel.writeString(version)
        parcel.writeParcelable(charge_summary, flags)
        parcel.writeParcelable(user_buff_price, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FilterBean> {
        override fun createFromParcel(parcel: Parcel): FilterBean {
            return FilterBean(parcel)
        }

        override fun newArray(size: Int): Array<FilterBean?> {
            return arrayOfNulls(size)
        }
    }

}
