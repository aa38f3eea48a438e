/*
 * Renders one lazy-list row from a name and subtitle held in Compose states, plus an icon picked
 * by tag and described by extra.
 */
package com.bralefen.me.fragment

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

class AnchorInfoItemContent(
    private val nameState: State<String>,
    private val subtitleState: State<String>,
    private val iconTag: String?,
    private val extra: String
) {

    @Composable
    fun AnchorInfoItem(item: LazyItemScope) {
        // Reading both values inside the composable makes the row recompose whenever either state
        // changes.
        val name = nameState.value
        val subtitle = subtitleState.value
        BaseInfoView(
            name = name,
            subtitle = subtitle,
            iconRes = getIconForTag(iconTag!!),
            iconDescription = extra,
        )
    }
}
