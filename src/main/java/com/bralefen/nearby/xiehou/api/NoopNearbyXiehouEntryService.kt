/*
 * Fallback used before registration: it creates no view and reports every id as unrelated.
 */
package com.bralefen.nearby.xiehou.api

import android.content.Context
import android.view.View

internal object NoopNearbyXiehouEntryService : NearbyXiehouEntryService {
    override fun createView(context: Context): View? {
        return null
    }

    override fun isRelated(relateId: String?): Boolean {
        return false
    }
}
