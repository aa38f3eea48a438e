/*
 * Lets the background adapter report a tapped background and read back the current selection,
 * which it uses to draw the highlight.
 */
package com.bralefen.personparty.view

import com.bralefen.personparty.info.PersonalPrepareInfo

interface PersonalPartyBackgroundListener {
    fun onBackgroundSelected(background : PersonalPrepareInfo.PersonalBackgroundBean?)

    val selectedBackground : PersonalPrepareInfo.PersonalBackgroundBean?
}
