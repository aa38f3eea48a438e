/*
 * Contract for staggered feed fragments: each must support reloading.
 */
package com.bralefen.staggeredfeed

interface BaseStaggeredFragment {
    fun reload()
}
