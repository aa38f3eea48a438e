/*
 * Holds the settings for one editor session: the source video, default trim window and limits,
 * input size limits, and the confirm button's text and optional badge. It can be written to and
 * rebuilt from a Parcel. writeToParcel and the private Parcel constructor must handle the fields
 * in the same order and with the same types. The optional badge icon is stored as a flag followed
 * by the value, and the Uri is read with a call that depends on the API level.
 */
package com.bralefen.dynamicavatar.editor.api

import android.net.Uri
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes

data class DynamicAvatarEditorInput(
    val sourceVideoUri: Uri,
    val source: String,
    val initialStartMs: Long = 0L,
    val maxDurationMs: Long = 6_000L,
    val minDurationMs: Long = 1_000L,
    val maxInputDurationMs: Long = 120_000L,
    val maxInputBytes: Long = 200L * 1024 * 1024,
    val maxResolutionLongEdgePx: Int = 2048,
    val confirmButtonText: String = "保存头像",
    @param:DrawableRes
    val confirmBadgeIconResId: Int? = null,
    val confirmBadgeContentDescription: String? = null,
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them. A null Uri becomes Uri.EMPTY, a
     * null source becomes an empty string, and a null button text falls back to the same default
     * as the primary constructor.
     */
    private constructor(parcel: Parcel) : this(
        sourceVideoUri = parcel.readUri() ?: Uri.EMPTY,
        source = parcel.readString().orEmpty(),
        initialStartMs = parcel.readLong(),
        maxDurationMs = parcel.readLong(),
        minDurationMs = parcel.readLong(),
        maxInputDurationMs = parcel.readLong(),
        maxInputBytes = parcel.readLong(),
        maxResolutionLongEdgePx = parcel.readInt(),
        confirmButtonText = parcel.readString() ?: "保存头像",
        confirmBadgeIconResId = parcel.readOptionalInt(),
        confirmBadgeContentDescription = parcel.readString(),
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(sourceVideoUri, flags)
        parcel.writeString(source)
        parcel.writeLong(initialStartMs)
        parcel.writeLong(maxDurationMs)
        parcel.writeLong(minDurationMs)
        parcel.writeLong(maxInputDurationMs)
        parcel.writeLong(maxInputBytes)
        parcel.writeInt(maxResolutionLongEdgePx)
        parcel.writeString(confirmButtonText)
        parcel.writeOptionalInt(confirmBadgeIconResId)
        parcel.writeString(confirmBadgeContentDescription)
    }

    companion object CREATOR : Parcelable.Creator<DynamicAvatarEditorInput> {
        override fun createFromParcel(parcel: Parcel): DynamicAvatarEditorInput =
            DynamicAvatarEditorInput(parcel)

        override fun newArray(size: Int): Array<DynamicAvatarEditorInput?> =
            arrayOfNulls(size)
    }
}

// Writes a presence flag (1 or 0) followed by the value when present.
private fun Parcel.writeOptionalInt(value: Int?) {
    if (value == null) {
        writeInt(0)
        return
    }
    writeInt(1)
    writeInt(value)
}

/**
 * Only a flag of 1 reads a second Int; any other flag returns null without consuming more data.
 */
private fun Parcel.readOptionalInt(): Int? =
    if (readInt() == 1) readInt() else null

/**
 * API 33 and above use the class-typed overload, and older releases use the deprecated one; both
 * load through Uri's class loader.
 */
private fun Parcel.readUri(): Uri? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        readParcelable(Uri::class.java.classLoader, Uri::class.java)
    } else {
        @Suppress("DEPRECATION")
        readParcelable<Uri>(Uri::class.java.classLoader)
    }
