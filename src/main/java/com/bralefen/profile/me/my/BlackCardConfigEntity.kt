/*
 * Parcelable black card config that holds a status code and optional secret info.
 */
package com.bralefen.profile.me.my

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class BlackCardConfigEntity(val status: Int, val secretInfo: String?): Parcelable {
    /**
     * True only for STATUS_WAIT_OPEN (1) or STATUS_OPENED (2); 0, 3 or any other code hides it.
     */
    val canShow: Boolean
        get() = status == STATUS_WAIT_OPEN || status == STATUS_OPENED

    companion object {
        const val STATUS_WAIT_OPEN = 1
        const val STATUS_OPENED = 2
    }
}
