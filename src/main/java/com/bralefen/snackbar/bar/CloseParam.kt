/*
 * Request parameters that put the uid into the base map under the key userid.
 */
package com.bralefen.snackbar.bar

import com.bralefen.kotlin.Params

data class CloseParam(
    val uid: String,
): Params() {
    init {
        getMap()["userid"] = uid
    }
}
