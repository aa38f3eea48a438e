package com.bralefen.live

import androidx.fragment.app.FragmentActivity
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The going-live screen, as the picture wall knows it: it is told when the user leaves it to take a
 * photo (the wall's camera choice), so coming back is not taken for leaving the preparation.
 */
open class PrepareLiveActivity : FragmentActivity() {
    val pickingPhoto = AtomicBoolean(false)
}
