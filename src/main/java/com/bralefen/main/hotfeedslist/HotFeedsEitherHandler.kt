/*
 * Routes a hot feeds result through fold to a failure handler or a success handler, both built
 * fresh on each call. They share the same count, feeds and cards holders, so a write by either one
 * is seen by every handler built from those holders.
 */
package com.bralefen.main.hotfeedslist

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import kotlin.jvm.internal.Ref

/**
 * Dispatches the hot feeds result to the failure or success handler.
 */
internal class HotFeedsEitherHandler(private val count: Ref.IntRef,
                                     private val activity: HotFeedsActivity,
                                     private val feeds: Ref.ObjectRef<HotFeeds>,
                                     private val cards: Ref.ObjectRef<CardsWithSettings>)
  : (Either<Failure, HotFeeds>) -> Unit {
  override fun invoke(either: Either<Failure, HotFeeds>) {
    // The failure handler is fold's first argument and the success handler its second; their
    // constructors take the same holders in different orders.
    either.fold(HotFeedsFailureHandler(count, activity, feeds, cards), HotFeedsSuccessHandler(feeds,
                                                                                              count,
                                                                                              activity,
                                                                                              cards))
  }
}
