/*
 * Kept wrapper bean carrying a non-null list of world chat items.
 */
package com.bralefen.main.exploretag.worldchat.bean

import androidx.annotation.Keep
import com.bralefen.views.worldchat.bean.WorldChatListItemBean
import com.lidroid.xutils.BaseBean

@Keep
data class SquareWorldChat(

    val list: List<WorldChatListItemBean>

) : BaseBean()
