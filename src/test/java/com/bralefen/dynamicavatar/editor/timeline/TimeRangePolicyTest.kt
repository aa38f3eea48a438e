package com.bralefen.dynamicavatar.editor.timeline

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The avatar clip is 1 to 6 seconds long and always lies inside the source video. */
class TimeRangePolicyTest {

    @Test
    fun requestedRangeIsShiftedAndClampedIntoTheSource() {
        val fitted = TimeRangePolicy.resolveRange(10_000, 9_500, 12_000) as TimeRangePolicyResult.Valid
        assertEquals(TimeRangeState(7_500, 10_000, 2_500), fitted.state)
        val capped = TimeRangePolicy.adjustEnd(10_000, TimeRangeState(1_000, 2_000), 9_000) as TimeRangePolicyResult.Valid
        assertEquals(TimeRangeState(1_000, 7_000, 6_000), capped.state)
        assertTrue(TimeRangePolicy.resolveRange(900, 0, 900) is TimeRangePolicyResult.Invalid)
    }
}
