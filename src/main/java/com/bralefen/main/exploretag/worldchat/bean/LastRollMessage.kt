/*
 * Kept bean holding a rolling message's nickname, content, content_sum and id, each nullable.
 */
package com.bralefen.main.exploretag.worldchat.bean

import androidx.annotation.Keep
import com.lidroid.xutils.BaseBean

@Keep
data class LastRollMessage(

    val nickname: String?,

    val content: String?,

    val content_sum: String?,

    val id: String?

) : BaseBean()
