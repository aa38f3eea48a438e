/*
 * Fetches battle report board data asynchronously through HttpClient and reports each outcome as
 * an Either of Failure or result. loadBattleReportBoardItems queries by anchor uid, maps the
 * parsed entity's list to BattleItem values and passes the results to both callbacks through
 * notifyResults. setBattleBoard sends the uid and battle id, turns the parsed display entity into
 * a BattleReportBoard, and maps failure code expireCode to BattleExpireFailure. Callbacks run from
 * the listener methods, and onAsyncResponse does nothing in either request.
 */
package com.bralefen.pk.competition

import com.bralefen.battle.BattleItem
import com.bralefen.battle.BattleReportBoard
import com.bralefen.battle.toBattleItem
import com.bralefen.battle.toBattleReportBoard
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequestListener

// <editor-fold desc="RESULTS">

class BattleReportBoardUseCase {
    /**
     * onEntityResult is optional and receives the raw parsed entity; onResult receives the mapped
     * list, and every outcome reaches both.
     */
    fun loadBattleReportBoardItems(onResult: (Either<Failure, List<BattleItem>>) -> Unit, onEntityResult: ((Either<Failure, BattleReportBoardEntity>) -> Unit)?, authorId: String) {
        val url = HttpConstant.Battle.a
        val listener = object : ModelRequestListener<BattleReportBoardEntity> {
            override fun onAsyncResponse(response: BattleReportBoardEntity?) {

            }

            override fun onFailure(error: HttpError?, code: Int, message: String?, entity: BattleReportBoardEntity?) {
                // Every failure, whatever its code or message, becomes NetworkConnection, and the
                // same Left serves as both the list result and the entity result.
                val eitherError = Either.Left(Failure.NetworkConnection())
                notifyResults(onEntityResult, onResult, eitherError, eitherError)
            }

            override fun onResponse(response: BattleReportBoardEntity?) {
                if (response == null) {
                    val eitherError = Either.Left(Failure.ServerError())
                    notifyResults(onEntityResult, onResult, eitherError, eitherError)
                    return
                }

                // A missing list yields an empty list, so such a response still succeeds, e.g. as
                // Right(emptyList) alongside Right(response).
                val battleItems = response.list?.map { it.toBattleItem() } ?: listOf()
                notifyResults(onEntityResult, onResult, Either.Right(battleItems), Either.Right(response))
            }
        }

        val request = ModelAdapterRequest(url, listener)
        request.setParser(BattleReportBoardEntityParser)
        request.addGetParameter("anchor_uid", authorId)
        HttpClient.executeAsync(request)
    }

    fun setBattleBoard(authorId: String, battleId: String, result: (Either<Failure, BattleReportBoard>) -> Unit) {
        val url = HttpConstant.Battle.b
        val listener = object : ModelRequestListener<BattleReportBoardDisplayEntity> {
            override fun onAsyncResponse(response: BattleReportBoardDisplayEntity?) {

            }

            override fun onFailure(error: HttpError?, code: Int, message: String?, entity: BattleReportBoardDisplayEntity?) {
                // Code 1308 (expireCode) becomes a BattleExpireFailure carrying the server
                // message; any other code, e.g. 500, becomes a ServerError and the message is
                // dropped.
                val failure = if (code == expireCode) {
                    BattleExpireFailure(message)
                } else {
                    Failure.ServerError()
                }

                result.invoke(Either.Left(failure))
            }

            override fun onResponse(response: BattleReportBoardDisplayEntity?) {
                if (response == null) {
                    result.invoke(Either.Left(Failure.ServerError()))
                    return
                }

                result.invoke(Either.Right(response.toBattleReportBoard()))
            }
        }

        val request = ModelAdapterRequest(url, listener)
        // This parser produces BattleReportBoardDisplayEntity, the type this listener expects.
        request.setParser(BattleReportBoardItemEntityParser)
        request.addGetParameter("uid", authorId)
        request.addGetParameter("data", battleId)
        HttpClient.executeAsync(request)
    }
    // </editor-fold>

    // <editor-fold desc="UTILITY">
    val expireCode = 1308

    companion object {
        /**
         * The entity callback fires first, then the list callback; when onEntityResult is null,
         * only the list callback runs.
         */
        private fun notifyResults(onEntityResult: ((Either<Failure, BattleReportBoardEntity>) -> Unit)?, onListResult: (Either<Failure, List<BattleItem>>) -> Unit, listResult: Either<Failure, List<BattleItem>>, entityResult: Either<Failure, BattleReportBoardEntity>) {
            onEntityResult?.invoke(entityResult)
            onListResult.invoke(listResult)
        }
    }
    // </editor-fold>
}
