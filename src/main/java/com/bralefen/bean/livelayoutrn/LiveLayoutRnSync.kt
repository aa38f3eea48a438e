/*
 * Holds one layout sync payload: a nullable layout key, the video rectangle as x, y, width and
 * height floats, and which user id takes which seat index.
 */
package com.bralefen.bean.livelayoutrn

import androidx.annotation.Keep

@Keep
data class LiveLayoutRnSync(
    val l:String?,//布局的key
    val v: VideoPos,
    val u:List<UserSeat>
) {
    @Keep
    data class VideoPos(
        val x: Float,
        val y: Float,
        val w: Float,
        val h: Float
    ){
        companion object{
            const val TOP_OFFSET = -1*15
        }
    }

    @Keep
    data class UserSeat(
        val id: String,
        val index: Int,
    )
}
