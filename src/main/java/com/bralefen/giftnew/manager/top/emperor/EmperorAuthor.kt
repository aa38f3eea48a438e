/*
 * Pairs an author with the buff text shown while that author's emperor buff is running.
 */
package com.bralefen.giftnew.manager.top.emperor

import com.bralefen.bean.AuchorBean

open class EmperorAuthor(
    var emperorBuffText: String?,
    var author: AuchorBean?
)
