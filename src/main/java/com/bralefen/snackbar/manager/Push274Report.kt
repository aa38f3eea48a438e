package com.bralefen.snackbar.manager

import com.bralefen.finder.event.FinderEventsManager

/** Reports a tap on a pop-window banner (push 274): where the banner came from and the page it opened. */
class Push274Report private constructor() {

    fun reportClick(from: String?, scheme: String?) {
        FinderEventsManager.reportEvent("push274_click", mapOf("from" to from.orEmpty(), "scheme" to scheme.orEmpty()))
    }

    companion object {
        private val INSTANCE = Push274Report()

        fun getInstance(): Push274Report = INSTANCE
    }
}
