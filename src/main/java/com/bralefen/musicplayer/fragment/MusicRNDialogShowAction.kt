/*
 * Lists the three outcomes a dialog show request can produce.
 */
package com.bralefen.musicplayer.fragment

internal enum class MusicRNDialogShowAction {
    StartFragmentTransaction,
    ShowExistingDialog,
    Ignore,
}
