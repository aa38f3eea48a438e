/*
 * Renders one lazy-grid cell per game: cell i shows gameList[i], but its index, its selected state
 * and the value given to onSelect come from the game's position in allGames, so gameList can be a
 * subset.
 */
package com.bralefen.game.view

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.bralefen.game.entity.Games

class GamesPopupItem(private val gameList: List<Games>,
                     private val allGames: List<Games>,
                     private val selected: Int,
                     private val onSelect: (Int) -> Unit,
                     private val onDismiss: () -> Unit)
{
    @Composable
    fun LazyGridItemScope.renderItem(i: Int)
    {
        val item = gameList[i]
        // indexOf gives -1 when the game is not in allGames.
        val idx = allGames.indexOf(item)
        val isSelected = (selected == idx)
        val pic = item.pic ?: ""
        val name = item.name ?: ""
        GameItem(
                index = idx,
                selected = isSelected,
                avatar = pic,
                name = name,
                onClick = {
                    onSelect(idx)
                    onDismiss.invoke()
                })
    }
}
