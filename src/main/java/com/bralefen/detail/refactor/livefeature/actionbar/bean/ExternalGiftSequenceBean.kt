/*
 * Holds one external gift bar entry as parsed data and moves it through an Android Parcel. The is*
 * and show* checks compare plain int fields against the companion's constants. isValid only checks
 * for a nonzero taskId, and getVersionValue turns the version string into a number. The nested
 * taskInfo and confirmContent are written and read as nested parcelables.
 */
package com.bralefen.detail.refactor.livefeature.actionbar.bean

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import com.lidroid.xutils.BaseBean

/**
 * 外部礼物条逻辑-业务信息
 */
class ExternalGiftSequenceBean():BaseBean() {
    var feedId: String?=""
    var configId: Long=0L
    /**
     * Compared against TYPE_GROUP_CARD, TYPE_OTHER_GIFT and TYPE_FREE_GIFT; the default 0 matches
     * none of them, so every is*Gift check returns false.
     */
    var type: Int=0
    var taskId: Long=0L
    var taskInfo: ExternalGiftSequenceTaskBean?=null
    var confirmContent: ExternalGiftSequenceConfirmBean?=null
    /**
     * Only SHOW_BUBBLE_YES (1) counts; 0 or any other value means no bubble.
     */
    var showBubble: Int=0
    var bubbleContent: String?=""
    var toast:String?=""
    var version:String?=""
    var scene:String?=""
    var needAuthorList: Boolean=false
    var showContent=0
    var ext:String?=""
    fun isOtherGift():Boolean{
        return type== TYPE_OTHER_GIFT
    }
    fun isFreeGift():Boolean{//免费礼物
        return type== TYPE_FREE_GIFT
    }
    fun isGroupCard():Boolean{//组队卡
        return type== TYPE_GROUP_CARD
    }
    /**
     * A bean whose taskId was never set keeps 0L and is treated as invalid.
     */
    fun isValid():Boolean{
        return taskId!=0L
    }
    fun showBubble():Boolean{
        return showBubble == SHOW_BUBBLE_YES
    }
    fun showContent():Boolean{
        return showContent == SHOW_CONTENT_YES
    }
    /**
     * An empty or null version gives 0, a number string such as "12" gives 12, and text that fails
     * to parse, such as "1.2", gives -1, so an unset version stays distinct from a malformed one.
     */
    fun getVersionValue(): Long {
        if (TextUtils.isEmpty(version)){
            return 0L
        }
        return try {
            version?.toLong() ?: 0L
        }catch (e:Exception){
            -1L
        }
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; a new field must go in at the
     * same position in both methods.
     */
    constructor(parcel: Parcel) : this() {
        feedId = parcel.readString()
        configId = parcel.readLong()
        type = parcel.readInt()
        taskId = parcel.readLong()
        taskInfo = parcel.readParcelable(ExternalGiftSequenceTaskBean::class.java.classLoader)
        confirmContent = parcel.readParcelable(ExternalGiftSequenceTaskBean::class.java.classLoader)
        showBubble = parcel.readInt()
        bubbleContent = parcel.readString()
        toast = parcel.readString()
        version = parcel.readString()
        scene = parcel.readString()
        // The boolean is stored as one byte: 1 for true, 0 for false.
        needAuthorList = parcel.readByte() != 0.toByte()
        showContent = parcel.readInt()
        ext = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(feedId)
        parcel.writeLong(configId)
        parcel.writeInt(type)
        parcel.writeLong(taskId)
        parcel.writeParcelable(taskInfo, flags)
        parcel.writeParcelable(confirmContent, flags)
        parcel.writeInt(showBubble)
        parcel.writeString(bubbleContent)
        parcel.writeString(toast)
        parcel.writeString(version)
        parcel.writeString(scene)
        parcel.writeByte(if (needAuthorList) 1 else 0)
        parcel.writeInt(showContent)
        parcel.writeString(ext)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ExternalGiftSequenceBean> {
        override fun createFromParcel(parcel: Parcel): ExternalGiftSequenceBean {
            return ExternalGiftSequenceBean(parcel)
        }

        override fun newArray(size: Int): Array<ExternalGiftSequenceBean?> {
            return arrayOfNulls(size)
        }

        const val TYPE_GROUP_CARD=2 //组队卡
        const val TYPE_OTHER_GIFT=3
        const val TYPE_FREE_GIFT=4//免费礼物

        const val SHOW_BUBBLE_YES=1
        const val SHOW_CONTENT_YES=1
    }
}
