package com.bralefen.guard.dialog.bean

import android.os.Parcel
import android.os.Parcelable
import com.lidroid.xutils.BaseBean

// 打赏pk消息 （打赏了pk机器‐出怪／打赏了boss／打赏：boss被占领／打赏：boss被击败／打赏：打怪被压制／打赏:打怪被击杀）
class PKMessage() : BaseBean() {

    var attributeList: MutableList<PKAttr>? = null //:PK完成后主播属性信息(Json String格式),只在type=5／6时有效
    var avatar: String? = null
    var conNow: Long = 0//:当前血量
    var conTotal: Long = 0//:最大血量，及初始血量
    var nickname: String? = null //:昵称
    var power: String? = null //：当前战力 格式：1024

    var conProgress: Int = 0//:百分比，战斗过程数据专用
    var endTime: Long = 0//:拯救倒记时秒数,解体剩余时间

    var tagImg: String? = null //:tag角标 type＝11／12／13／14／15有效
    var giftAmount: Long = 0//:礼物数量
    var currentExp: Long = 0//:当前经验 type: 8／10下半部份经验显示条
    var nextLevelExp: Long = 0//:下一等级经验 type: 10下半部份经验显示条
    var giftId: String? = null //礼物ID
    var giftLevel: Int = 0 //:礼物等级 type: 8／10显示底部经验条
    var levelStr: String? = null //:主播等级 type: 8／10显示底部经验条
    var gender: String? = null //:主播性别 m／f
    var imageId: String? = null //:随机兔子上传图片ID type: 5／10／11／12／13召唤兔子相关
    var randomInvading: Boolean = false //:boss等级-是否召唤兔子攻击 type: 8 盗贼(no buff)／幽灵攻击boss2是否召唤兔子属性-数据是否有变化false／true（数据有变化）
    var roleKey: String? = null //:角色key
    var skillBanner: String? = null //:操作区域背景 type: 11／12／13／15－4技能显示背景图
    var skillIcon: String? = null //:技能图片  type: 15－4 技能显示技能图片
    var skillName: String? = null //:技能名称  type: 15－4 技能显示技能名字
    var property: String? = null //:动态参数{"priceToSP  ": int,价格转小米币比例
    //		"allPriceInView": int,当前房间价格,（打赏消耗物品+消耗金币转换为小米币）
    //		"maxPrice"：int, 最高打赏阀值，满足则填充至直播页面底部6个宫格中
    //		"minPrice"：int, 最低打赏阀值
    //		"hasRewardToday"：bool, 连续打赏满足两天
    //		}
    var occupyBy: Int = 0//0=未占领；1=占领方；2=进攻方
    var uniqId: String? = null //唯一ID
    var uid: String? = null  //用户ID
    var isEmpty: Boolean = false //是否为空属性
    var isMystery: Boolean = false //是否为神秘人属性
    var appraise: AnimPlatform? = null
    var transform: AnimPlatform? = null //变身动画
    var backgroundImage: String? = null
    var screenshot: String? = null
    var invadeGiftId: String? = null
    var doubleExpNotice: String? = null

    /**
     * Parcels only eight fields. All others, such as tagImg, giftId, property and appraise, return
     * to their defaults after a round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null list is written as a -1 length, so attributeList reads back as null rather than
        // empty.
        parcel.writeTypedList(attributeList)
        parcel.writeString(avatar)
        parcel.writeLong(conNow)
        parcel.writeLong(conTotal)
        parcel.writeLong(endTime)
        parcel.writeString(nickname)
        parcel.writeString(power)
        // Per its field note, occupyBy is 0 for unoccupied, 1 for the occupier and 2 for the
        // attacker.
        parcel.writeInt(occupyBy)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PKMessage> {
        override fun createFromParcel(parcel: Parcel): PKMessage {
            return PKMessage(parcel)
        }

        override fun newArray(size: Int): Array<PKMessage?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Must read in exactly the write order, since a mismatch shifts every later value.
     */
    constructor(parcel: Parcel) : this() {
        // Elements are rebuilt with PKAttr.CREATOR, so each attribute keeps only desc, icon and
        // base.
        attributeList = parcel.createTypedArrayList(PKAttr.CREATOR)
        avatar = parcel.readString()
        conNow = parcel.readLong()
        conTotal = parcel.readLong()
        endTime = parcel.readLong()
        nickname = parcel.readString()
        power = parcel.readString()
        occupyBy = parcel.readInt()
    }

}
