package com.bralefen.base.rn

import android.os.Bundle

/** The props of a React Native page that opens on the user's name ("nickname"). */
fun buildNameBundle(nickname: String?): Bundle {
    val bundle = Bundle()
    bundle.putString("nickname", nickname)
    return bundle
}
