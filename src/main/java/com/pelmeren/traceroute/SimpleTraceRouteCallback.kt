/*
 * Adapts TraceRouteCallback to three optional lambdas. The builder-style functions store a
 * handler, and each interface method passes its arguments on to the matching stored handler.
 */
package com.pelmeren.traceroute

class SimpleTraceRouteCallback : TraceRouteCallback {
    private var onResult: ((TraceRouteResult) -> Unit)? = null
    private var onText: ((String) -> Unit)? = null
    private var onFailure: ((Int, String) -> Unit)? = null

    fun onResult(onResult: (TraceRouteResult) -> Unit) {
        this.onResult = onResult
    }

    fun onText(onText: (String) -> Unit) {
        this.onText = onText
    }

    fun onFailed(onFailure: (Int, String) -> Unit) {
        this.onFailure = onFailure
    }

    override fun onResult(traceRouteResult: TraceRouteResult) {
        // If no handler is registered, the event is dropped. Registering again replaces the
        // earlier handler.
        onResult?.invoke(traceRouteResult)
    }

    override fun onText(text: String) {
        onText?.invoke(text)
    }

    override fun onFailed(code: Int, reason: String) {
        onFailure?.invoke(code, reason)
    }

}
