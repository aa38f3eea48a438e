/*
 * Declares one callback that sets whether the party content is visible.
 */
package com.bralefen.staggeredfeed.sub.audio

interface PartySubFragmentInteraction {
    fun setPartyVisible(visible: Boolean)
}
