package com.bralefen.fansgroup.charge

/**
 * The room, told when the user has left (or not renewed) an anchor's fans group: it shows that
 * anchor's group again so that the user can join anew.
 */
interface QuitClubCallback {
    fun showFansGroupDialog(authorUid: String?)
}
