/*
 * Exposes a display name and an anchor bean for the emperor buff author; both start null and have
 * only getters.
 */
package com.bralefen.imgift.manager.top.emperor

import com.bralefen.bean.AuchorBean

open class EmperorAuthor {
    private var name: String? = null
    private var anchor: AuchorBean? = null
    fun getName(): String? {
        return name
    }
    fun getAnchor(): AuchorBean? {
        return anchor
    }
}
