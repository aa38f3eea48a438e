/*
 * Runs a suspend block that yields a response envelope, hands the envelope to an observer, and
 * converts failures into ApiException subclasses. requireData builds on executeEnvelope and also
 * rejects a non-zero errno or null data; requireDataOrNull turns any ApiException from it into
 * null. The observer defaults to a no-op and runs before errno is checked, so it also sees
 * business failures.
 */
package com.bralefen.core.network

import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import java.io.EOFException
import java.io.IOException
import java.util.concurrent.CancellationException
import retrofit2.HttpException

/**
 * GSON 解析为主的协程结果通道。
 *
 * - 业务成功：[data] 非 null 即返回；仅当协议层 `errno` 非 0 或 `data` 为 null 时报错。
 * - 异常归一化：network、parse、http-status、business 等分支严格隔离。
 * - [requireDataOrNull] 将 [ApiException] 归一为 null；
 *   [CancellationException] 永远重新抛出，避免协程取消语义被吞掉。
 */
public class ApiExecutor(
    private val apiEnvelopeObserver: ApiEnvelopeObserver = ApiEnvelopeObserver { /* no-op */ },
) {

    /**
     * 执行请求，把响应壳交给 observer 后原样返回。
     *
     * [CancellationException] 与 [ApiException] 原样抛出，其余异常归一为 [ApiException] 各分支；
     * HTTP 非 2xx 一律抛 [ApiException.HttpStatus]。
     */
    private suspend fun <E : ApiEnvelope<*>> executeEnvelope(
        block: suspend () -> E,
    ): E {
        // If the observer throws, its exception goes through the same catch chain as one thrown by
        // the block.
        try {
            val envelope = block()
            apiEnvelopeObserver.onEnvelope(envelope)
            return envelope
        } catch (e: CancellationException) {
            throw e
        } catch (e: ApiException) {
            // Rethrowing here keeps ApiExceptions thrown inside the block from being rewrapped as
            // Unknown.
            throw e
        } catch (e: HttpException) {
            throw ApiException.HttpStatus(e.code(), e)
        } catch (e: JsonParseException) {
            throw ApiException.Parse(e)
        } catch (e: MalformedJsonException) {
            // MalformedJsonException and EOFException are IOException subtypes, so catching them
            // first keeps them Parse rather than Network.
            throw ApiException.Parse(e)
        } catch (e: EOFException) {
            throw ApiException.Parse(e)
        } catch (e: IOException) {
            throw ApiException.Network(e)
        } catch (e: Exception) {
            throw ApiException.Unknown(e)
        }
    }

    /**
     * 强制要求成功且携带数据。任何非成功路径都会抛 [ApiException]。
     */
    public suspend fun <T> requireData(block: suspend () -> ApiEnvelope<T>): T {
        val envelope = executeEnvelope(block)
        // Example: errno 1001 throws Business even when data is present; errno 0 with null data
        // throws EmptyData.
        if (envelope.errno != 0) {
            throw ApiException.Business(
                errno = envelope.errno,
                errmsg = envelope.errmsg,
                envelope = envelope,
            )
        }
        return envelope.data ?: throw ApiException.EmptyData(envelope)
    }

    /**
     * 尝试获取数据，失败返回 null（[ApiException] 和业务错误）。
     * [CancellationException] 仍会继续抛出。
     */
    public suspend fun <T> requireDataOrNull(block: suspend () -> ApiEnvelope<T>): T? {
        return try {
            requireData(block)
        } catch (e: ApiException) {
            null
        }
    }
}
