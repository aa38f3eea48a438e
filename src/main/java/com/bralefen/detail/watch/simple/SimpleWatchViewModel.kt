/*
 * Holds a category's MainWatchState in a StateFlow, which is updated as pages scroll and as the
 * main watch appears or starts.
 */
package com.bralefen.detail.watch.simple

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.bralefen.bean.hjfeedcategory.HjFeedCategoryItemSub
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class SimpleWatchViewModel(
    val category: HjFeedCategoryItemSub,
    app: Application
) : AndroidViewModel(app) {

    private val mainWatchState: MutableStateFlow<MainWatchState> =
        MutableStateFlow(MainWatchState())


    fun getMainWatchState() = mainWatchState

    /**
     * true 代表有, false代表没有
     */
    fun setHasMainWatch(has: Boolean) {
        // Turning the main watch off resets watchPosition to -1, which keeps isPositionMatched
        // false until updateMainWatchStart runs again. Turning it on keeps the old position.
        mainWatchState.update {
            it.copy(
                hasMainWatch = has,
                watchPosition = if (has) it.watchPosition else -1
            )
        }
    }

    /**
     * 滚动到的最新Position
     */
    fun updateLivePosition(position: Int) {

        mainWatchState.update {
            // E.g. with watchPosition 3, moving from page 3 to page 4 turns isPositionMatched from
            // true to false.
            it.copy(currentPosition = position)
        }
    }

    /**
     * Watch开始的position
     */
    fun updateMainWatchStart(position: Int) {
        mainWatchState.update {
            it.copy(watchPosition = position)
        }
    }


    companion object
}
