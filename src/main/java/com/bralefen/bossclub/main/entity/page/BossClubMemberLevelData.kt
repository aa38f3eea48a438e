package com.bralefen.bossclub.main.entity.page

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

/**
 * 成员在老板团的等级: the level and its name, shown on the member's club label.
 */
class BossClubMemberLevelData() : BaseBean(), Parcelable {
    var level: Int = 0
    var name: String = ""

    constructor(parcel: Parcel) : this() {
        level = parcel.readInt()
        name = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(level)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BossClubMemberLevelData> {
        override fun createFromParcel(parcel: Parcel): BossClubMemberLevelData {
            return BossClubMemberLevelData(parcel)
        }

        override fun newArray(size: Int): Array<BossClubMemberLevelData?> {
            return arrayOfNulls(size)
        }
    }
}
