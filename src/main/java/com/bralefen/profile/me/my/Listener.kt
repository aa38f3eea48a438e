/*
 * Callbacks a host implements for login, exit, wallet, item, header, photo, tab, card, beike and
 * settings actions.
 */
package com.bralefen.profile.me.my

interface Listener {
    fun onLoginRequired()

    fun onExitClick()

    fun onOpenWallet()

    fun onItemClick()

    fun onHeadClick()

    fun onPhotoClick()

    fun onTabSelected(formwhere: Int)

    fun onCardClick()

    fun onBeikeClick()

    fun onSettingsClick()
}
