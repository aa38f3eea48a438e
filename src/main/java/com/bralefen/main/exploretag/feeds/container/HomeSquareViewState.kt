/*
 * Immutable snapshot of the square screen: the selected scene (default "hot"), top and roll
 * content, per-scene tab states and refresh bookkeeping.
 */
package com.bralefen.main.exploretag.feeds.container

data class HomeSquareViewState(
    val selectedScene: String = "hot",
    val top: NewsAndTopic? = null,
    val roll: SquareRollMessage? = null,
    val tabs: Map<String, SquareTabState> = emptyMap(),
    val scrollRequest: SquareScrollRequest? = null,
    val refreshing: Boolean = false,
    val refreshPresentation: SquareRefreshPresentation? = null,
    val refreshId: Long = 0L,
    val failureId: Long = 0L,
    val failedSections: Int = 0,
    val accountId: String = ""
) {
    /**
     * A scene missing from tabs gets a new default state that is not added to the map.
     */
    fun sceneState(scene: String): SquareTabState =
        tabs[scene] ?: SquareTabState()
}
