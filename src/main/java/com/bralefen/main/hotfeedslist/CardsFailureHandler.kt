/*
 * Records a finished cards request that yielded no data, leaving the cards holder as it was.
 */
package com.bralefen.main.hotfeedslist

import com.bralefen.kotlin.Failure
import kotlin.jvm.internal.Ref

/**
 * Counts a failed cards request as finished.
 */
internal class CardsFailureHandler(private val count: Ref.IntRef,
                                   private val activity: HotFeedsActivity,
                                   private val feeds: Ref.ObjectRef<HotFeeds>,
                                   private val cards: Ref.ObjectRef<CardsWithSettings>)
  : (Failure) -> Unit {
  override fun invoke(failure: Failure) {
    // The decrement comes first so checkAndRender gets the count after this request, for example 2
    // becomes 1 and 1 is passed.
    count.element--
    HotFeedsActivity.checkAndRender(activity, feeds, cards, count.element)
  }
}
