package com.bralefen.home.channels.hot

/**
 * Exposes a single check, isChildModel.
 */
interface ChildModelService {
    fun isChildModel(): Boolean
}
