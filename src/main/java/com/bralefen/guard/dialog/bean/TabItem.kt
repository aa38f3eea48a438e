/*
 * Holds one tab of a guard/PK dialog and can turn its occupy message into a VirtualPKInfo.Plugin
 * through toPlugin. Parceling carries only position, tabName, tabType and url, written and read in
 * that order, so every other field is back at its default after a trip through a Parcel.
 */
package com.bralefen.guard.dialog.bean

import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock

import androidx.compose.runtime.internal.StabilityInferred

import com.bralefen.bean.comment.VirtualPKInfo

@StabilityInferred(parameters = 0)
class TabItem() : Parcelable {

    var clickRedDot: Boolean = false
    var tabName: String? = null
    var doubleExpNotice: String? = null
    var androidVersion: String? = null
    var canSend = true
    var position: String? = null
    var url: String? = null
    var giftGuide: String? = null
    var tabType: String? = null
    var plugin: VirtualPKInfo.Plugin? = null

    var occupyMessage: PKMessage? = null
    /**
     * Nested tabs of the same type, so a tab can carry its own sub-menu.
     */
    var menu: List<TabItem>? = null
    var giftList: List<PKGift>? = null
    var animalBubble: VirtualPKInfo.Bubble? = null
    var authorBubble: VirtualPKInfo.Bubble? = null
    var icon: String? = null
    var background: String? = null
    var actionType: String? = null

    /**
     * Parcelable factory; newArray returns an array of nulls for the framework to fill.
     */
    companion object CREATOR : Parcelable.Creator<TabItem> {
        override fun createFromParcel(parcel: Parcel): TabItem {
            return TabItem(parcel)
        }

        override fun newArray(size: Int): Array<TabItem?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Returns null when occupyMessage is null, and otherwise builds a new Plugin from that
     * message's fields. A null sender or liveId leaves the Plugin's own value in place instead of
     * overwriting it, and a null time leaves guardEndTime unset.
     */
    fun toPlugin(sender: String?,time:Long?,liveId:String?): VirtualPKInfo.Plugin? {
        return occupyMessage?.run{
            val plugin = VirtualPKInfo.Plugin()
            plugin.conNow = conNow.toInt()
            plugin.conTotal = conTotal.toInt()
            plugin.conProgress = conProgress
            plugin.imageId = imageId
            plugin.giftLevel = giftLevel
            plugin.levelStr = levelStr
            plugin.nickname = nickname
            plugin.roleKey = roleKey
            if(sender!=null){
                plugin.senderUid=sender
            }
            plugin.avatar = avatar
            plugin.endTime = endTime
            plugin.property = property
            if(time!=null) {
                // Example: endTime 1000 and time 940 give 60 seconds, so the deadline is
                // elapsedRealtime plus 60000 ms; a time later than endTime puts the deadline in
                // the past.
                plugin.guardEndTime =
                    SystemClock.elapsedRealtime() + (endTime - time) * 1000  // 剩余秒数换算为 elapsedRealtime 截止时间
            }
            if(liveId!=null){
                plugin.liveId = liveId
            }
            plugin.gender = gender
            plugin.screenshot = screenshot
            plugin.tagImg = tagImg
            plugin.doubleExpNotice = doubleExpNotice
            plugin.uniqId = uniqId
            plugin.is_user_image = 0
            plugin.isMystery = isMystery
            plugin.fightStatus = 0
            // Inside run the receiver is the PKMessage, so the bubbles are read from the TabItem
            // through the qualified this.
            plugin.animalBubble = this@TabItem.animalBubble
            plugin.authorBubble = this@TabItem.authorBubble
            plugin.randomInvading = randomInvading
            plugin
        }
    }

    /**
     * Reads the four strings in the same order that writeToParcel writes them; reading them in any
     * other order would put values into the wrong fields.
     */
    constructor(parcel: Parcel) : this() {
        position = parcel.readString()
        tabName = parcel.readString()
        tabType = parcel.readString()
        url = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(position)
        parcel.writeString(tabName)
        parcel.writeString(tabType)
        parcel.writeString(url)
    }

}
