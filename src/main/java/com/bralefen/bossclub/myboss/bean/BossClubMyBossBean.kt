/*
 * Holds one boss entry of the list and carries it across Parcel boundaries. The Parcel constructor
 * reads fields in exactly the order writeToParcel writes them, so any field that is added or moved
 * must change both. CREATOR rebuilds instances through that constructor. isLightOn turns the
 * numeric status into the flag that the adapter passes to the label.
 */
package com.bralefen.bossclub.myboss.bean

import android.os.Parcel
import android.os.Parcelable

import com.bralefen.bossclub.main.entity.page.BossClubMemberLevelData
import com.bralefen.bossclub.main.entity.page.BossClubUserInfo
import com.lidroid.xutils.BaseBean

class BossClubMyBossBean() : BaseBean(), Parcelable {

    var expireTime: Long? = 0L // 过期时间
    var id: Long? = 0L
    var joinTime: Long? = 0L
    var memberLevelData: BossClubMemberLevelData? = null
    var roomId: String? = ""
    var score: Int? = 0
    var status: Int? = 0 // 状态: 1:点亮 0:未点亮
    var uid: String? = ""
    var userInfo: BossClubUserInfo? = null
    var unSendGiftDay: Int? = 0  // 多少天没送礼物


    constructor(parcel: Parcel) : this() {
        // readValue combined with as? turns a written null back into null, so nullable fields
        // survive the round trip; a value of the wrong type also yields null instead of throwing.
        expireTime = parcel.readValue(Long::class.java.classLoader) as? Long
        id = parcel.readValue(Long::class.java.classLoader) as? Long
        joinTime = parcel.readValue(Long::class.java.classLoader) as? Long
        memberLevelData = parcel.readParcelable(BossClubMemberLevelData::class.java.classLoader)
        roomId = parcel.readString()
        score = parcel.readValue(Int::class.java.classLoader) as? Int
        status = parcel.readValue(Int::class.java.classLoader) as? Int
        uid = parcel.readString()
        userInfo = parcel.readParcelable(BossClubUserInfo::class.java.classLoader)
        unSendGiftDay = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    /**
     * Returns true only when status is exactly 1; null and every other value (0, 2, ...) give
     * false.
     */
    fun isLightOn(): Boolean {
        if (status != null) {
            val status = status!!
            if (status == 1) {
                return true
            }
        }
        return false
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(expireTime)
        parcel.writeValue(id)
        parcel.writeValue(joinTime)
        // writeParcelable also writes a null object, and readParcelable in the constructor reads
        // it back as null.
        parcel.writeParcelable(memberLevelData, flags)
        parcel.writeString(roomId)
        parcel.writeValue(score)
        parcel.writeValue(status)
        parcel.writeString(uid)
        parcel.writeParcelable(userInfo, flags)
        parcel.writeValue(unSendGiftDay)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BossClubMyBossBean> {
        override fun createFromParcel(parcel: Parcel): BossClubMyBossBean {
            return BossClubMyBossBean(parcel)
        }

        override fun newArray(size: Int): Array<BossClubMyBossBean?> {
            return arrayOfNulls(size)
        }
    }
}
