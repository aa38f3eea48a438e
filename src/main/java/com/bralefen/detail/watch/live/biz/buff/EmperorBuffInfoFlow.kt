/*
 * Reduces a stream of buff wrappers to their chat buff beans, emitting only when the emperor-card
 * display fields change.
 */
package com.bralefen.detail.watch.live.biz.buff

import com.bralefen.lashou.view.buff.ChatBuffBean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.map

fun Flow<BuffInfoWrapper?>.emperorBuffInfoChanges(): Flow<ChatBuffBean?> {
    return map { it?.chatBuffBean }
        .distinctUntilChangedBy { buildDisplayKey(it) }
}

private fun buildDisplayKey(bean: ChatBuffBean?): EmperorBuffDisplayKey? {
    val author = bean?.auchor
    val property = bean?.property
    // Only beans with buff_biz_type "1" and a non-null auchor get a key. All others map to null,
    // so consecutive non-matching beans compare equal and only the first passes.
    if (property?.buff_biz_type == "1" && author != null) {
        return EmperorBuffDisplayKey(
            uid = author.uid,
            avatar = author.avatar,
            name = author.verifiedName,
            text = property.buff_room_effect?.king_buff_gift_panel_text,
        )
    }
    return null
}
