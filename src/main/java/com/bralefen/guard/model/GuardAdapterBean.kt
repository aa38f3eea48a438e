/*
 * Holds the display data for one guard entry, which is either a system monster or a user's virtual
 * image, and fromPlugin builds it from a VirtualPKInfo.Plugin. fromPlugin copies the plugin
 * fields, then fills the role, person and cache-directory data that differ between the two kinds.
 * equals compares a different set of fields for each kind, chosen by this bean's isMonstor.
 * Parceling carries only ten of the fields, so a bean recreated from a Parcel keeps the rest at
 * their defaults.
 */
package com.bralefen.guard.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.bralefen.bean.MemberInfo
import com.bralefen.bean.comment.VirtualPKInfo
import com.bralefen.bean.equipments.EquipmentsBean
import com.bralefen.manager.PreferenceManager
import com.bralefen.virtualimage.info.VirtualCommonBean
import com.bralefen.virtualimage.info.VirtualPersonInfo
import com.bralefen.virtualimage.manager.VirtualCommonManager
import com.bralefen.virtualimage.manager.VirtualGiftManager

class GuardAdapterBean() : Parcelable {
    var liveId:String? = null
    /**
     * Set only from the isLive argument of fromPlugin, not from the plugin.
     */
    var isLive:Boolean = false

    var guardEndTime:Long = 0 //护航结束时间
    var nickname:String? = null //守护者昵称
    var avatar:String? = null

    var roleKey:String? = null  //守护者角色唯一标识
    /**
     * Selects the equals branch and the fromPlugin setup; fromPlugin sets it true when the
     * plugin's is_user_image is 0.
     */
    var isMonstor:Boolean = false  //是否为系统角色

    /**
     * Filled only for user images, from property; stays null for monsters.
     */
    var personInfo:VirtualPersonInfo? = null

    var conNow:Int = 0 //当前进度
    var conTotal:Int = 0 //总进度.
    var conProgress:Int = 0
    var imageId:String? = null
    var giftLevel:Int = 0 //护航的礼物等级
    /**
     * fromPlugin sets "cache" for user images and "yeguai" for monsters.
     */
    var configCacheDir:String? = null

    var uid:String? = null
    var levelStr:String? = null


    /**
     * Looked up from roleKey for both kinds; for monsters its screenshot fills an empty
     * screenshot.
     */
    var roleBean: VirtualCommonBean.GenderBean? = null


    var animalBubble:VirtualPKInfo.Bubble?=null
    var userBubble:VirtualPKInfo.Bubble?=null
    var member: MemberInfo?=null
    var equipments: EquipmentsBean?=null
    var isMystery:Boolean = false
    var userMystery:Boolean = false
    var uniqId:String? = null
    var screenshot:String? = null
    var property: String? = null
    var tagImg: String? = null
    /**
     * Compared in equals for user images only.
     */
    var fightStatus=0
    var invadeData: VirtualPKInfo.InvadeUser?=null // 入侵者信息
    var expedition: VirtualPKInfo.Expedition?=null // 远航信息
    var authorBubble:VirtualPKInfo.Bubble?=null
    var randomInvading = false
    /**
     * 如果是怪物，比较角色、等级、唯一标识和标签；如果是守护者，比较用户、形象信息、唯一标识、礼物等级和组队状态.
     */
    override fun equals(other: Any?): Boolean {
        // When other is not a GuardAdapterBean, the method falls through to the identity
        // comparison of super.equals.
        if (other is GuardAdapterBean) {
            // Only this bean's isMonstor selects the branch; other.isMonstor itself is never
            // compared.
            if (this.isMonstor) {
                // TextUtils.equals treats two nulls as equal, so two monsters whose four compared
                // fields are all null are equal.
                if (TextUtils.equals(roleKey, other.roleKey) &&
                    TextUtils.equals(levelStr, other.levelStr) &&
                    TextUtils.equals(uniqId, other.uniqId) &&
                    TextUtils.equals(tagImg, other.tagImg))  {
                    return true
                } else {
                    return false
                }
            } else {
                // personInfo is compared through a safe call checked against true, so when this
                // bean's personInfo is null the result is false even if other's is also null.
                if (TextUtils.equals(uid, other.uid) &&
                    personInfo?.equals(other.personInfo) == true &&
                    TextUtils.equals(uniqId, other.uniqId) &&
                    giftLevel == other.giftLevel && fightStatus == other.fightStatus) {
                    return true
                } else {
                    return false
                }
            }
        }
        return super.equals(other)
    }

    override fun toString(): String {
        // Leaves out several fields, such as member, equipments, property, tagImg, authorBubble
        // and the mystery flags.
        return "GuardAdapterBean(liveId=$liveId, guardEndTime=$guardEndTime, nickname=$nickname, avatar=$avatar, roleKey=$roleKey, isMonstor=$isMonstor, personInfo=$personInfo, conNow=$conNow, conTotal=$conTotal, imageId=$imageId, giftLevel=$giftLevel, configCacheDir=$configCacheDir, uid=$uid, levelStr=$levelStr, roleBean=$roleBean, animalBubble=$animalBubble, userBubble=$userBubble, uniqId=${uniqId}, screenshot=${screenshot}, fightStatus=${fightStatus}, invadeData=${invadeData}, expedition=${expedition})"
    }

