/*
 * Renders the live-report section of a lazy list by passing the title, records and daily and
 * monthly data to LiveReportPager, together with two callbacks for opening pickers. Whoever builds
 * this class owns the two MutableState flags; the shown code only ever sets them to true, never
 * back to false.
 */
package com.bralefen.me.fragment

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.bralefen.bean.AuthorLiveDaily
import com.bralefen.bean.AuthorLiveMonthly
import com.bralefen.bean.LiveRecordBean
import com.bralefen.me.fragment.anchorcenter.LiveReportPager

class LiveReportItemContent(
    private val liveRecords: State<List<LiveRecordBean>>,
    private val titleState: State<String>,
    private val firstPickerShown: MutableState<Boolean>,
    private val secondPickerShown: MutableState<Boolean>,
    private val dailyState: State<AuthorLiveDaily>,
    private val monthlyState: State<AuthorLiveMonthly>
) {

    @Composable
    fun LiveReportItem(item: LazyItemScope) {
        // Only liveRecords is unwrapped directly, while the other three states go through helper
        // extensions.
        LiveReportPager(
            titleState.getStringState(),
            liveRecords.value,
            { showFirstPicker(firstPickerShown) },
            { showSecondPicker(secondPickerShown) },
            dailyState.getDailyState(),
            monthlyState.getMonthlyState()
        )
    }

    private fun showFirstPicker(shown: MutableState<Boolean>) {
        shown.setDaySelectShownPublic(true)
    }

    /**
     * This second flag uses the month setter, while the first uses the day setter.
     */
    private fun showSecondPicker(shown: MutableState<Boolean>) {
        shown.setMonthSelectShownPublic(true)
    }
}
