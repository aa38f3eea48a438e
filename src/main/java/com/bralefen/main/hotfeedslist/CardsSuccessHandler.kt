/*
 * Saves a loaded cards result in the shared holder, then lowers the shared counter and passes its
 * new value to checkAndRender.
 */
package com.bralefen.main.hotfeedslist

import kotlin.jvm.internal.Ref

/**
 * Stores the loaded cards and counts the request as finished.
 */
internal class CardsSuccessHandler(private val cards: Ref.ObjectRef<CardsWithSettings>,
                                   private val count: Ref.IntRef,
                                   private val activity: HotFeedsActivity,
                                   private val feeds: Ref.ObjectRef<HotFeeds>)
  : (CardsWithSettings) -> Unit {
  override fun invoke(cardsWithSettings: CardsWithSettings) {
    // The cards are stored before the decrement and the call, so checkAndRender already finds them
    // in the holder.
    cards.element = cardsWithSettings
    count.element--
    HotFeedsActivity.checkAndRender(activity, feeds, cards, count.element)
  }
}
