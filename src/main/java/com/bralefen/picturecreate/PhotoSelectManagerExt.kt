/*
 * Counts entries in PhotoSelectManager's selected map whose mediaType is 1 (countPics) or 2
 * (countVideos).
 */
package com.bralefen.picturecreate

fun PhotoSelectManager.countPics(): Int {
    return getSelectedMap().filter { it.value.mediaType == 1 }.size
}

fun PhotoSelectManager.countVideos(): Int {
    return getSelectedMap().filter { it.value.mediaType == 2 }.size
}
