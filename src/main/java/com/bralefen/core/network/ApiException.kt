package com.bralefen.core.network

/**
 * ApiExecutor 产出的标准异常体系。
 */
sealed class ApiException(
    message: String?,
    cause: Throwable? = null,
) : RuntimeException(message, cause) {
    /**
     * I/O failures, except EOF and malformed JSON, which become Parse.
     */
    class Network(cause: Throwable) : ApiException(cause.message, cause)

    /**
     * HTTP status 非 2xx 的独立分支。
     *
     * executor 遇到 HttpException 时总是抛出此分支。
     */
    class HttpStatus(val code: Int, cause: Throwable) :
        ApiException("HTTP status error: $code", cause)

    class Parse(cause: Throwable) : ApiException(cause.message, cause)

    /**
     * Thrown whenever errno is non-zero, even if data is present.
     */
    class Business(
        val errno: Int,
        val errmsg: String?,
        val envelope: ApiEnvelope<*>?,
    ) : ApiException(errmsg ?: "Business error: $errno")

    /**
     * 业务错误码为成功，但响应 data 为 null 时抛出。
     */
    class EmptyData(val envelope: ApiEnvelope<*>?) :
        ApiException("Response data is null")

    /**
     * executor 捕获的其他非取消异常。
     */
    class Unknown(cause: Throwable) :
        ApiException(cause.message, cause)
}
