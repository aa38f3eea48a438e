package com.bralefen.detail.watch.live.biz

// Collects the shared role flow; never returns normally.
internal suspend fun LiveBizFragment.monitorMusicRoles() {
    // Suspends the caller; cancelling that coroutine ends the collection.
    musicRoleFlow.collect(SongRecognitionRoleCollector(this))
}
