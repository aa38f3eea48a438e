/*
 * A mutable pair of code and message; empty() returns one with code -1 and a blank message.
 */
package com.pelmeren.traceroute

data class TraceRouteResult(var code: Int, var message: String) {
    companion object {
        fun empty(): TraceRouteResult {
            return TraceRouteResult(-1, "");
        }
    }
}
