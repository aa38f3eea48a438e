/*
 * Holds one anchor wish: gift details, progress num against targetNum, seat and user info, and
 * leftTime, which the adapter decrements in place on each tick. type selects the kind of wish
 * through isGift and isHeaderBeat. The bean is Parcelable, so writeToParcel and the Parcel
 * constructor must keep the same field order. countDownOver is not written, so an unparceled copy
 * starts with it false.
 */
package com.bralefen.bossclub.wish.bean

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.bralefen.bossclub.main.entity.page.BossClubSeatInfo
import com.bralefen.bossclub.main.entity.page.BossClubUserInfo
import com.lidroid.xutils.BaseBean

class BossClubAnchorWishBean : BaseBean {
    var authorUid: String? = ""
    //开始时间
    var beginTime: Long? = 0
    //结束时间
    var endTime: Long? = 0
    //礼物图标
    var giftIcon: String? = ""
    //礼物名字
    var giftName: String? = ""
    var giftId: String? = ""
    var id: String? = ""
    //时间剩余
    var leftTime: Long? = 0
    //当前数量
    var num: Long? = 0
    //房间id
    var roomId: String? = ""
    //座位信息
    var seatInfo: BossClubSeatInfo? = null
    //目标数量
    var targetNum: Long? = 0
    //任务描述
    var taskContent: String? = ""
    //类型
    var type: String? = ""
    //用户信息
    var userInfo: BossClubUserInfo? = null

    // 是否已经倒计时结束
    var countDownOver: Boolean = false

    fun isGift(): Boolean {
        // TextUtils.equals accepts null, so a null type matches neither kind.
        return TextUtils.equals(TYPE_GIFT, type)
    }

    fun isHeaderBeat(): Boolean {
        return TextUtils.equals(TYPE_HEART_BEAT, type)
    }

    companion object {
        const val TYPE_HEART_BEAT = "amount"
        const val TYPE_GIFT = "giftNum"

        @JvmField
        val CREATOR: Parcelable.Creator<BossClubAnchorWishBean> =
            object : Parcelable.Creator<BossClubAnchorWishBean> {
                override fun createFromParcel(parcel: Parcel): BossClubAnchorWishBean {
                    return BossClubAnchorWishBean(parcel)
                }

                override fun newArray(size: Int): Array<BossClubAnchorWishBean?> {
                    return arrayOfNulls(size)
                }
            }
    }

    constructor()

    constructor(parcel: Parcel) {
        authorUid = parcel.readString()
        // Nullable Longs go through readValue and writeValue so that a null survives the round
        // trip; as? turns a value of any other type into null.
        beginTime = parcel.readValue(Long::class.java.classLoader) as? Long
        endTime = parcel.readValue(Long::class.java.classLoader) as? Long
        giftIcon = parcel.readString()
        giftName = parcel.readString()
        giftId = parcel.readString()
        id = parcel.readString()
        leftTime = parcel.readValue(Long::class.java.classLoader) as? Long
        num = parcel.readValue(Long::class.java.classLoader) as? Long
        roomId = parcel.readString()
        // Nested Parcelables are read with their own class's loader and must sit at the same
        // position as in writeToParcel.
        seatInfo = parcel.readParcelable(BossClubSeatInfo::class.java.classLoader)
        targetNum = parcel.readValue(Long::class.java.classLoader) as? Long
        taskContent = parcel.readString()
        type = parcel.readString()
        userInfo = parcel.readParcelable(BossClubUserInfo::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(authorUid)
        parcel.writeValue(beginTime)
        parcel.writeValue(endTime)
        parcel.writeString(giftIcon)
        parcel.writeString(giftName)
        parcel.writeString(giftId)
        parcel.writeString(id)
        parcel.writeValue(leftTime)
        parcel.writeValue(num)
        parcel.writeString(roomId)
        parcel.writeParcelable(seatInfo, flags)
        parcel.writeValue(targetNum)
        parcel.writeString(taskContent)
        parcel.writeString(type)
        parcel.writeParcelable(userInfo, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

}
