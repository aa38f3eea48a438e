package com.bralefen.home.channels.hot2

import androidx.recyclerview.widget.RecyclerView

/**
 * The hot channel's view manager: HotFragment2 shows its list through its feed fragment, so this
 * one keeps the presenter it is given and holds no list of its own.
 */
class ViewManagerImpl : Contract.ViewManager {
    private var presenter: Contract.Presenter? = null

    override fun getRecyclerView(): RecyclerView? = null

    override fun reload() {
    }

    override fun setPresenter(presenter: Contract.Presenter) {
        this.presenter = presenter
    }
}
