/*
 * Holds the data for a room-entry guidance display: titles, invite details, a countdown, and lists
 * of avatars and users. Nested RoomEnterMsgBean, RoomEnterAvatarBean and RoomEnterUserBean objects
 * travel inside the same Parcel, and the Parcel constructor must read every value in exactly the
 * order writeToParcel writes it.
 */
package com.bralefen.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

class RoomEnterGuidanceBean() : BaseBean(), Parcelable {
    var auto_entry: Int = 0
    var big_title: String? = ""                //大标题
    var small_title: String? = ""            //小标题
    var invite_image: String? = ""            //连麦邀请头像
    var invite_nickname: String? = ""        //连麦邀请人
    var invite_text: RoomEnterMsgBean? = null    //邀请文本
    var title: String? = ""
    var at_nickname: String? = ""
    var link_image_avatar: MutableList<RoomEnterAvatarBean>? = null     //连麦头像列表
    var sub_title: String? = ""
    var anchor_nickname: String? = ""
    var text1: String? = ""
    var text2: String? = ""
    var text3: String? = ""
    var show_type: String? = ""//显示类型
    var btn_text: String? = ""//按钮文本
    var countdown: Int? = 0//倒计时秒数
    var image: String? = ""        //头像图片url
    var users: MutableList<RoomEnterUserBean>? = null    //用户列表
    var game_name: String? = ""    //游戏名称
    var room_type: String? = ""    //房间类型 0：娱乐，2：长连麦；3：游戏

    var in_room_page: String? = ""//audience：主播页；anchor：个播页


    /**
     * The write order differs from the declaration order, for example room_type comes right after
     * anchor_nickname; any field added here needs a matching read at the same position in the
     * constructor, or every later value is read from the wrong slot.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(auto_entry)
        parcel.writeString(big_title)
        parcel.writeString(small_title)
        parcel.writeString(invite_image)
        parcel.writeString(invite_nickname)
        // writeTypedList handles a null list, and createTypedArrayList then hands back null, so an
        // absent avatar list survives the round trip.
        parcel.writeTypedList(link_image_avatar)
        parcel.writeString(title)
        parcel.writeString(at_nickname)
        parcel.writeString(sub_title)
        parcel.writeString(anchor_nickname)
        parcel.writeString(room_type)
        parcel.writeString(text1)
        parcel.writeString(text2)
        parcel.writeString(text3)
        parcel.writeString(show_type)
        parcel.writeString(in_room_page)
        parcel.writeString(btn_text)
        // A null countdown is written as 0, so it is 0 after unparcelling.
        parcel.writeInt(countdown ?: 0)
        parcel.writeString(image)
        parcel.writeString(game_name)
        parcel.writeParcelable(invite_text, flags)
        parcel.writeTypedList(users)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        auto_entry = parcel.readInt()
        big_title = parcel.readString()
        small_title = parcel.readString()
        invite_image = parcel.readString()
        invite_nickname = parcel.readString()
        // RoomEnterAvatarBean here refers to its companion object, which is its
        // Parcelable.Creator.
        link_image_avatar = parcel.createTypedArrayList(RoomEnterAvatarBean)
        title = parcel.readString()
        at_nickname = parcel.readString()
        sub_title = parcel.readString()
        anchor_nickname = parcel.readString()
        room_type = parcel.readString()
        text1 = parcel.readString()
        text2 = parcel.readString()
        text3 = parcel.readString()
        show_type = parcel.readString()
        in_room_page = parcel.readString()
        btn_text = parcel.readString()
        countdown = parcel.readInt()
        image = parcel.readString()
        game_name = parcel.readString()
        // The nested message is read with its own class loader so its CREATOR can be found, and a
        // null written above reads back as null.
        invite_text = parcel.readParcelable(RoomEnterMsgBean::class.java.classLoader)
        users = parcel.createTypedArrayList(RoomEnterUserBean)
    }

    companion object CREATOR : Parcelable.Creator<RoomEnterGuidanceBean> {
        override fun createFromParcel(parcel: Parcel): RoomEnterGuidanceBean {
            return RoomEnterGuidanceBean(parcel)
        }

        override fun newArray(size: Int): Array<RoomEnterGuidanceBean?> {
            return arrayOfNulls(size)
        }
    }

}
