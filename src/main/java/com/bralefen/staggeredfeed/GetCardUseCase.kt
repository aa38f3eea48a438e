/*
 * Fetches a named card set and turns the response into Cards. Callers set firstSource and
 * secondSource first, and each result carries them. Blank names skip the service entirely.
 */
package com.bralefen.staggeredfeed

import com.bralefen.bean.feed.CardBean
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.kotlin.UseCase

class GetCardUseCase(private val getCardService: GetService<String, CardBean>) : UseCase<Cards, String>() {

    /**
     * Read when a response is converted, not when execute is called, so changing them mid-request
     * affects the pending result.
     */
    var firstSource: String? = null
    var secondSource: String? = null

    private fun CardBean.toCards(): Cards {
        // Changes the CardInfo objects inside the received bean in place, stamping both sources on
        // every card.
        cards.forEach {
            it.firstSource = this@GetCardUseCase.firstSource
            it.secondSource = this@GetCardUseCase.secondSource
        }
        return Cards(
            cards,
            firstButtonName = this@GetCardUseCase.firstSource,
            secondSource = this@GetCardUseCase.secondSource,
        )
    }

    override fun execute(
        cardName: String,
        onResult: (Either<Failure, Cards>) -> Unit,
    ) {
        // Empty or whitespace-only names report an empty Cards at once, on the caller's thread.
        if (cardName.isBlank()) {
            onResult(Either.Right(Cards(cardList = emptyList())))
            return
        }
        getCardService.invoke(cardName, onResult) { it.toCards() }
    }
}
