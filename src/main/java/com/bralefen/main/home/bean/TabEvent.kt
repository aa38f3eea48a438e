package com.bralefen.main.home.bean

/** Posted on the event bus when a page of tab [index] of the main screen has loaded its data. */
data class TabEvent(val index: Int)
