/*
 * Fetches a launch code for one fixed identity. Before each failure leaves, its short reason goes
 * to reportFailure. fetchCode checks the identity, calls the API through the executor, checks
 * cancellation and the identity again, then validates the response with the current time.
 */
package com.bralefen.detail.manager.game.platformv2.data.remote

import com.engine.logfile.logMessage
import com.bralefen.core.network.ApiBase
import com.bralefen.core.network.ApiDomain
import com.bralefen.core.network.ApiException
import com.bralefen.core.network.ApiExecutor
import com.bralefen.core.network.CoreNetwork
import com.bralefen.detail.manager.game.platformv2.GamePlatformBusinessIdentity
import com.bralefen.detail.manager.game.platformv2.GamePlatformCode
import com.bralefen.detail.manager.game.platformv2.GamePlatformCodeRemotePort
import com.bralefen.detail.manager.game.platformv2.GamePlatformLaunchParams
import com.bralefen.network.HttpUtilsLite
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

internal class LiveGamePlatformCodeRemoteDataSource(
    private val identity: GamePlatformBusinessIdentity,
    private val currentIdentity: () -> GamePlatformBusinessIdentity?,
    private val nowMillis: () -> Long = { HttpUtilsLite.currentTimeMillis() },
    private val api: LiveGamePlatformCodeApi = CoreNetwork.createService(
        ApiBase(ApiDomain.Live),
        LiveGamePlatformCodeApi::class.java
    ),
    private val executor: ApiExecutor = CoreNetwork.executor,
    private val reportFailure: (String) -> Unit = {
        logMessage("GamePlatformV2", "get_code_failure=$it")
    }
) : GamePlatformCodeRemotePort {
    // Rejects params of another identity and identities that are no longer current.
    private fun checkIdentity(params: GamePlatformLaunchParams) {
        // currentIdentity is read on each call, so once another identity becomes current this
        // instance only fails.
        if (!identity.matches(params) || currentIdentity() != identity)
            throw GamePlatformCodeFailure("STALE_IDENTITY")
    }

    override suspend fun fetchCode(params: GamePlatformLaunchParams): GamePlatformCode = try {
        checkIdentity(params)
        val response = executor.requireData {
            // room_id is sent identity.appId, not publicRoomId.
            api.getCode(identity.appId, identity.instanceId)
        }
        // Stops if cancelled during the request, before anything is reported.
        coroutineContext.ensureActive()
        // The identity can change while the request is suspended.
        checkIdentity(params)
        response.toCode(identity, nowMillis())
    } catch (e: CancellationException) {
        throw e
    } catch (e: GamePlatformCodeFailure) {
        // Keeps reasons thrown above, including those from toCode. This branch precedes Exception
        // because the class is an IllegalStateException.
        reportFailure(e.reason); throw e
    } catch (e: ApiException) {
        // A business error with errno 42, for example, becomes BUSINESS_42.
        val reason = when (e) {
            is ApiException.Business -> "BUSINESS_" + e.errno
            is ApiException.HttpStatus -> "HTTP_" + e.code
            is ApiException.EmptyData -> "EMPTY_DATA"
            is ApiException.Network -> "NETWORK"
            is ApiException.Parse -> "PARSE"
            is ApiException.Unknown -> "UNAVAILABLE"
        }
        reportFailure(reason); throw GamePlatformCodeFailure(reason)
    } catch (e: Exception) {
        // Other exceptions lose their detail and become UNAVAILABLE.
        reportFailure("UNAVAILABLE"); throw GamePlatformCodeFailure("UNAVAILABLE")
    }
}
