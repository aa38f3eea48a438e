/*
 * Describes a room member, extending MemberBean with role, seat, link and audio/video state, and
 * making it Parcelable. Audio and video state is packed into the av_flags bit mask: the isProom…
 * getters test bits through support, and the open/allow setters set or clear them through update.
 * equals treats two ProomUser instances as equal when they share a non-empty uid or fakeUid,
 * unless originEquals routes the check to MemberBean. The Parcel constructor reads fields in the
 * same order writeToParcel writes them.
 */
package com.bralefen.proom.bean

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import androidx.compose.runtime.internal.StabilityInferred

import com.bralefen.bean.AuchorBean
import com.bralefen.bean.Relay
import com.bralefen.live.layout.bean.AvatarFrame
import com.bralefen.pk.bean.MemberBean
import com.bralefen.user.UserUtilsLite

import kotlin.jvm.JvmField

@StabilityInferred(parameters = 0)
open class ProomUser() : MemberBean() {
    var feature_level: Int = 0
    var link_id: String? = "" // 连接ID
    var av_flags: Int = 0 // 用户音视频开启信息
    var seat: String? = "" // 房间内座位号
    var role: String? = "" // 用户角色
    var avatar_frame: AvatarFrame? = null
    var mode: String? = ""

    /**
     * 如果值为true，equals使用父类MemberBean的equals方法
     */
    var originEquals = false

    var title: String? = ""
    var sort: Int? = null
    /**
     * 是否为房主身份
     */
    fun isHostRole() = TextUtils.equals(HOST_ROLE, role)

    /**
     * 该用户是否为当前的登录用户
     */
    fun isMe() = TextUtils.equals(user?.uid, UserUtilsLite.getUserId())

    fun getUserId() = user?.getUid()

    fun sameUser(uid: String?) = TextUtils.equals(user?.uid, uid)

    // 继承自MemberBean的字段
    fun getUser(): AuchorBean = user

    fun setUser(user: AuchorBean) {
        this.user = user
    }

    fun setRelay(relay: Relay) {
        this.relay = relay
    }

    fun setSn(sn: String) {
        this.sn = sn
    }

    /**
     * 判断当前用户的openType权限
     */
    fun isProomOpenAudio(): Boolean = support(AUDIO_OPEN)

    fun isProomAllowAudio(): Boolean = support(AUDIO_AUTH)

    fun isProomOpenVideo(): Boolean = support(VIDEO_OPEN)

    fun isProomAllowVideo(): Boolean = support(VIDEO_AUTH)

    fun openAudio(allow: Boolean) = update(allow, AUDIO_OPEN)

    fun openVideo(allow: Boolean) = update(allow, VIDEO_OPEN)

    fun allowAudio(allow: Boolean) = update(allow, AUDIO_AUTH)

    fun allowVideo(allow: Boolean) = update(allow, VIDEO_AUTH)

    /**
     * Checks that every bit of openType is set, because the infix and binds tighter than ==. For
     * example, av_flags 5 (AUDIO_OPEN plus VIDEO_OPEN) gives 5 and 4 == 4 for VIDEO_OPEN, but 5
     * and 2 == 0 for AUDIO_AUTH.
     */
    private fun support(openType: Int) = av_flags and openType == openType

    /**
     * Sets the bit when support is true and clears it otherwise, leaving the other bits untouched.
     * For example, av_flags 15 with update(false, AUDIO_AUTH) becomes 15 and 2.inv(), which is 13.
     */
    private fun update(support: Boolean, updateValue: Int) {
        if (support) {
            av_flags = av_flags or updateValue
        } else {
            av_flags = av_flags and updateValue.inv()
        }
    }

    override fun toString(): String {
        return "${user?.uid}---${user?.fakeUid}"
    }

    /**
     * Copies field by field into a new instance. relay, user and avatar_frame are assigned as
     * references, so the copy and the original share those objects.
     */
    fun clone_2(): ProomUser {
        val user = ProomUser()
        user.feature_level = feature_level
        user.av_flags = av_flags
        user.link_id = link_id
        user.seat = seat
        user.sn = sn
        user.role = role
        user.relay = relay
        user.user = this@ProomUser.user
        user.avatar_frame = avatar_frame
        user.mode = mode
        user.title = title
        user.sort = sort
        user.originEquals = originEquals

        return user
    }

    /**
     * The uid is compared first, then fakeUid, and each check requires this side's value to be
     * non-empty. Two members with empty uids can still match on fakeUid, and values that are not
     * ProomUser fall through to MemberBean.equals.
     */
    override fun equals(other: Any?): Boolean {
        if (originEquals) {
            return super.equals(other)
        } else if (other is ProomUser) {
            if (!TextUtils.isEmpty(user?.uid) && user?.uid == other.user?.uid) {
                return true
            }
            if (!TextUtils.isEmpty(user?.fakeUid) && user?.fakeUid == other.user?.fakeUid) {
                return true
            }
            return false
        } else {
            return super.equals(other)
        }
    }

    /**
     * The fields must be read in exactly the order writeToParcel writes them; changing one side
     * alone shifts every later field.
     */
    constructor(parcel: Parcel) : this() {
        feature_level = parcel.readInt()
        av_flags = parcel.readInt()
        link_id = parcel.readString()
        seat = parcel.readString()
        sn = parcel.readString()
        role = parcel.readString()
        relay = parcel.readParcelable(Relay::class.java.classLoader)
        user = parcel.readParcelable(AuchorBean::class.java.classLoader)
        avatar_frame = parcel.readParcelable(AvatarFrame::class.java.classLoader)
        mode = parcel.readString()
        title = parcel.readString()
        // Stored as a byte: any nonzero value reads as true, matching the 1 or 0 written below.
        originEquals = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(feature_level)
        parcel.writeInt(av_flags)
        parcel.writeString(link_id)
        parcel.writeString(seat)
        parcel.writeString(sn)
        parcel.writeString(role)
        parcel.writeParcelable(relay, flags)
        parcel.writeParcelable(user, flags)
        parcel.writeParcelable(avatar_frame, flags)
        parcel.writeString(mode)
        parcel.writeString(title)
        parcel.writeByte(if (originEquals) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        private const val HOST_ROLE = "host" // 房主身份
        private const val GUEST_ROLE = "guest" // 嘉宾身份
        /**
         * These are bit values for av_flags. Each is a distinct power of two so the four states
         * combine; for example, AUDIO_OPEN or VIDEO_AUTH is 9.
         */
        const val AUDIO_OPEN = 1 // open audio
        const val AUDIO_AUTH = 2 // allow audio
        const val VIDEO_OPEN = 4 // open video
        const val VIDEO_AUTH = 8 // allow video

        /**
         * JvmField exposes this as a static field, where the Parcelable machinery looks for it;
         * ProomUsers also uses it to rebuild each list element.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ProomUser> = object : Parcelable.Creator<ProomUser> {
            override fun createFromParcel(source: Parcel): ProomUser {
                return ProomUser(source)
            }

            override fun newArray(size: Int): Array<ProomUser?> {
                return arrayOfNulls(size)
            }
        }
    }
}
