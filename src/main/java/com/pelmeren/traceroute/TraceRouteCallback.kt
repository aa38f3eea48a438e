/*
 * Receives trace route results, text output, and failures with a code and reason.
 */
package com.pelmeren.traceroute

interface TraceRouteCallback {
    fun onResult(traceRouteResult: TraceRouteResult)
    fun onText(text: String)
    fun onFailed(code: Int, reason: String)
}
