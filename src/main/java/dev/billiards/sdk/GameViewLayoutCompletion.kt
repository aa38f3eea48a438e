package dev.billiards.sdk

/**
 * Called at most once for each submitRequest with its result state as JSON: the rejection, the
 * layout's final state, or superseded when a newer request replaces it. A request still pending at
 * release gets no call.
 */
internal fun interface GameViewLayoutCompletion {
  fun onResult(resultJson: String)
}
