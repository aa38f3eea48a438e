/*
 * Supplies three text frames for a loading indicator, each five characters wide, with dots padded
 * by trailing spaces.
 */
package com.bralefen.guard.model

object VirtualPKConstant {

    private val loadingFrames = arrayOf(
        "...  ",
        ".... ",
        "....."
    )

    fun getFrames(): Array<String> {
        // Returns the same array on every call, so writing into it changes the frames for all
        // callers.
        return loadingFrames
    }
}
