package com.bralefen.fansgroup.bonusdetail

import android.os.Parcel
import android.os.Parcelable
import com.lidroid.xutils.BaseBean

class FansBonusDetailBean() :BaseBean(){
    var total:Int =0
    var length:Int=0
    var offset:String="0"
    var more:Boolean=false
    var total_amount:String?="0"
    var list:ArrayList<FansBonusItemBean>?=null
    /**
     * Reads these six fields in the order writeToParcel writes them; a change to one side needs
     * the same change on the other.
     */
    constructor(parcel: Parcel) : this() {
        total = parcel.readInt()
        length = parcel.readInt()
        offset = parcel.readString() ?: "0"
        // more is written with writeValue, so it comes back boxed and is cast; the cast throws if
        // the value read is null.
        more = parcel.readValue(Boolean::class.java.classLoader) as Boolean
        total_amount = parcel.readString()
        list = parcel.createTypedArrayList(FansBonusItemBean.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeInt(total)
        parcel.writeInt(length)
        parcel.writeString(offset)
        parcel.writeValue(more)
        parcel.writeString(total_amount)
        parcel.writeTypedList(list)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FansBonusDetailBean> {
        override fun createFromParcel(parcel: Parcel): FansBonusDetailBean {
            return FansBonusDetailBean(parcel)
        }

        override fun newArray(size: Int): Array<FansBonusDetailBean?> {
            return arrayOfNulls(size)
        }
    }
}
