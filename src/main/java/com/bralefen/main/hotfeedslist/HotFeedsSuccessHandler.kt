/*
 * Saves loaded hot feeds in the shared holder, then lowers the shared counter and passes its new
 * value to checkAndRender.
 */
package com.bralefen.main.hotfeedslist

import kotlin.jvm.internal.Ref

/**
 * Stores the loaded hot feeds and counts the request as finished.
 */
internal class HotFeedsSuccessHandler(private val feeds: Ref.ObjectRef<HotFeeds>,
                                      private val count: Ref.IntRef,
                                      private val activity: HotFeedsActivity,
                                      private val cards: Ref.ObjectRef<CardsWithSettings>)
  : (HotFeeds) -> Unit {
  override fun invoke(hotFeeds: HotFeeds) {
    // The feeds are stored before the decrement and the call, so checkAndRender already finds them
    // in the holder.
    feeds.element = hotFeeds
    count.element--
    HotFeedsActivity.checkAndRender(activity, feeds, cards, count.element)
  }
}
