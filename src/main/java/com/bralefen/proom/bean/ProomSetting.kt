/*
 * Parcels a room setting whose only parceled value is the hide_link_btn flag, stored as one byte.
 * The only constructor takes a Parcel, and the CREATOR object rebuilds instances through it.
 */
package com.bralefen.proom.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.compose.runtime.internal.StabilityInferred

import kotlin.jvm.JvmField

@StabilityInferred(parameters = 0)
open class ProomSetting protected constructor(source: Parcel) : Parcelable {
    var hide_link_btn: Boolean = false

    /**
     * true 开启背景页动态壁纸
     * false 关闭背景页动态壁纸
     */
    var dynamicBackground: Boolean? = false

    init {
        // This runs during construction, so the flag byte must be the first value in the parcel;
        // any nonzero byte reads as true, which matches the 1 or 0 written by writeToParcel.
        hide_link_btn = source.readByte().toInt() != 0
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeByte(if (hide_link_btn) 1.toByte() else 0.toByte())
    }

    override fun toString(): String {
        return "[hide_link_btn=$hide_link_btn]"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProomSetting> = object : Parcelable.Creator<ProomSetting> {
            override fun createFromParcel(source: Parcel): ProomSetting {
                return ProomSetting(source)
            }

            override fun newArray(size: Int): Array<ProomSetting?> {
                return arrayOfNulls(size)
            }
        }
    }
}
