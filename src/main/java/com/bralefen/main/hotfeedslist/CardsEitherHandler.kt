/*
 * Routes a cards result through fold to a failure handler or a success handler, both built fresh
 * on each call. They share the same count, feeds and cards holders, so a write by either one is
 * seen by every handler built from those holders.
 */
package com.bralefen.main.hotfeedslist

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import kotlin.jvm.internal.Ref

/**
 * Dispatches the cards result to the failure or success handler.
 */
internal class CardsEitherHandler(private val count: Ref.IntRef,
                                  private val activity: HotFeedsActivity,
                                  private val feeds: Ref.ObjectRef<HotFeeds>,
                                  private val cards: Ref.ObjectRef<CardsWithSettings>)
  : (Either<Failure, CardsWithSettings>) -> Unit {
  override fun invoke(either: Either<Failure, CardsWithSettings>) {
    // The failure handler is fold's first argument and the success handler its second; their
    // constructors take the same holders in different orders.
    either.fold(CardsFailureHandler(count, activity, feeds, cards), CardsSuccessHandler(cards,
                                                                                        count,
                                                                                        activity,
                                                                                        feeds))
  }
}
