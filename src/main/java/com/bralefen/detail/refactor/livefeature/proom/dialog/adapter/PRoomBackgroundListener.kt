package com.bralefen.detail.refactor.livefeature.proom.dialog.adapter

import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomBackgroundBean

/** The party room's background chooser: a background picked on a page, and whether that page's tab is the shown one. */
interface PRoomBackgroundListener {
    fun onBackgroundClick(background: PRoomBackgroundBean)

    fun isPageSelected(): Boolean
}
