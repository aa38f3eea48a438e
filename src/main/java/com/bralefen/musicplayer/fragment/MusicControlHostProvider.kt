/*
 * Lets a component hand out its MusicControlHost, or null when it has none.
 */
package com.bralefen.musicplayer.fragment

interface MusicControlHostProvider {
    fun getMusicControlHost(): MusicControlHost?
}
