/*
 * Lets callers ask whether all PK effects should currently be hidden.
 */
package com.bralefen.detail.watch.live.core

interface PKEffectController {
    fun isHideAllPkEffect(): Boolean
}
