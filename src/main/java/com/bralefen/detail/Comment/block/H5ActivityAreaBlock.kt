/*
 * Holds two process-wide mutable flags, exposed to Java as static fields.
 */
package com.bralefen.detail.Comment.block

object H5ActivityAreaBlock {

    @JvmField
    var visible: Boolean = false
    @JvmField
    var active: Boolean = false
}
