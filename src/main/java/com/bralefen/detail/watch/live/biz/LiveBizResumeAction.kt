package com.bralefen.detail.watch.live.biz

/**
 * Marks the fragment's room as joined on its view model when run.
 */
class LiveBizResumeAction(
    private val fragment: LiveBizFragment,
) : Function0<Unit> {
    override fun invoke() {
        fragment.liveBizViewModel.setRoomJoined()
    }
}
