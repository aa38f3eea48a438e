/*
 * Binds MyFollowTitle items onto a MyFollowTitleView and attaches the refresh listener again on
 * every bind; other item types and showWatch are ignored.
 */
package com.bralefen.live.guesslike

class MyFollowViewHolder(
    private val myFollowTitleView: MyFollowTitleView,
    private val refreshListener: MyFollowTitleView.Listener
) : HotViewHolder(myFollowTitleView) {

    override fun bind(item: LiveGuessLikeItem, showWatch: Boolean) {
        if (item !is MyFollowTitle) return
        myFollowTitleView.bindTitle(item.title, item.showRefresh)
        myFollowTitleView.setRefreshListener(refreshListener)
    }
}