    override fun describeContents(): Int {
        // 0 means the parcel holds no file descriptors.
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Write order must match the read order in the Parcel constructor exactly; a mismatch
        // shifts every later value.
        parcel.writeLong(guardEndTime)
        parcel.writeString(nickname)
        parcel.writeString(avatar)
        parcel.writeString(roleKey)
        // The boolean travels as a byte: 1 for true, 0 for false.
        parcel.writeByte(if (isMonstor) 1 else 0)
        parcel.writeInt(conNow)
        parcel.writeInt(conTotal)
        parcel.writeString(imageId)
        parcel.writeInt(giftLevel)
        parcel.writeString(configCacheDir)
    }

    /**
     * Reads the ten written fields in the same order; every other field keeps its default, so
     * liveId, uid and personInfo come back null and isLive comes back false.
     */
    constructor(parcel: Parcel) : this() {
        guardEndTime = parcel.readLong()
        nickname = parcel.readString()
        avatar = parcel.readString()
        roleKey = parcel.readString()
        // Any non-zero byte reads as true.
        isMonstor = parcel.readByte() != 0.toByte()
        conNow = parcel.readInt()
        conTotal = parcel.readInt()
        imageId = parcel.readString()
        giftLevel = parcel.readInt()
        configCacheDir = parcel.readString()
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GuardAdapterBean> = object : Parcelable.Creator<GuardAdapterBean> {
            override fun createFromParcel(source: Parcel): GuardAdapterBean = GuardAdapterBean(source)
            override fun newArray(size: Int): Array<GuardAdapterBean?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun toGuardAdapterBean(plugin:VirtualPKInfo.Plugin?, isLive:Boolean):GuardAdapterBean?{
            return fromPlugin(plugin,isLive)
        }

        @JvmStatic
        fun fromPlugin(plugin:VirtualPKInfo.Plugin?, isLive:Boolean):GuardAdapterBean?{
            // Returns null unless both virtual guard and virtual image are enabled in preferences;
            // a null plugin also gives null.
            if ((PreferenceManager.isVirtualGuardEnabled() && PreferenceManager.isVirtualImageEnabled())) {
                val recycler = GuardAdapterBean()
                recycler.isLive = isLive
                plugin?.let {
                    recycler.liveId = it.liveId
                    // 0 marks a monster and 1 a user image; any other value leaves isMonstor at
                    // its default false, so the bean is treated as a user image.
                    when (it.is_user_image){
                        0 -> { recycler.isMonstor = true }
                        1 ->  { recycler.isMonstor = false }
                        else -> {}
                    }
                    recycler.isMystery = it.isMystery
                    recycler.guardEndTime = it.guardEndTime

                    recycler.roleKey = it.roleKey
                    recycler.imageId = it.imageId
                    recycler.conNow = it.conNow
                    recycler.conTotal = it.conTotal
                    recycler.conProgress = it.conProgress
                    recycler.uid = it.uid
                    recycler.userMystery = it.userMystery
                    recycler.member = it.member
                    recycler.equipments = it.equipments
                    recycler.levelStr = it.levelStr
                    recycler.giftLevel = it.giftLevel
                    recycler.nickname = it.nickname
                    recycler.avatar = it.avatar
                    recycler.animalBubble = it.animalBubble
                    recycler.userBubble = it.userBubble
                    recycler.authorBubble = it.authorBubble
                    recycler.uniqId = it.uniqId
                    recycler.screenshot = it.screenshot
                    recycler.tagImg = it.tagImg
                    recycler.fightStatus = it.fightStatus
                    recycler.invadeData = it.invadeData
                    recycler.expedition = it.expedition
                    recycler.randomInvading = it.randomInvading
                    // Branches on the value just set from is_user_image.
                    if (!recycler.isMonstor) {
                        recycler.roleBean = VirtualCommonManager.getInstance().getGenderBean(it.roleKey)
                        recycler.property = it.property
                        // Person info is derived from property, the same value stored on the line
                        // above.
                        recycler.personInfo =
                            VirtualGiftManager.getInstance().getPersonInfo(it.property, false)
                        recycler.configCacheDir = "cache"
                    } else {
                        recycler.roleBean = VirtualCommonManager.getInstance().getGenderBean(it.roleKey)
                        // An empty plugin screenshot falls back to the role's screenshot, which
                        // stays null if the roleBean lookup returns null.
                        if (TextUtils.isEmpty(recycler.screenshot)) recycler.screenshot = recycler.roleBean?.screenshot
                        recycler.configCacheDir = "yeguai"
                        recycler.roleKey = it.roleKey
                        // For monsters imageId is overwritten with roleKey, replacing the value
                        // copied from the plugin earlier; property and personInfo stay null.
                        recycler.imageId = it.roleKey

                    }
                    // Reached only inside the let, that is, when plugin is non-null.
                    return recycler
                }
            }
            return null
        }
    }


}
