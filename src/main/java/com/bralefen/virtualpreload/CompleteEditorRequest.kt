package com.bralefen.virtualpreload

internal fun completeEditorRequest(
    session: VirtualResourceLoader.EditorSession,
    loadedError: String?,
    request: VirtualResourceLoader.Request
) {
    // The validity check and completion both run under sessionLock.
    synchronized(VirtualResourceLoader.sessionLock) {
        // An invalid session replaces the loaded error with its own message.
        val error = try {
            session.checkValid()
            // A valid session passes loadedError through unchanged, including null.
            loadedError
        } catch (e: IllegalStateException) {
            e.message
        }
        request.complete(error)
    }
}
