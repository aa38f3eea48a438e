/*
 * Parcelable record of one room participant: a seat, a role string and the user bean. Instances
 * are built through create or its JVM-static alias newInstance, and isHost compares role to the
 * "host" constant. writeToParcel and the Parcel constructor must keep the same field order, seat
 * then user then role, or restored objects get their fields swapped.
 */
package com.bralefen.bossclub.main.entity.page

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import com.bralefen.bean.AuchorBean
import com.lidroid.xutils.BaseBean

class BossClubProomUser() : BaseBean(), Parcelable {
    var seat: String? = ""//本属于这个人的座位(0,1等)， 如果是主持人，则为空或者为host
    var role: String? = ""//	string	角色，一般是主持人或者Player，或者是管理员
    var user: AuchorBean? = null//  用户信息

    companion object CREATOR: Parcelable.Creator<BossClubProomUser>{
        private val HOST_ROLE = "host"

        override fun createFromParcel(parcel: Parcel): BossClubProomUser {
            return BossClubProomUser(parcel)
        }

        override fun newArray(size: Int): Array<BossClubProomUser?> {
            return arrayOfNulls(size)
        }

        fun create(user: AuchorBean?, seat: String?, role: String?): BossClubProomUser {
            val proomUser = BossClubProomUser()
            proomUser.seat = seat
            proomUser.user = user
            proomUser.role = role
            return proomUser
        }

        @JvmStatic
        fun newInstance(bean: AuchorBean?, seat: String?, role: String?): BossClubProomUser {
            return create(bean, seat, role)
        }
    }

    /**
     * TextUtils.equals accepts null, so a null role returns false rather than throwing.
     */
    fun isHost(): Boolean {
        return TextUtils.equals(HOST_ROLE, role)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(seat)
        parcel.writeParcelable(user, flags)
        parcel.writeString(role)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        seat = parcel.readString()
        // Passes AuchorBean's class loader so the nested Parcelable's creator can be found when
        // reading.
        user = parcel.readParcelable(AuchorBean::class.java.classLoader)
        role = parcel.readString()
    }

}
