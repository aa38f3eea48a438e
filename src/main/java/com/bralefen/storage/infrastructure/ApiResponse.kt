package com.bralefen.storage.infrastructure

/** The kind of answer, by its HTTP status. */
enum class ResponseType {
    Success, Informational, Redirection, ClientError, ServerError
}

/** An answer of a service call: its kind, status and headers, and the parsed body or error text. */
sealed class ApiResponse<T>(val responseType: ResponseType) {
    abstract val statusCode: Int
    abstract val headers: Map<String, List<String>>
}

class Success<T>(
    val data: T,
    override val statusCode: Int = -1,
    override val headers: Map<String, List<String>> = mapOf()
) : ApiResponse<T>(ResponseType.Success)

class Informational<T>(
    val statusMessage: String? = null,
    override val statusCode: Int = -1,
    override val headers: Map<String, List<String>> = mapOf()
) : ApiResponse<T>(ResponseType.Informational)

class Redirection<T>(
    override val statusCode: Int = -1,
    override val headers: Map<String, List<String>> = mapOf()
) : ApiResponse<T>(ResponseType.Redirection)

class ClientError<T>(
    val statusMessage: String? = null,
    val body: Any? = null,
    override val statusCode: Int = -1,
    override val headers: Map<String, List<String>> = mapOf()
) : ApiResponse<T>(ResponseType.ClientError)

class ServerError<T>(
    val statusMessage: String? = null,
    val body: Any? = null,
    override val statusCode: Int = -1,
    override val headers: Map<String, List<String>> = mapOf()
) : ApiResponse<T>(ResponseType.ServerError)

/** A 4xx answer, with the whole response. */
open class ClientException(message: String? = null, val statusCode: Int = -1, val response: ApiResponse<*>? = null) :
    RuntimeException(message)

/** A 5xx (or other failed) answer, with the whole response. */
open class ServerException(message: String? = null, val statusCode: Int = -1, val response: ApiResponse<*>? = null) :
    RuntimeException(message)
