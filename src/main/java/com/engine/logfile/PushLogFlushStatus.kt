package com.engine.logfile

/** How a flush of the push connection's log before an upload ended. */
enum class PushLogFlushStatus {
    /** The connection flushed its log. */
    FLUSHED,

    /** No connection came up, or the flush did not end, within the time allowed. */
    TIMEOUT,

    /** The flush threw. */
    FAILED,
}
