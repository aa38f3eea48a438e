package com.bralefen.dylayout.virtual

/** A party told by the data manager when the layout's data changes. */
interface DyDataObserver {
    /** The whole data changed; true when the observer re-read anything. */
    fun onDataChanged(): Boolean

    /** One key changed; true when the observer re-read anything. */
    fun onKeyChanged(key: String): Boolean
}
