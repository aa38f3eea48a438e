/*
 * Holds the audience side of a riddle: whether to show the guess button, its text, and whether the
 * button was clicked, all carried through a Parcel.
 */
package com.bralefen.bean.chat

import android.os.Parcel
import android.os.Parcelable

class RiddleAudience() : Parcelable {
    var showButton: Int? = 0
    var text: String? = ""
    var isButtonClicked: Boolean = false

    constructor(parcel: Parcel) : this() {
        // readValue pairs with writeValue so that a null showButton survives, and as? Int turns
        // any other type into null.
        showButton = parcel.readValue(Int::class.java.classLoader) as? Int
        text = parcel.readString()
        isButtonClicked = parcel.readByte() != 0.toByte()
    }

    fun showGuessButton(): Boolean {
        // Only 1 shows the button; 0, null or any other value hides it.
        return showButton == 1
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(showButton)
        parcel.writeString(text)
        parcel.writeByte(if (isButtonClicked) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RiddleAudience> {
        override fun createFromParcel(parcel: Parcel): RiddleAudience {
            return RiddleAudience(parcel)
        }

        override fun newArray(size: Int): Array<RiddleAudience?> {
            return arrayOfNulls(size)
        }
    }
}
