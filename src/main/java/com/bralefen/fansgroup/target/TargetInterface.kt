/*
 * Lets an implementer show itself in a Context and report whether it can.
 */
package com.bralefen.fansgroup.target

import android.content.Context

interface TargetInterface {
    fun show(context: Context)
    fun canShow(context: Context):Boolean
}
