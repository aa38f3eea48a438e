/*
 * Shows the game-team title card as Compose content inside a list view holder. The content is set
 * once at construction. It reads its data from the view model's refreshing, data, filter and
 * selection flows, not from the bound item, so every instance that shares the view model shows the
 * same state. Each user event is passed unchanged to GameTeamListener.
 */
package com.bralefen.game.adapter

import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import com.bralefen.bean.AuchorBean
import com.bralefen.game.entity.BarragesItem
import com.bralefen.game.entity.GameTeamBaseItem
import com.bralefen.game.entity.Rooms
import com.bralefen.game.view.TeamTitleCard2
import com.bralefen.game.viewmodel.GameTeamViewModel2

class GameTitleCardViewHolder(
    private val composeView: ComposeView,
    val viewModel: GameTeamViewModel2,
    listener: GameTeamListener
) : GameBaseViewHolder(composeView) {
    init {
        // setContent runs once per holder. After that the card recomposes whenever one of the four
        // collected flows emits, and rebinding the holder does not trigger it.
        composeView.setContent {
            val refreshing = viewModel.refreshing.collectAsState()
            val dataState = viewModel.dataUiState.collectAsState()
            val filterState = viewModel.filterUiState.collectAsState()
            val seletedState = viewModel.seletedUiState.collectAsState()
            val isRefreashing = refreshing.value
            val addItems = dataState.value.addBarrage
            val barrages = dataState.value.barrages1
            val moreBarrages = dataState.value.barrages2
            val gameList = dataState.value.games
            val sexFilterList = filterState.value.sexFlow
            val priceFilterList = filterState.value.priceFlow
            val segmentFilterList = filterState.value.segmentFlow
            val gameIndex = seletedState.value.gameSeletedIndex
            val sexFilter = seletedState.value.seletedSex
            val partFilter = seletedState.value.seletedPrice
            val segmentFilter = seletedState.value.seletedSegment

            // Each lambda only passes its argument to the matching listener method.
            val onClearFilter = { listener.onClearFilter() }
            val onBarrageClick = { item: BarragesItem -> listener.onBarrageClick(item) }
            val onBarrageLike = { item: BarragesItem -> listener.onBarrageLike(item) }
            val onRoomClick = { item: Rooms -> listener.onRoomClick(item) }
            val onMoreClick = { listener.onMoreClick() }
            val onRefresh = { listener.onRefresh() }
            val onTabSelected = { index: Int -> listener.onTabSelected(index) }
            val onGenderSelected = { sex: AuchorBean.GENDER_TYPE -> listener.onGenderSelected(sex) }
            val onPriceSelected = { price: String -> listener.onPriceSelected(price) }
            val onSegmentSelected = { segment: String -> listener.onSegmentSelected(segment) }
            val onExpandClick = { listener.onExpandClick() }

            // The arguments are passed by position, so their order must match TeamTitleCard2's
            // parameters. onPriceSelected and onSegmentSelected are both (String) -> Unit, so
            // swapping them would still compile but would send price picks to the segment handler.
            TeamTitleCard2(
                isRefreashing,
                addItems,
                barrages,
                moreBarrages,
                gameList,
                sexFilterList,
                priceFilterList,
                segmentFilterList,
                gameIndex,
                sexFilter,
                partFilter,
                segmentFilter,
                onClearFilter,
                onBarrageClick,
                onBarrageLike,
                onRoomClick,
                onMoreClick,
                onRefresh,
                onTabSelected,
                onGenderSelected,
                onPriceSelected,
                onSegmentSelected,
                onExpandClick
            )
        }

    }

    /**
     * The body is empty because the card's content comes from the view model, so binding to
     * another position changes nothing on screen.
     */
    fun bindItem(position: Int, item: GameTeamBaseItem) {
    }
}
