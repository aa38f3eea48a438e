/*
 * Describes what to open after a block; calling createPrivilegePage without a url yields a
 * PrivilegePage action whose url is null.
 */
package com.bralefen.jiaoyoucard.api.model

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

data class JiaoyouCardOpenAction(
    val type: JiaoyouCardOpenActionType,
    val url: String?,
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun createPrivilegePage(url: String? = null): JiaoyouCardOpenAction {
            return JiaoyouCardOpenAction(
                type = JiaoyouCardOpenActionType.PrivilegePage,
                url = url,
            )
        }
    }
}
