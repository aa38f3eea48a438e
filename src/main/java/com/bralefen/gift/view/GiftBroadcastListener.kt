/*
 * Callbacks that look up a Rect by uid and fill a location array.
 */
package com.bralefen.gift.view

import android.graphics.Rect

interface GiftBroadcastListener {

    fun findRectByUid(uid: String?): Rect?

    fun fillLocation(loc: IntArray)
}
