package com.bralefen.manager.copyright

internal class CopyrightReportDeliveryGate {

    private val stateByKey = linkedMapOf<String, CopyrightReportDeliveryState>()

    fun tryAcquire(reportKey: String, targetState: CopyrightReportDeliveryState): CopyrightReportDeliveryState? {
        // A null result means the key was acquired; a stored NONE is treated the same as an absent
        // key.
        return when (val current = stateByKey[reportKey]) {
            CopyrightReportDeliveryState.CONTROL_REQUEST_IN_FLIGHT,
            CopyrightReportDeliveryState.DIRECT_REPORT_IN_FLIGHT,
            CopyrightReportDeliveryState.REPORTED,
            -> current
            CopyrightReportDeliveryState.NONE,
            null,
            -> {
                stateByKey[reportKey] = targetState
                null
            }
        }
    }

    fun markReported(reportKey: String) {
        stateByKey[reportKey] = CopyrightReportDeliveryState.REPORTED
    }

    fun restoreStates(states: Map<String, CopyrightReportDeliveryState>) {
        // Restoring replaces the whole map rather than merging into it.
        stateByKey.clear()
        stateByKey.putAll(states)
    }

    /**
     * 仅在状态仍停留于指定状态时才释放。
     */
    fun releaseIfState(reportKey: String, expectedState: CopyrightReportDeliveryState): Boolean {
        // An absent key reads as null, so releasing with expectedState NONE returns false for it.
        if (stateByKey[reportKey] != expectedState) {
            return false
        }
        stateByKey.remove(reportKey)
        return true
    }

    fun snapshotStates(): Map<String, CopyrightReportDeliveryState> {
        // Returns a copy, so later changes to the gate do not show in the result.
        return stateByKey.toMap()
    }

    fun getState(reportKey: String): CopyrightReportDeliveryState {
        return stateByKey[reportKey] ?: CopyrightReportDeliveryState.NONE
    }
}
