/*
 * Exposes one shared FocusData.FocusDataParser instance as a Kotlin object.
 */
package com.bralefen.nearby.live

import com.bralefen.bean.feed.FocusData

object FocusDataParser : FocusData.FocusDataParser()
