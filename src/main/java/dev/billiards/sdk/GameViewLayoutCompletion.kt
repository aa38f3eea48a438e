package dev.billiards.sdk

/**
 * Called only when submitRequest rejects a request, with the rejection state as JSON.
 */
internal fun interface GameViewLayoutCompletion {
  fun onResult(resultJson: String)
}
