package com.bralefen.nearby.filter

/** A screen that holds the [SharedFilterViewModel] its nearby pages share. */
interface SharedFilterViewModelStore
