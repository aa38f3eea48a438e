/*
 * Sealed root of hot-list rows, so `when` over subclasses is exhaustive.
 */
package com.bralefen.home.channels.hot

sealed class HotItem
