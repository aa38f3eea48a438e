package com.bralefen.fansgroup.base

/** The page that hosts a fans-group tab: its loading state and its open-mission entry. */
interface FansGroupFragmentInterface {
    fun showLoading(cancelable: Boolean)
    fun hideLoading()
    fun showOpenMission(show: Boolean)
}
