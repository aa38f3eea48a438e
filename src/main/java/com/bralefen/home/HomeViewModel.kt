/*
 * Keeps the home screen's tab selection as a list of category entries in a StateFlow and derives
 * UI flags from it. prepareCategory loads the category data and updateCategories rebuilds the
 * entries with the first one selected. positionRank then posts a tab event and moves the selection
 * to the rank's position. Two coroutines started in init combine the selection with the hidden and
 * refreshing flags: one sends BehaviorHelper enter and exit calls for the selected rank, the other
 * reports exposures for one fixed category's sub tabs. The page counts as visible only while
 * refreshing is true and hidden is false, so setRefreshing, resetRefreshing and setHidden drive
 * both reporters.
 */
package com.bralefen.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bralefen.bean.hjfeedcategory.HjFeedCategory
import com.bralefen.bean.hjfeedcategory.HjFeedCategoryItemSub
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.grpc.BehaviorHelper
import com.bralefen.home.event.HomeSelectTabEvent
import com.bralefen.manager.EventBusManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HomeViewModel(app: Application) : AndroidViewModel(app) {
    data class HomeCategoryIndex(
        val categoryName: String,
        val selected: Boolean,
        val subIndex: Int,
        val hjFeedCategoryItemSubs: List<HjFeedCategoryItemSub>
    ) {
        /**
         * Null when subIndex is out of range, for example subIndex 3 on a list of two subs.
         */
        val selectedSub = hjFeedCategoryItemSubs.getOrNull(subIndex)
    }

    data class PageState(
        val rankName: String,
        val visible: Boolean
    )

    private data class JyCategoryPageExposure(
        val categoryIndex: Int,
        val subIndex: Int,
        val categoryName: String
    )

    val categoryIndexes: MutableStateFlow<List<HomeCategoryIndex>> = MutableStateFlow(emptyList())
    /**
     * True only when the first selected entry is at index 1; repeats of the same value are
     * dropped.
     */
    val isSecondCategorySelected: Flow<Boolean> = categoryIndexes.map { categoryList ->
        categoryList.indexOfFirst { it.selected } == 1
    }.distinctUntilChanged()
    /**
     * Started eagerly so that value can be read at any time; with nothing selected the index is -1
     * and the result is false.
     */
    val isFirstSubCategorySelected: StateFlow<Boolean> = categoryIndexes.map { categoryList ->
        val index = categoryList.indexOfFirst { it.selected }
        val selectedCategory = categoryList.getOrNull(index)
        index == 0 && selectedCategory?.subIndex == 0
    }.stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        false
    )
    /**
     * Falls back to false when no entry is selected or the selected sub index is out of range; the
     * same holds for isHotState below.
     */
    val isImmerseState: Flow<Boolean> = categoryIndexes.map { categoryList ->
        categoryList.firstOrNull { it.selected }?.selectedSub?.isImmerse ?: false
    }
    val isHotState: Flow<Boolean> = categoryIndexes.map { categoryList ->
        categoryList.firstOrNull { it.selected }?.selectedSub?.isHot ?: false
    }

    /**
     * Null until prepareCategory runs, so updateCategories yields an empty list and
     * findCategoryInfo returns null before then.
     */
    private var category: HjFeedCategory? = null

     private val hiddenState = MutableStateFlow<Boolean>(false)
    private val refreshingState = MutableStateFlow<Boolean>(false)

    companion object;

    /**
     * Null when no entry is selected; otherwise the selected sub's rank_name, which is itself null
     * when subIndex is out of range.
     */
    private fun selectedRankName(categoryList: List<HomeCategoryIndex>): String? {
        val index = categoryList.indexOfFirst { it.selected }
        val selectedCategory = categoryList.getOrNull(index) ?: return null
        return selectedCategory.hjFeedCategoryItemSubs.getOrNull(selectedCategory.subIndex)?.rank_name
    }

    private fun applyRankBehavior(enter: Boolean, rankName: String) {
        if (enter) {
            BehaviorHelper.enterPage(rankName)
        } else {
            BehaviorHelper.exitPage(rankName)
        }
    }

    private fun findCategoryInfo(rankName: String): HjFeedCategory.CategoryIndexInfo? {
        return this.category?.findCategoryInfo(rankName)
    }

    init {
        viewModelScope.launch {
            var wasVisible = false
            // Example: while visible, switching from rank a to rank b makes scan exit a and
            // collect enter b. Hiding then emits (b, invisible), which passes the filter because
            // wasVisible is true, so b is exited. The scan seed ("", false) is dropped by the
            // filter because wasVisible starts false.
            combine(categoryIndexes, hiddenState, refreshingState) { categoryList, hidden, refreshing ->
                PageState(
                    rankName = selectedRankName(categoryList).orEmpty(),
                    visible = refreshing && !hidden
                )
            }.distinctUntilChanged()
                .scan(PageState("", false)) { pre, curr ->
                    if (pre.visible && curr.visible && pre.rankName.isNotEmpty()) {
                        // A rank switch stays visible on both sides, so collect alone would never
                        // exit the old rank; the exit must happen here, before collect enters the
                        // new one.
                        applyRankBehavior(enter = false, rankName = pre.rankName)
                    }
                    curr
                }
                .filter { wasVisible || it.visible }
                .collect {
                    wasVisible = it.visible
                    applyRankBehavior(enter = it.visible, rankName = it.rankName)
                }
        }
        // Yields null while hidden or not refreshing, when nothing is selected, when the selected
        // category has another name, or when the sub name is blank.
        viewModelScope.launch {
            combine(categoryIndexes, hiddenState, refreshingState) { categoryList, hidden, refreshing ->
                if (hidden || !refreshing) {
                    return@combine null
                }
                val index = categoryList.indexOfFirst { it.selected }
                val selectedCategory = categoryList.getOrNull(index) ?: return@combine null
                if (selectedCategory.categoryName != "交友") {
                    return@combine null
                }
                val subName = selectedCategory.selectedSub?.name?.takeIf { it.isNotBlank() } ?: return@combine null
                JyCategoryPageExposure(index, selectedCategory.subIndex, subName)
            }.distinctUntilChanged { old, new ->
                old?.categoryIndex == new?.categoryIndex && old?.subIndex == new?.subIndex
            }.filterNotNull().collect {
                // The comparator looks only at the two indexes. A null in between still counts as
                // a change, so returning to the same sub after hiding reports it again.
                FinderEventsManager.reportCategoryPageExposure(it.categoryName)
            }
        }
    }

    fun updateCategories(rankName: String?) {
        // Falls back to the loaded default rank name and then to "live".
        val target = rankName ?: category?.default_rank_name ?: "live"

        // The first entry starts selected with subIndex 0; a null category or category list gives
        // an empty list.
        val newIndexes = category?.categories?.mapIndexed { index, homeCategory ->
            HomeCategoryIndex(homeCategory.category?.name ?: "", index == 0, 0, homeCategory.sub ?: emptyList())
        } ?: emptyList()
        categoryIndexes.update { newIndexes }

        // May move the selection away from the first entry set just above.
        positionRank(target)
    }

    fun getSubCategory(index: Int, subIndex: Int): HjFeedCategoryItemSub? {
        return categoryIndexes.value.getOrNull(index)?.hjFeedCategoryItemSubs?.getOrNull(subIndex)
    }

    fun getSubIndexState(index: Int): Flow<Int> {
        // Emits only while entry index is selected, so it[index] is within bounds; values are not
        // deduplicated.
        return categoryIndexes.filter { categoryList ->
            categoryList.indexOfFirst { it.selected } == index
        }.map {
            it[index].subIndex
        }
    }

    fun getSecondCategorySelected(): Boolean {
        return categoryIndexes.value.let { categoryList ->
            categoryList.indexOfFirst { it.selected } == 1
        }
    }

    fun selectCategory(index: Int) {
        // An out-of-range index leaves no entry selected.
        categoryIndexes.update { categoryList ->
            categoryList.mapIndexed { i, category ->
                category.copy(selected = i == index)
            }
        }
    }

    fun selectSubCategory(index: Int, subIndex: Int) {
        // subIndex is not bounds-checked; an out-of-range value makes selectedSub null.
        categoryIndexes.update { categoryList ->
            categoryList.mapIndexed { i, category ->
                if (i == index) {
                    category.copy(subIndex = subIndex)
                } else {
                    category
                }
            }
        }
    }

    fun setHidden(isHidden: Boolean) {
        hiddenState.update { isHidden }
    }

     fun resetRefreshing() {
        refreshingState.update { false }
    }

    fun setRefreshing() {
        refreshingState.update { true }
    }

    fun positionRank(rankName: String){
        // Posted even when the rank is not found; in that case the list stays unchanged.
        EventBusManager.getInstance().getBus().post(HomeSelectTabEvent(rankName))
        val info = findCategoryInfo(rankName)
        if (info != null) {
            // A categoryIndex outside 0..2 gives a null position, so every entry is deselected.
            val position = info.categoryIndex.takeIf { it in 0..2 }
            categoryIndexes.update { categoryList ->
                categoryList.mapIndexed { index, category ->
                    if (position != null && index == position) {
                        category.copy(
                            selected = true,
                            subIndex = info.subIndex,
                        )
                    } else {
                        category.copy(
                            selected = false,
                        )
                    }
                }
            }
        }
    }

    suspend fun prepareCategory(rankName: String?) {
        // The category must be assigned before updateCategories reads it.
        category =  HjFeedCategoryManager.loadCategory()
        updateCategories(rankName)
    }
}
