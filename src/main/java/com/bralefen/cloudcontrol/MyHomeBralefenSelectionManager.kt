/*
 * Keeps the latest parsed home selection; a null value is ignored and leaves the previous
 * selection in place.
 */
package com.bralefen.cloudcontrol

import com.engine.utils.JSONUtils

object MyHomeBralefenSelectionManager {
    private var selection: MyHomeBralefenSelection? = null

    @JvmStatic
    fun updateSelection(value: String?) {
        if (value == null) {
            return
        }

        selection = JSONUtils.fromJson(MyHomeBralefenSelection::class.java, value)
    }
}
