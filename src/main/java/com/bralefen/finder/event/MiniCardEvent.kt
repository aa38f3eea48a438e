package com.bralefen.finder.event

/**
 * Events of the user mini card in a live room. [setSource] notes where the next card is opened
 * from (anchor, seat list, danmu area, flying screen); [report] sends a card exposure with the
 * place it was opened from.
 */
class MiniCardEvent private constructor() {
    companion object {
        /** Java callers reach the companion under both names. */
        @JvmField
        val INSTANCE: Companion = this

        /** Where the mini card about to open was opened from. */
        @JvmStatic
        var source: String? = null
            private set

        @JvmStatic
        fun setSource(source: String?) {
            this.source = source
        }

        /** The card opened from [from] is shown. */
        @JvmStatic
        fun report(from: String?) {
            source = from
            FinderEventsManager.reportEvent(FinderEvents.miniCardExposure, from)
        }

        /** A user in the danmu [area] was clicked: the card that follows opens from there. */
        @JvmStatic
        fun onLiveRoomDanmuClick(area: String?) {
            source = area
            FinderEventsManager.reportEvent("live_room_danmu_click", area)
        }
    }
}
