/*
 * Carries the source video, output video and static image URIs of one edit as a Parcelable.
 * writeToParcel writes them in a fixed order, and the private constructor reads them back in that
 * same order, so the two must change together. CREATOR is what Android calls to rebuild an
 * instance from a parcel.
 */
package com.bralefen.dynamicavatar.editor.api

import android.net.Uri
import android.os.Build
import android.os.Parcel
import android.os.Parcelable

data class DynamicAvatarEditResult(
    val sourceVideoUri: Uri,
    val outputVideoUri: Uri,
    val staticAvatarImageUri: Uri
) : Parcelable {
    private constructor(parcel: Parcel) : this(
        sourceVideoUri = parcel.readUri() ?: Uri.EMPTY,
        outputVideoUri = parcel.readUri() ?: Uri.EMPTY,
        staticAvatarImageUri = parcel.readUri() ?: Uri.EMPTY
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(sourceVideoUri, flags)
        parcel.writeParcelable(outputVideoUri, flags)
        parcel.writeParcelable(staticAvatarImageUri, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DynamicAvatarEditResult> {
        override fun createFromParcel(parcel: Parcel): DynamicAvatarEditResult {
            return DynamicAvatarEditResult(parcel)
        }

        override fun newArray(size: Int): Array<DynamicAvatarEditResult?> {
            return arrayOfNulls(size)
        }
    }
}

/**
 * Uses the typed readParcelable on API 33 and later and the deprecated untyped one below it.
 */
private fun Parcel.readUri(): Uri? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        readParcelable(Uri::class.java.classLoader, Uri::class.java)
    } else {
        @Suppress("DEPRECATION")
        readParcelable(Uri::class.java.classLoader)
    }
}
