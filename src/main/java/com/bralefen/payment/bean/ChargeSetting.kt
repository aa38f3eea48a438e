/*
 * Wraps an optional VipCharge setting so it can travel between Android components as a Parcelable.
 * Each class writes its fields in writeToParcel and reads them back in the same order in its
 * Parcel constructor. Its CREATOR companion builds instances from a Parcel for the framework.
 */
package com.bralefen.payment.bean

import android.os.Parcel
import android.os.Parcelable

class ChargeSetting() : Parcelable {
    var vip_charge: VipCharge? = null

    constructor(parcel: Parcel) : this() {
        // Uses VipCharge's class loader so the nested Parcelable can be found; a null that was
        // written comes back as null.
        vip_charge = parcel.readParcelable(VipCharge::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(vip_charge, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<ChargeSetting> {
        override fun createFromParcel(parcel: Parcel): ChargeSetting {
            return ChargeSetting(parcel)
        }

        override fun newArray(size: Int): Array<ChargeSetting?> {
            return arrayOfNulls(size)
        }
    }

    class VipCharge() : Parcelable {
        var show: Boolean? = false
        var url: String? = null

        constructor(parcel: Parcel) : this() {
            // readValue pairs with writeValue so that a null show survives the round trip; show
            // and then url must match the write order.
            show = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
            url = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(show)
            parcel.writeString(url)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<VipCharge> {
            override fun createFromParcel(parcel: Parcel): VipCharge {
                return VipCharge(parcel)
            }

            override fun newArray(size: Int): Array<VipCharge?> {
                return arrayOfNulls(size)
            }
        }
    }
}
