/*
 * Carries a click's source text and a praised state that stays null until set.
 */
package com.bralefen.profile.watchhistory.event

class PraiseClickEvent {
    var clickSource: String = ""
    var praised: Boolean? = null
}
