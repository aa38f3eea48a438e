package com.bralefen.proom.bean

import android.os.Parcel
import android.os.Parcelable
import com.bralefen.bean.AuchorBean

/**
 * One user of a party room's naming list (the p_naming sync value): the user, whether the naming
 * is held now, whether the user is in the room, and the naming image shown beside the user. Two
 * entries, or an entry and an AuchorBean, are equal when they name the same uid, so the audience
 * list can find a naming user among its users.
 */
class NamingUser() : Parcelable {
    var user: AuchorBean? = null
    var naming: Boolean = false
    var in_room: Boolean = false
    var image: String? = null

    constructor(parcel: Parcel) : this() {
        user = parcel.readParcelable(AuchorBean::class.java.classLoader)
        naming = parcel.readByte().toInt() != 0
        in_room = parcel.readByte().toInt() != 0
        image = parcel.readString()
    }

    fun isNaming(): Boolean = naming

    private fun uid(): String? = user?.uid

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        val otherUid = when (other) {
            is NamingUser -> other.uid()
            is AuchorBean -> other.uid
            else -> return false
        }
        return uid() != null && uid() == otherUid
    }

    override fun hashCode(): Int = uid()?.hashCode() ?: 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(user, flags)
        parcel.writeByte(if (naming) 1 else 0)
        parcel.writeByte(if (in_room) 1 else 0)
        parcel.writeString(image)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<NamingUser> {
        override fun createFromParcel(parcel: Parcel): NamingUser = NamingUser(parcel)

        override fun newArray(size: Int): Array<NamingUser?> = arrayOfNulls(size)
    }
}
