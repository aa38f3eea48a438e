/*
 * Delivery stages for a report key; NONE counts as unclaimed.
 */
package com.bralefen.manager.copyright

internal enum class CopyrightReportDeliveryState {
    NONE,
    CONTROL_REQUEST_IN_FLIGHT,
    DIRECT_REPORT_IN_FLIGHT,
    REPORTED,
}
