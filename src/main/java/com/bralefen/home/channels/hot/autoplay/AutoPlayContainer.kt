/*
 * Holds the target frame, stream fields and playViewIndex that DefaultHotPreviewPlayerStarter
 * passes on to addPlayView.
 */
package com.bralefen.home.channels.hot.autoplay

import android.widget.FrameLayout

class AutoPlayContainer(

    val container: FrameLayout,

    val sn: String,
    val usign: String,
    val pullUrl: String,
    val encode: String,

    val playViewIndex: Int = 0)
