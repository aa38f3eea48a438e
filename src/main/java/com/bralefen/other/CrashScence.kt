/*
 * Keeps two crash-report tags, scence and link, both starting as "normal". Each setter stores its
 * value and pushes it to CrashManager custom data at once, and reportState re-sends both current
 * values.
 */
package com.bralefen.other

import com.bralefen.apmlibrary.CrashManager

object CrashScence {
    /** Java callers reach the object as CrashScence.instance. */
    @JvmField
    val instance: CrashScence = this

    private var scence:String="normal"
    private var link:String="normal"
    fun reportState(){
        CrashManager.getInstance().setCustomData("scence", scence)
        CrashManager.getInstance().setCustomData("link", link)

    }

    fun setScence(scence: String){
        this.scence=scence
        CrashManager.getInstance().setCustomData("scence", this.scence)
    }
    fun setLink(scence: String){
        link=scence
        CrashManager.getInstance().setCustomData("link", link)

    }
}
