/*
 * Parcelable carriers for an emoticon message: EmoticonInfo holds a sender and notice text plus
 * one nested Emoticon with id, type, title, animation and duration. Both are built only from a
 * Parcel; each constructor reads fields in exactly the order its writeToParcel writes them, and
 * each companion named CREATOR is what the Android framework looks up to rebuild instances.
 */
package com.bralefen.h5plugin.bean

import android.os.Parcel
import android.os.Parcelable

class EmoticonInfo(parcel: Parcel) : Parcelable {
    var sender: String? = ""
    var notice: String? = ""
    var emoticon: Emoticon? = null

    /**
     * Mirrors writeToParcel order: sender, notice, then the nested emoticon; the property defaults
     * are always overwritten here, and a string written as null reads back as null.
     */
    init {
        this.sender = parcel.readString()
        this.notice = parcel.readString()
        // The class loader lets the framework resolve the Emoticon class whose name
        // writeParcelable stored; a null emoticon reads back as null.
        this.emoticon = parcel.readParcelable(EmoticonInfo::class.java.classLoader)
    }

    override fun toString(): String {
        return "EmoticonInfo(sender=" + this.sender + ", notice=" + this.notice + ')'
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeString(this.sender)
        parcel.writeString(this.notice)
        parcel.writeParcelable(this.emoticon, i)
    }

    class Emoticon(parcel: Parcel) : Parcelable {
        var id: String? = ""
        var type: String? = ""
        var title: String? = ""
        var animation: String? = ""
        var duration: String? = ""

        /**
         * Reads id, type, title, animation and duration in the order writeToParcel writes them; a
         * new field must be added at the same position in both.
         */
        init {
            this.id = parcel.readString()
            this.type = parcel.readString()
            this.title = parcel.readString()
            this.animation = parcel.readString()
            this.duration = parcel.readString()
        }

        override fun toString(): String {
            return "Emoticon(id=" + this.id + ", type=" + this.type + ", title=" + this.title + ", animation=" + this.animation + ')'
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, i: Int) {
            parcel.writeString(this.id)
            parcel.writeString(this.type)
            parcel.writeString(this.title)
            parcel.writeString(this.animation)
            parcel.writeString(this.duration)
        }

        companion object CREATOR : Parcelable.Creator<Emoticon> {
            override fun createFromParcel(parcel: Parcel): Emoticon {
                return Emoticon(parcel)
            }

            override fun newArray(i: Int): Array<Emoticon?> {
                return arrayOfNulls(i)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<EmoticonInfo> {
        override fun createFromParcel(parcel: Parcel): EmoticonInfo {
            return EmoticonInfo(parcel)
        }

        override fun newArray(i: Int): Array<EmoticonInfo?> {
            return arrayOfNulls(i)
        }
    }
}
