/*
 * Keeps at most one pending prepare request and gives new ones increasing ids, so a late
 * completion can be matched to the request that is still current. createRequest replaces the
 * pending request, completeRequest and isPending compare by id only, and every method is
 * synchronized on the tracker.
 */
package com.bralefen.live.hard.song

internal class SongRecognitionPrepareRequestTracker {
    /**
     * Ids start at 1 and clearPendingRequest does not reset this counter, so a request made before
     * a clear never shares an id with one made after.
     */
    private var lastRequestId = 0L
    private var pendingRequest: SongRecognitionPrepareRequest? = null

    @Synchronized
    fun clearPendingRequest() {
        pendingRequest = null
    }

    @Synchronized
    fun completeRequest(request: SongRecognitionPrepareRequest) {
        // A completion for a request that has since been replaced or cleared is ignored, leaving
        // the newer pending request in place.
        if (pendingRequest?.id == request.id) {
            pendingRequest = null
        }
    }

    @Synchronized
    fun isPending(request: SongRecognitionPrepareRequest): Boolean =
        pendingRequest?.id == request.id

    @Synchronized
    fun getPendingInputConfig(): SongRecognitionInputConfig? =
        pendingRequest?.inputConfig

    @Synchronized
    fun createRequest(
        sessionGeneration: Long,
        inputConfig: SongRecognitionInputConfig,
        previousInputConfig: SongRecognitionInputConfig?
    ): SongRecognitionPrepareRequest? {
        // An identical request for the same session is already pending.
        val pending = pendingRequest
        // Returning null tells the caller to skip this prepare; a different generation or config,
        // or no pending request, falls through and supersedes the pending one.
        if (pending != null && pending.sessionGeneration == sessionGeneration && pending.inputConfig == inputConfig) {
            return null
        }
        val request = SongRecognitionPrepareRequest(
            id = lastRequestId + 1,
            sessionGeneration = sessionGeneration,
            inputConfig = inputConfig,
            previousInputConfig = previousInputConfig
        )
        lastRequestId = request.id
        pendingRequest = request
        return request
    }
}
