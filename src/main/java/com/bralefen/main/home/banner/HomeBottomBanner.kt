package com.bralefen.main.home.banner

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The bottom banner offered on the home and live-preview pages: its picture, the scheme opened on
 * a click (scheme_public_room instead when the main page is in a public room) and the scene sent
 * back with the click/close report.
 */
@Parcelize
data class HomeBottomBanner(
    val pic: String? = null,
    val scheme: String? = null,
    val scheme_public_room: String? = null,
    val scene: String? = null,
) : Parcelable
