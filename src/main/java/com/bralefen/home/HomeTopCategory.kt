package com.bralefen.home

/** A tab of the home top bar: its title and whether it is the selected one. */
data class HomeTopCategory(val title: String, val selected: Boolean)
