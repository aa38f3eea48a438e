/*
 * Wraps two POST endpoints of a storage service, /storage/getPresignedUploadInfoV2 and
 * /storage/reportUploadStatusV2, as blocking HTTP calls made through OkHttp. Each operation has
 * three layers that call down in order: the plain method calls its WithHttpInfo method, which
 * calls its requestConfigFor method for the method, path, headers and body. The WithHttpInfo
 * method turns that config into an OkHttp request, executes it and wraps the result in an
 * ApiResponse subtype chosen by status code. The plain method then returns the Success data or
 * throws for every other response type. The base URL, the client and the helpers
 * guessContentTypeFromFile and parameterToString are inherited from ApiClient.
 */
package com.bralefen.storage.apis

import com.google.gson.reflect.TypeToken
import com.bralefen.storage.infrastructure.ApiClient
import com.bralefen.storage.infrastructure.ApiResponse
import com.bralefen.storage.infrastructure.ClientError
import com.bralefen.storage.infrastructure.ClientException
import com.bralefen.storage.infrastructure.EMPTY_REQUEST
import com.bralefen.storage.infrastructure.Informational
import com.bralefen.storage.infrastructure.PartConfig
import com.bralefen.storage.infrastructure.Redirection
import com.bralefen.storage.infrastructure.RequestConfig
import com.bralefen.storage.infrastructure.RequestMethod
import com.bralefen.storage.infrastructure.Serializer
import com.bralefen.storage.infrastructure.ServerError
import com.bralefen.storage.infrastructure.ServerException
import com.bralefen.storage.infrastructure.Success
import com.bralefen.storage.infrastructure.isClientError
import com.bralefen.storage.infrastructure.isInformational
import com.bralefen.storage.models.GetPresignedUploadInfoRequestV2
import com.bralefen.storage.models.GetPresignedUploadInfoResponseV2
import com.bralefen.storage.models.ReportUploadStatusV2Request

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.file.Files
import java.util.Locale

import kotlin.io.use
import kotlin.text.startsWith

import okhttp3.FormBody
import okhttp3.Headers.Companion.toHeaders
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The constructor hands both arguments to ApiClient unchanged. When they are omitted, the base
 * path comes from defaultBasePath and the client from ApiClient.defaultClient. A caller passes
 * them only to target another server or to supply an OkHttp client with its own timeouts or
 * interceptors.
 */
class StorageServiceV2Api(
    basePath: kotlin.String = defaultBasePath,
    client: OkHttpClient = ApiClient.defaultClient
) : ApiClient(basePath, client) {
    /**
     * Holds the default base path at class level, where the constructor's default argument reads
     * it.
     */
    companion object {
        /**
         * Resolved lazily and only once: the first access reads the storage baseUrl system
         * property and falls back to a localhost address. Later changes to the property are not
         * seen, so it must be set before defaultBasePath is first read, for example by creating an
         * instance without a basePath.
         */
        val defaultBasePath: String by lazy {
            System.getProperties().getProperty("com.bralefen.storage.baseUrl", "http://localhost")
        }
    }


    /**
     * Sends a getPresignedUploadInfoV2 request and returns the parsed response body.
     *
     * @param getPresignedUploadInfoRequestV2
     * @return GetPresignedUploadInfoResponseV2
     */
    @Suppress("UNCHECKED_CAST", "BooleanMethodIsAlwaysInverted")
    @Throws(
        IllegalStateException::class,
        IOException::class,
        UnsupportedOperationException::class,
        ClientException::class,
        ServerException::class
    )
    /**
     * Returns the decoded response model and throws instead of returning for any non-success
     * outcome. Use getPresignedUploadInfoV2WithHttpInfo when the status code or headers are
     * needed.
     */
    fun getPresignedUploadInfoV2(getPresignedUploadInfoRequestV2: GetPresignedUploadInfoRequestV2): GetPresignedUploadInfoResponseV2 {

        // All network work, status classification and body parsing happen in the WithHttpInfo
        // call; this method only unwraps its result. An IOException from that call propagates
        // unchanged.
        val localVariableResponse: ApiResponse<GetPresignedUploadInfoResponseV2?> =
            getPresignedUploadInfoV2WithHttpInfo(getPresignedUploadInfoRequestV2 = getPresignedUploadInfoRequestV2)

        // The when has no else branch, so as an expression it must cover every ResponseType value.
        // Each arm casts the response to the matching subtype, which relies on the ApiResponse
        // subtype agreeing with its responseType.
        return when (localVariableResponse.responseType) {
            // data is nullable: a 2xx reply with no body, or with an empty body, yields null.
            // Casting that null to the non-null model type fails with an exception rather than
            // returning.
            com.bralefen.storage.infrastructure.ResponseType.Success -> (localVariableResponse as Success<*>).data as GetPresignedUploadInfoResponseV2
            // 1xx outcomes are not treated as results; the caller gets
            // UnsupportedOperationException and no data.
            com.bralefen.storage.infrastructure.ResponseType.Informational -> throw UnsupportedOperationException(
                "Client does not support Informational responses."
            )

            // A Redirection reaches here only when the OkHttp client did not follow the redirect
            // itself, for example a client built with followRedirects disabled.
            com.bralefen.storage.infrastructure.ResponseType.Redirection -> throw UnsupportedOperationException(
                "Client does not support Redirection responses."
            )

            com.bralefen.storage.infrastructure.ResponseType.ClientError -> {
                val localVarError = localVariableResponse as ClientError<*>
                // For a 404 with reason phrase Not Found the message is "Client error : 404 Not
                // Found"; a null reason leaves a trailing space. The whole ClientError, including
                // the body text it captured, travels with the exception.
                throw ClientException("Client error : ${localVarError.statusCode} ${localVarError.statusMessage ?: ""}",
                    localVarError.statusCode,
                    localVariableResponse)
            }

            com.bralefen.storage.infrastructure.ResponseType.ServerError -> {
                val localVarError = localVariableResponse as ServerError<*>
                // Unlike the client-error message, this one also appends the captured body. A null
                // body prints as the word null, so a 503 with no body gives "Server error : 503
                // Service Unavailable null".
                throw ServerException("Server error : ${localVarError.statusCode} ${localVarError.statusMessage ?: ""} ${localVarError.body}",
                    localVarError.statusCode,
                    localVariableResponse)
            }
        }
    }

    /**
     * To obtain the request config of the operation getPresignedUploadInfoV2
     *
     * @param getPresignedUploadInfoRequestV2
     * @return RequestConfig
     */
    fun requestConfigForGetPresignedUploadInfoV2(getPresignedUploadInfoRequestV2: GetPresignedUploadInfoRequestV2): RequestConfig<GetPresignedUploadInfoRequestV2> {
        // Builds the request description for getPresignedUploadInfoV2: a POST with the request
        // model as body, no query parameters and JSON in both directions. The maps are created
        // fresh on every call, which matters because getPresignedUploadInfoV2WithHttpInfo writes
        // default headers into this same map.
        val localVariableBody = getPresignedUploadInfoRequestV2
        // Empty here, but the WithHttpInfo method still loops over it, so adding an entry is
        // enough to send a query parameter.
        val localVariableQuery: MutableMap<kotlin.String, List<kotlin.String>> = mutableMapOf()
        val localVariableHeaders: MutableMap<kotlin.String, kotlin.String> = mutableMapOf()

        // Fixes the request format to JSON, which steers the body-selection logic in WithHttpInfo
        // to the Gson branch.
        localVariableHeaders["Content-Type"] = "application/json"

        // Set explicitly, so the later Accept default and Accept check in WithHttpInfo find it
        // already present.
        localVariableHeaders["Accept"] = "application/json"

        // The path keeps its leading slash here; WithHttpInfo trims slashes before appending it to
        // the base URL.
        return RequestConfig(
            method = RequestMethod.POST,
            path = "/storage/getPresignedUploadInfoV2",
            headers = localVariableHeaders,
            query = localVariableQuery,
            requiresAuthentication = false,
            body = localVariableBody
        )
    }

    /**
     * Sends a getPresignedUploadInfoV2 request and returns the whole API response.
     *
     * @param getPresignedUploadInfoRequestV2
     * @return ApiResponse<GetPresignedUploadInfoResponseV2?>
     */
    @Suppress("UNCHECKED_CAST")
    @Throws(IllegalStateException::class, IOException::class)
    fun getPresignedUploadInfoV2WithHttpInfo(getPresignedUploadInfoRequestV2: GetPresignedUploadInfoRequestV2): ApiResponse<GetPresignedUploadInfoResponseV2?> {
        // Takes a fresh config per call, then resolves URL, headers and body from it in that
        // order. The header defaults must be applied before contentType is derived, because the
        // body branch is chosen from contentType.
        val requestConfig = requestConfigForGetPresignedUploadInfoV2(getPresignedUploadInfoRequestV2)
        // baseUrl must parse as an absolute http or https URL. A host name without a scheme makes
        // toHttpUrlOrNull return null and ends the call with IllegalStateException before any
        // request is sent.
        val httpUrl = baseUrl.toHttpUrlOrNull() ?: throw IllegalStateException("baseUrl is invalid.")
        // trim('/') removes leading and trailing slashes so the path joins as segments. With a
        // base path of /api, the result ends in /api/storage/getPresignedUploadInfoV2.
        val urlBuilder = httpUrl.newBuilder().addPathSegments(requestConfig.path.trim('/'))
        // Each value of a key becomes its own parameter, so key a with values 1 and 2 yields
        // ?a=1&a=2. OkHttp percent-encodes keys and values, and an empty list adds nothing.
        requestConfig.query.forEach { query ->
            query.value.forEach { queryValue ->
                urlBuilder.addQueryParameter(query.key, queryValue)
            }
        }
        val url = urlBuilder.build()

        // Not a copy: this is the map held by requestConfig, so the defaults below modify the
        // config itself.
        val headers = requestConfig.headers

        // Fills in Content-Type only when a body exists and the header is missing or empty; with
        // this operation's config the header is already application/json. This step also ensures
        // contentType is non-null whenever body is non-null.
        if (requestConfig.body != null && headers["Content-Type"].isNullOrEmpty()) {
            headers["Content-Type"] = "application/json"
        }

        // Defaults Accept to JSON; an empty string counts as missing and is replaced.
        if (headers["Accept"].isNullOrEmpty()) {
            headers["Accept"] = "application/json"
        }


        // Checked after the default is applied, so with the steps in this order the Accept header
        // is present by the time the request is built.
        if (headers["Accept"].isNullOrEmpty()) {
            throw IllegalStateException("Missing Accept header. This is required.")
        }
        // Strips parameters and normalises case, so application/JSON; charset=utf-8 becomes
        // application/json. contentType is null only when no Content-Type header is present.
        val contentType = if (headers["Content-Type"] != null) {
            val contentTypeHeader = headers["Content-Type"] as kotlin.String
            contentTypeHeader.substringBefore(";").lowercase(Locale.US)
        } else null

        // Each arm returns a Request.Builder with method and body set, and headers are added once
        // afterwards for all arms. Bodies are attached only for DELETE, PATCH, PUT and POST.
        val localVariableRequest: Request = when (requestConfig.method) {
            // DELETE chooses its body by ordered tests shared with the other body-carrying
            // methods: File, multipart form, URL-encoded form, non-JSON content type, null, and
            // finally JSON.
            RequestMethod.DELETE -> {
                var tempRequest = Request.Builder().url(url)
                val body: Any? = requestConfig.body
                tempRequest.delete(
                    if (body is File) {
                        // A File body is checked before any content type, so a File is always sent
                        // raw. Its media type is the Content-Type header when set, otherwise the
                        // result of guessContentTypeFromFile.
                        body.asRequestBody(
                            (contentType ?: guessContentTypeFromFile(body)).toMediaTypeOrNull())
                    } else if (contentType == "multipart/form-data") {
                        // The multipart and form branches need the body to be a Map of PartConfig.
                        // The cast checks only that it is a Map: a non-Map body throws
                        // ClassCastException here, while wrong value types fail later when a part
                        // is read.
                        body as Map<String, PartConfig<*>>
                        // FORM sets the multipart/form-data subtype, and OkHttp chooses the
                        // boundary.
                        val mpBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
                        body.forEach { (key, partConfig) ->
                            if (partConfig.body is File) {
                                // Map.plus leaves partConfig.headers untouched and returns a new
                                // map. In it, the Content-Disposition carrying the part key as
                                // name and the file's name as filename replaces any same-named
                                // entry the part supplied.
                                val fileHeaders = partConfig.headers.plus(Pair(
                                    "Content-Disposition",
                                    "form-data; name=\"$key\"; filename=\"${(partConfig.body as File).name}\""
                                ))
                                // The part's media type always comes from
                                // guessContentTypeFromFile; a Content-Type in the part headers is
                                // not consulted here.
                                val fileRequest = (partConfig.body as File).asRequestBody(
                                    (guessContentTypeFromFile(partConfig.body as File)).toMediaTypeOrNull())
                                // OkHttp rejects part headers that contain Content-Type or
                                // Content-Length with IllegalArgumentException, so those must not
                                // appear in PartConfig headers.
                                mpBuilder.addPart(fileHeaders.toHeaders(),
                                    fileRequest)
                            } else {
                                val dataHeaders = partConfig.headers.plus(Pair(
                                    "Content-Disposition",
                                    "form-data; name=\"$key\""
                                ))
                                // Non-file parts are turned into text by parameterToString and
                                // sent with no media type. The part then carries only its
                                // Content-Disposition and any headers from PartConfig.
                                val serializedPart = parameterToString(partConfig.body)
                                mpBuilder.addPart(
                                    dataHeaders.toHeaders(),
                                    serializedPart.toRequestBody(null)
                                )
                            }
                        }
                        mpBuilder.build()
                    } else if (contentType == "application/x-www-form-urlencoded") {
                        // URL-encoded forms use only each part's body. PartConfig headers are
                        // dropped because form fields have no per-field headers.
                        body as Map<String, PartConfig<*>>
                        val mpBuilder = FormBody.Builder()
                        // FormBody.Builder.add encodes each key and value, and fields follow the
                        // map's iteration order. Because the input is a Map, no key appears twice.
                        body.forEach { (key, partConfig) ->
                            mpBuilder.add(key, parameterToString(partConfig.body))
                        }
                        mpBuilder.build()
                    } else if (contentType != null && (!contentType.startsWith("application/") || !contentType.endsWith(
                            "json"
                        ))
                    ) {
                        // XML is tested before octet-stream, so an application/xml content type
                        // fails even when the body is bytes.
                        if (contentType == "application/xml") run {
                            throw UnsupportedOperationException("xml not currently supported.")
                        } else if (contentType == "application/octet-stream" && body is ByteArray) {
                            // Raw bytes are sent only for application/octet-stream with a
                            // ByteArray body, under a fixed octet-stream media type.
                            body.toRequestBody(
                                "application/octet-stream".toMediaTypeOrNull()
                            )
                        } else {
                            // Any other non-JSON type, such as text/plain or
                            // application/octet-stream with a non-byte body, is refused with
                            // UnsupportedOperationException before a request is sent.
                            throw UnsupportedOperationException("requestBody currently only supports JSON body, byte body and File body.")
                        }
                    } else if (body == null) {
                        // A null body with a JSON or absent content type still gets EMPTY_REQUEST.
                        // This keeps every body-carrying arm non-null, since OkHttp's post, put
                        // and patch builders take a non-null body.
                        EMPTY_REQUEST
                    } else {
                        // Serializes with Gson using GetPresignedUploadInfoRequestV2 as the
                        // declared type. A JSON-suffixed type such as application/merge-patch+json
                        // also reaches this branch and is kept as the media type.
                        Serializer.gson.toJson(body,
                            GetPresignedUploadInfoRequestV2::class.java)
                            .toRequestBody((contentType ?: "application/json").toMediaTypeOrNull())
                    }
                )
            }

            // GET builds no body, so a body in the config is not sent.
            RequestMethod.GET -> Request.Builder().url(url)
            RequestMethod.HEAD -> Request.Builder().url(url).head()
            // PATCH repeats the DELETE body selection and hands the result to patch, so a change
            // to one arm's body logic has to be made in all four arms.
            RequestMethod.PATCH -> {
                var tempRequest = Request.Builder().url(url)
                val body: Any? = requestConfig.body
                tempRequest.patch(
                    if (body is File) {
                        // As in DELETE, the File test runs before the content-type tests, so
                        // multipart or form content types never apply to a File body.
                        body.asRequestBody(
                            (contentType ?: guessContentTypeFromFile(body)).toMediaTypeOrNull())
                    } else if (contentType == "multipart/form-data") {
                        body as Map<String, PartConfig<*>>
                        val mpBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
                        body.forEach { (key, partConfig) ->
                            if (partConfig.body is File) {
                                val fileHeaders = partConfig.headers.plus(Pair(
                                    "Content-Disposition",
                                    "form-data; name=\"$key\"; filename=\"${(partConfig.body as File).name}\""
                                ))
                                // asRequestBody reads the file when OkHttp writes the request, not
                                // now, so the file must still exist when the call executes.
                                val fileRequest = (partConfig.body as File).asRequestBody(
                                    (guessContentTypeFromFile(partConfig.body as File)).toMediaTypeOrNull())
                                mpBuilder.addPart(fileHeaders.toHeaders(),
                                    fileRequest)
                            } else {
                                val dataHeaders = partConfig.headers.plus(Pair(
                                    "Content-Disposition",
                                    "form-data; name=\"$key\""
                                ))
                                val serializedPart = parameterToString(partConfig.body)
                                mpBuilder.addPart(
                                    dataHeaders.toHeaders(),
                                    serializedPart.toRequestBody(null)
                                )
                            }
                        }
                        mpBuilder.build()
                    } else if (contentType == "application/x-www-form-urlencoded") {
                        // The form branch relies on the same Map cast; an empty map produces a
                        // form body with no fields.
                        body as Map<String, PartConfig<*>>
                        val mpBuilder = FormBody.Builder()
                        body.forEach { (key, partConfig) ->
                            mpBuilder.add(key, parameterToString(partConfig.body))
                        }
                        mpBuilder.build()
                    } else if (contentType != null && (!contentType.startsWith("application/") || !contentType.endsWith(
                            "json"
                        ))
                    ) {
                        // run only wraps the throw. The surrounding if-else is an expression whose
                        // value becomes the request body when nothing is thrown.
                        if (contentType == "application/xml") run {
                            throw UnsupportedOperationException("xml not currently supported.")
                        } else if (contentType == "application/octet-stream" && body is ByteArray) {
                            body.toRequestBody(
                                "application/octet-stream".toMediaTypeOrNull()
                            )
                        } else {
                            throw UnsupportedOperationException("requestBody currently only supports JSON body, byte body and File body.")
                        }
                    } else if (body == null) {
                        EMPTY_REQUEST
                    } else {
                        // Same Gson serialization as the DELETE arm, sent with PATCH.
                        Serializer.gson.toJson(body,
                            GetPresignedUploadInfoRequestV2::class.java)
                            .toRequestBody((contentType ?: "application/json").toMediaTypeOrNull())
                    }
                )
            }

            // PUT uses the same ordered body selection once more and passes the chosen RequestBody
            // to put.
            RequestMethod.PUT -> {
                var tempRequest = Request.Builder().url(url)
                val body: Any? = requestConfig.body
                tempRequest.put(
                    if (body is File) {
                        body.asRequestBody(
                            (contentType ?: guessContentTypeFromFile(body)).toMediaTypeOrNull())
                    } else if (contentType == "multipart/form-data") {
                        body as Map<String, PartConfig<*>>
                        val mpBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
                        // Multipart parts are added in the map's iteration order, so that order is
                        // the order on the wire.
                        body.forEach { (key, partConfig) ->
                            if (partConfig.body is File) {
                                val fileHeaders = partConfig.headers.plus(Pair(
                                    "Content-Disposition",
                                    "form-data; name=\"$key\"; filename=\"${(partConfig.body as File).name}\""
                                ))
                                val fileRequest = (partConfig.body as File).asRequestBody(
                                    (guessContentTypeFromFile(partConfig.body as File)).toMediaTypeOrNull())
                                mpBuilder.addPart(fileHeaders.toHeaders(),
                                    fileRequest)
                            } else {
                                val dataHeaders = partConfig.headers.plus(Pair(
                                    "Content-Disposition",
                                    "form-data; name=\"$key\""
                                ))
                                val serializedPart = parameterToString(partConfig.body)
                                mpBuilder.addPart(
                                    dataHeaders.toHeaders(),
                                    serializedPart.toRequestBody(null)
                                )
                            }
                        }
                        mpBuilder.build()
                    } else if (contentType == "application/x-www-form-urlencoded") {
                        body as Map<String, PartConfig<*>>
                        val mpBuilder = FormBody.Builder()
                        body.forEach { (key, partConfig) ->
                            mpBuilder.add(key, parameterToString(partConfig.body))
                        }
                        mpBuilder.build()
                    } else if (contentType != null && (!contentType.startsWith("application/") || !contentType.endsWith(
                            "json"
                        ))
                    ) {
                        if (contentType == "application/xml") run {
                            throw UnsupportedOperationException("xml not currently supported.")
                        } else if (contentType == "application/octet-stream" && body is ByteArray) {
                            body.toRequestBody(
                                "application/octet-stream".toMediaTypeOrNull()
                            )
                        } else {
                            throw UnsupportedOperationException("requestBody currently only supports JSON body, byte body and File body.")
                        }
                    } else if (body == null) {
                        EMPTY_REQUEST
                    } else {
                        Serializer.gson.toJson(body,
                            GetPresignedUploadInfoRequestV2::class.java)
                            .toRequestBody((contentType ?: "application/json").toMediaTypeOrNull())
                    }
                )
            }

            // POST is the arm this operation takes, because
            // requestConfigForGetPresignedUploadInfoV2 sets method POST.
            RequestMethod.POST -> {
                var tempRequest = Request.Builder().url(url)
                val body: Any? = requestConfig.body
                tempRequest.post(
                    if (body is File) {
                        body.asRequestBody(
                            (contentType ?: guessContentTypeFromFile(body)).toMediaTypeOrNull())
                    } else if (contentType == "multipart/form-data") {
                        body as Map<String, PartConfig<*>>
                        val mpBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
                        body.forEach { (key, partConfig) ->
                            if (partConfig.body is File) {
                                val fileHeaders = partConfig.headers.plus(Pair(
                                    "Content-Disposition",
                                    "form-data; name=\"$key\"; filename=\"${(partConfig.body as File).name}\""
                                ))
                                val fileRequest = (partConfig.body as File).asRequestBody(
                                    (guessContentTypeFromFile(partConfig.body as File)).toMediaTypeOrNull())
                                mpBuilder.addPart(fileHeaders.toHeaders(),
                                    fileRequest)
                            } else {
                                val dataHeaders = partConfig.headers.plus(Pair(
                                    "Content-Disposition",
                                    "form-data; name=\"$key\""
                                ))
                                val serializedPart = parameterToString(partConfig.body)
                                mpBuilder.addPart(
                                    dataHeaders.toHeaders(),
                                    serializedPart.toRequestBody(null)
                                )
                            }
                        }
                        mpBuilder.build()
                    } else if (contentType == "application/x-www-form-urlencoded") {
                        body as Map<String, PartConfig<*>>
                        val mpBuilder = FormBody.Builder()
                        body.forEach { (key, partConfig) ->
                            mpBuilder.add(key, parameterToString(partConfig.body))
                        }
                        mpBuilder.build()
                    } else if (contentType != null && (!contentType.startsWith("application/") || !contentType.endsWith(
                            "json"
                        ))
                    ) {
                        if (contentType == "application/xml") run {
                            throw UnsupportedOperationException("xml not currently supported.")
                        } else if (contentType == "application/octet-stream" && body is ByteArray) {
                            body.toRequestBody(
                                "application/octet-stream".toMediaTypeOrNull()
                            )
                        } else {
                            throw UnsupportedOperationException("requestBody currently only supports JSON body, byte body and File body.")
                        }
                    } else if (body == null) {
                        EMPTY_REQUEST
                    } else {
                        // Reached for the configured request: the body is a non-null
                        // GetPresignedUploadInfoRequestV2 and contentType is application/json, so
                        // the model's JSON is sent with that media type.
                        Serializer.gson.toJson(body,
                            GetPresignedUploadInfoRequestV2::class.java)
                            .toRequestBody((contentType ?: "application/json").toMediaTypeOrNull())
                    }
                )
            }

            // OPTIONS is built through method with a null body, which OkHttp accepts for methods
            // that do not require one.
            RequestMethod.OPTIONS -> Request.Builder().url(url)
                .method("OPTIONS", null)
        }.let { builder ->
            headers.forEach { header -> builder.addHeader(header.key, header.value) }
            // Headers are added after the method-specific setup, with addHeader once per map
            // entry. The map holds one value per name, so each header is sent once.
            builder
        }.build()

        // execute blocks the current thread until the response headers arrive. Connection failures
        // and timeouts surface to the caller as IOException.
        val localVarResponse = client.newCall(localVariableRequest).execute()

        // Normalized the same way as the request type, so application/json; charset=utf-8 compares
        // as application/json. It is null when the server sends no Content-Type.
        val responseContentType =
            localVarResponse.header("Content-Type")?.let { contentTypeHeader ->
                contentTypeHeader.substringBefore(";").lowercase(Locale.US)
            }

        // The checks run top to bottom and the first match wins. isRedirect and isSuccessful come
        // from OkHttp and isInformational and isClientError from the infrastructure package; any
        // status none of them matches becomes a ServerError.
        val response: ApiResponse<GetPresignedUploadInfoResponseV2?> = when {
            // OkHttp's isRedirect covers 300, 301, 302, 303, 307 and 308, and the body is not read
            // for these.
            localVarResponse.isRedirect -> Redirection(
                statusCode = localVarResponse.code,
                headers = localVarResponse.headers.toMultimap()
            )

            // Informational keeps the message, code and headers but no body.
            localVarResponse.isInformational -> Informational(
                statusMessage = localVarResponse.message,
                statusCode = localVarResponse.code,
                headers = localVarResponse.headers.toMultimap()
            )

            // isSuccessful means a code from 200 to 299. The body, when present, is decoded
            // according to the declared type and the response content type.
            localVarResponse.isSuccessful -> {
                Success(
                    data = localVarResponse.body
                        ?.let {
                            // Compares the declared model class with File; when they are the same
                            // class, the body is streamed to disk instead of parsed.
                            if (GetPresignedUploadInfoResponseV2::class.java == File::class.java) {
                                // The temp file gets a generated name with the default .tmp
                                // suffix. deleteOnExit removes it only when the JVM exits
                                // normally, so each such file stays on disk until then.
                                val file = Files.createTempFile("tmp.com.bralefen.storage", null).toFile()
                                file.deleteOnExit()
                                val inputStream = it.byteStream()
                                // use closes both streams even if copying fails, and the response
                                // body is closed again at the end of the method.
                                inputStream.use { _ ->
                                    FileOutputStream(file).use { outputStream ->
                                        inputStream.copyTo(outputStream)
                                    }
                                }
                                file
                            } else {
                                // A response content type other than application/…json is not
                                // parsed as JSON; a missing Content-Type is treated as JSON.
                                if (responseContentType != null && (!responseContentType.startsWith("application/") || !responseContentType.endsWith(
                                        "json"
                                    ))
                                ) {
                                    // For octet-stream the raw bytes are read and cast with as?,
                                    // which yields null unless they are an instance of the model
                                    // type. Any other non-JSON type throws
                                    // UnsupportedOperationException.
                                    if (responseContentType == "application/octet-stream") it.bytes() as? GetPresignedUploadInfoResponseV2
                                    else throw UnsupportedOperationException("responseBody currently only supports JSON body.")
                                } else {
                                    // string() reads the whole body into memory and decodes it
                                    // with the charset from the response Content-Type, defaulting
                                    // to UTF-8.
                                    val bodyContent = it.string()
                                    // An empty body becomes null without calling Gson. Otherwise
                                    // the TypeToken gives Gson the target type, and malformed JSON
                                    // throws a Gson exception out of this method.
                                    if (bodyContent.isEmpty()) null else Serializer.gson
                                        .fromJson<GetPresignedUploadInfoResponseV2?>(bodyContent,
                                            object : TypeToken<GetPresignedUploadInfoResponseV2?>() {}.type)
                                }
                            }
                        } as GetPresignedUploadInfoResponseV2?,
                    statusCode = localVarResponse.code,
                    headers = localVarResponse.headers.toMultimap()
                )
            }

            // Client and server errors read the body as text so it survives after the response is
            // closed. The text is kept in the ApiResponse without being parsed.
            localVarResponse.isClientError -> ClientError(
                statusMessage = localVarResponse.message,
                body = localVarResponse.body?.string(),
                statusCode = localVarResponse.code,
                headers = localVarResponse.headers.toMultimap()
            )

            else -> ServerError(
                statusMessage = localVarResponse.message,
                body = localVarResponse.body?.string(),
                statusCode = localVarResponse.code,
                headers = localVarResponse.headers.toMultimap()
            )
        }

        // Closes the body for every outcome, including redirect and informational ones whose
        // bodies were never read, so the connection is released.
        localVarResponse.body?.close()
        return response
    }

    /**
     * Sends a reportUploadStatusV2 request and returns the parsed response body.
     *
     * @param reportUploadStatusV2Request
     * @return Any
     */
    @Suppress("UNCHECKED_CAST", "BooleanMethodIsAlwaysInverted")
    @Throws(
        IllegalStateException::class,
        IOException::class,
        UnsupportedOperationException::class,
        ClientException::class,
        ServerException::class
    )
    /**
     * Same contract as getPresignedUploadInfoV2 but typed as Any, because the reply is not decoded
     * into a model class.
     */
    fun reportUploadStatusV2(reportUploadStatusV2Request: ReportUploadStatusV2Request): Any {
        // Delegates to reportUploadStatusV2WithHttpInfo; only the unwrapping below differs from
        // getting the raw ApiResponse.
        val localVariableResponse: ApiResponse<Any?> =
            reportUploadStatusV2WithHttpInfo(reportUploadStatusV2Request = reportUploadStatusV2Request)
        return when (localVariableResponse.responseType) {
            // A success with no body or an empty one gives null data, and the non-null cast to Any
            // then throws. Callers therefore receive a value only when the server returned
            // content.
            com.bralefen.storage.infrastructure.ResponseType.Success -> (localVariableResponse as Success<*>).data as Any
            com.bralefen.storage.infrastructure.ResponseType.Informational -> throw UnsupportedOperationException(
                "Client does not support Informational responses."
            )

            com.bralefen.storage.infrastructure.ResponseType.Redirection -> throw UnsupportedOperationException(
                "Client does not support Redirection responses."
            )

            com.bralefen.storage.infrastructure.ResponseType.ClientError -> {
                val localVarError = localVariableResponse as ClientError<*>
                // The ClientException carries the status code apart from its message, so callers
                // can branch on the code without parsing text.
                throw ClientException("Client error : ${localVarError.statusCode} ${localVarError.statusMessage ?: ""}",
                    localVarError.statusCode,
                    localVariableResponse)
            }

            com.bralefen.storage.infrastructure.ResponseType.ServerError -> {
                val localVarError = localVariableResponse as ServerError<*>
                throw ServerException("Server error : ${localVarError.statusCode} ${localVarError.statusMessage ?: ""} ${localVarError.body}",
                    localVarError.statusCode,
                    localVariableResponse)
            }
        }
    }

    /**
     * To obtain the request config of the operation reportUploadStatusV2
     *
     * @param reportUploadStatusV2Request
     * @return RequestConfig
     */
    fun requestConfigForReportUploadStatusV2(reportUploadStatusV2Request: ReportUploadStatusV2Request): RequestConfig<ReportUploadStatusV2Request> {
        // Mirrors requestConfigForGetPresignedUploadInfoV2, with path
        // /storage/reportUploadStatusV2 and the status report as JSON body. Fresh maps per call
        // again keep header defaults from carrying over between calls.
        val localVariableBody = reportUploadStatusV2Request
        val localVariableQuery: MutableMap<kotlin.String, List<kotlin.String>> = mutableMapOf()
        val localVariableHeaders: MutableMap<kotlin.String, kotlin.String> = mutableMapOf()

        localVariableHeaders["Content-Type"] = "application/json"

        localVariableHeaders["Accept"] = "application/json"

        // The returned config is typed with ReportUploadStatusV2Request, which the JSON branch of
        // reportUploadStatusV2WithHttpInfo repeats as Gson's declared type.
        return RequestConfig(
            method = RequestMethod.POST,
            path = "/storage/reportUploadStatusV2",
            headers = localVariableHeaders,
            query = localVariableQuery,
            requiresAuthentication = false,
            body = localVariableBody
        )
    }

    /**
     * Sends a reportUploadStatusV2 request and returns the whole API response.
     *
     * @param reportUploadStatusV2Request
     * @return ApiResponse<Any?>
     */
    @Suppress("UNCHECKED_CAST")
    @Throws(IllegalStateException::class, IOException::class)
    fun reportUploadStatusV2WithHttpInfo(reportUploadStatusV2Request: ReportUploadStatusV2Request): ApiResponse<Any?> {
        // Follows the same sequence as getPresignedUploadInfoV2WithHttpInfo. The differences are
        // the config source, the Gson type used to write the body, and the Any response type.
        val requestConfig = requestConfigForReportUploadStatusV2(reportUploadStatusV2Request)
        // Fails fast with IllegalStateException when baseUrl does not parse, before headers or
        // body are touched.
        val httpUrl = baseUrl.toHttpUrlOrNull() ?: throw IllegalStateException("baseUrl is invalid.")
        // The trimmed path storage/reportUploadStatusV2 is appended as two segments after any path
        // the base URL already has.
        val urlBuilder = httpUrl.newBuilder().addPathSegments(requestConfig.path.trim('/'))
        requestConfig.query.forEach { query ->
            query.value.forEach { queryValue ->
                urlBuilder.addQueryParameter(query.key, queryValue)
            }
        }
        val url = urlBuilder.build()

        // Mutating this map in place changes the config object built just above, which nothing
        // else holds.
        val headers = requestConfig.headers

        // The config already sets JSON, so this default only matters if the config stops setting
        // Content-Type.
        if (requestConfig.body != null && headers["Content-Type"].isNullOrEmpty()) {
            headers["Content-Type"] = "application/json"
        }

        if (headers["Accept"].isNullOrEmpty()) {
            headers["Accept"] = "application/json"
        }


        if (headers["Accept"].isNullOrEmpty()) {
            throw IllegalStateException("Missing Accept header. This is required.")
        }
        // With the JSON config, contentType is application/json here, which routes POST to the
        // Gson branch.
        val contentType = if (headers["Content-Type"] != null) {
            val contentTypeHeader = headers["Content-Type"] as kotlin.String
            contentTypeHeader.substringBefore(";").lowercase(Locale.US)
        } else null

        // Only POST is taken with the config above, but every method arm builds its request the
        // same way as in the other operation.
        val localVariableRequest: Request = when (requestConfig.method) {
            // This DELETE body selection differs from the other operation only in the declared
            // Gson type.
            RequestMethod.DELETE -> {
                var tempRequest = Request.Builder().url(url)
                val body: Any? = requestConfig.body
                tempRequest.delete(
                    if (body is File) {
                        body.asRequestBody(
                            (contentType ?: guessContentTypeFromFile(body)).toMediaTypeOrNull())
                    } else if (contentType == "multipart/form-data") {
                        body as Map<String, PartConfig<*>>
                        val mpBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
                        body.forEach { (key, partConfig) ->
                            if (partConfig.body is File) {
                                val fileHeaders = partConfig.headers.plus(Pair(
                                    "Content-Disposition",
                                    "form-data; name=\"$key\"; filename=\"${(partConfig.body as File).name}\""
                                ))
                                val fileRequest = (partConfig.body as File).asRequestBody(
                                    (guessContentTypeFromFile(partConfig.body as File)).toMediaTypeOrNull())
                                mpBuilder.addPart(fileHeaders.toHeaders(),
                                    fileRequest)
                            } else {
                                val dataHeaders = partConfig.headers.plus(Pair(
                                    "Content-Disposition",
                                    "form-data; name=\"$key\""
                                ))
                                val serializedPart = parameterToString(partConfig.body)
                                mpBuilder.addPart(
                                    dataHeaders.toHeaders(),
                                    serializedPart.toRequestBody(null)
                                )
                            }
                        }
                        mpBuilder.build()
                    } else if (contentType == "application/x-www-form-urlencoded") {
                        body as Map<String, PartConfig<*>>
                        val mpBuilder = FormBody.Builder()
                        body.forEach { (key, partConfig) ->
                            mpBuilder.add(key, parameterToString(partConfig.body))
                        }
                        mpBuilder.build()
                    } else if (contentType != null && (!contentType.startsWith("application/") || !contentType.endsWith(
                            "json"
                        ))
                    ) {
                        if (contentType == "application/xml") run {
                            throw UnsupportedOperationException("xml not currently supported.")
                        } else if (contentType == "application/octet-stream" && body is ByteArray) {
                            body.toRequestBody(
                                "application/octet-stream".toMediaTypeOrNull()
                            )
                        } else {
                            throw UnsupportedOperationException("requestBody currently only supports JSON body, byte body and File body.")
                        }
                    } else if (body == null) {
                        EMPTY_REQUEST
                    } else {
                        // Gson writes the fields of ReportUploadStatusV2Request, using that class
                        // as the declared type rather than the runtime type of body.
                        Serializer.gson.toJson(body, ReportUploadStatusV2Request::class.java)
                            .toRequestBody((contentType ?: "application/json").toMediaTypeOrNull())
                    }
                )
            }

            // GET, like HEAD on the next line, attaches no body.
            RequestMethod.GET -> Request.Builder().url(url)
            RequestMethod.HEAD -> Request.Builder().url(url).head()
            // PATCH arm, with identical tests in the same order.
            RequestMethod.PATCH -> {
                var tempRequest = Request.Builder().url(url)
                val body: Any? = requestConfig.body
                tempRequest.patch(
                    if (body is File) {
                        body.asRequestBody(
                            (contentType ?: guessContentTypeFromFile(body)).toMediaTypeOrNull())
                    } else if (contentType == "multipart/form-data") {
                        body as Map<String, PartConfig<*>>
                        val mpBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
                        body.forEach { (key, partConfig) ->
                            if (partConfig.body is File) {
                                val fileHeaders = partConfig.headers.plus(Pair(
                                    "Content-Disposition",
                                    "form-data; name=\"$key\"; filename=\"${(partConfig.body as File).name}\""
                                ))
                                val fileRequest = (partConfig.body as File).asRequestBody(
                                    (guessContentTypeFromFile(partConfig.body as File)).toMediaTypeOrNull())
                                mpBuilder.addPart(fileHeaders.toHeaders(),
                                    fileRequest)
                            } else {
                                val dataHeaders = partConfig.headers.plus(Pair(
                                    "Content-Disposition",
                                    "form-data; name=\"$key\""
                                ))
                                val serializedPart = parameterToString(partConfig.body)
                                mpBuilder.addPart(
                                    dataHeaders.toHeaders(),
                                    serializedPart.toRequestBody(null)
                                )
                            }
                        }
                        mpBuilder.build()
                    } else if (contentType == "application/x-www-form-urlencoded") {
                        body as Map<String, PartConfig<*>>
                        val mpBuilder = FormBody.Builder()
                        body.forEach { (key, partConfig) ->
                            mpBuilder.add(key, parameterToString(partConfig.body))
                        }
                        mpBuilder.build()
                    } else if (contentType != null && (!contentType.startsWith("application/") || !contentType.endsWith(
                            "json"
                        ))
                    ) {
                        if (contentType == "application/xml") run {
                            throw UnsupportedOperationException("xml not currently supported.")
                        } else if (contentType == "application/octet-stream" && body is ByteArray) {
                            body.toRequestBody(
                                "application/octet-stream".toMediaTypeOrNull()
                            )
                        } else {
                            throw UnsupportedOperationException("requestBody currently only supports JSON body, byte body and File body.")
                        }
                    } else if (body == null) {
                        EMPTY_REQUEST
                    } else {
                        Serializer.gson.toJson(body, ReportUploadStatusV2Request::class.java)
                            .toRequestBody((contentType ?: "application/json").toMediaTypeOrNull())
                    }
                )
            }

            // PUT arm; its branches must stay in step with the DELETE, PATCH and POST arms.
            RequestMethod.PUT -> {
                var tempRequest = Request.Builder().url(url)
                val body: Any? = requestConfig.body
                tempRequest.put(
                    if (body is File) {
                        body.asRequestBody(
                            (contentType ?: guessContentTypeFromFile(body)).toMediaTypeOrNull())
                    } else if (contentType == "multipart/form-data") {
                        body as Map<String, PartConfig<*>>
                        val mpBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
                        body.forEach { (key, partConfig) ->
                            if (partConfig.body is File) {
                                val fileHeaders = partConfig.headers.plus(Pair(
                                    "Content-Disposition",
                                    "form-data; name=\"$key\"; filename=\"${(partConfig.body as File).name}\""
                                ))
                                val fileRequest = (partConfig.body as File).asRequestBody(
                                    (guessContentTypeFromFile(partConfig.body as File)).toMediaTypeOrNull())
                                mpBuilder.addPart(fileHeaders.toHeaders(),
                                    fileRequest)
                            } else {
                                val dataHeaders = partConfig.headers.plus(Pair(
                                    "Content-Disposition",
                                    "form-data; name=\"$key\""
                                ))
                                val serializedPart = parameterToString(partConfig.body)
                                mpBuilder.addPart(
                                    dataHeaders.toHeaders(),
                                    serializedPart.toRequestBody(null)
                                )
                            }
                        }
                        mpBuilder.build()
                    } else if (contentType == "application/x-www-form-urlencoded") {
                        body as Map<String, PartConfig<*>>
                        val mpBuilder = FormBody.Builder()
                        body.forEach { (key, partConfig) ->
                            mpBuilder.add(key, parameterToString(partConfig.body))
                        }
                        mpBuilder.build()
                    } else if (contentType != null && (!contentType.startsWith("application/") || !contentType.endsWith(
                            "json"
                        ))
                    ) {
                        if (contentType == "application/xml") run {
                            throw UnsupportedOperationException("xml not currently supported.")
                        } else if (contentType == "application/octet-stream" && body is ByteArray) {
                            body.toRequestBody(
                                "application/octet-stream".toMediaTypeOrNull()
                            )
                        } else {
                            throw UnsupportedOperationException("requestBody currently only supports JSON body, byte body and File body.")
                        }
                    } else if (body == null) {
                        EMPTY_REQUEST
                    } else {
                        Serializer.gson.toJson(body, ReportUploadStatusV2Request::class.java)
                            .toRequestBody((contentType ?: "application/json").toMediaTypeOrNull())
                    }
                )
            }

            // POST arm, which this operation reaches with a non-null report body and JSON content
            // type.
            RequestMethod.POST -> {
                var tempRequest = Request.Builder().url(url)
                val body: Any? = requestConfig.body
                tempRequest.post(
                    if (body is File) {
                        body.asRequestBody(
                            (contentType ?: guessContentTypeFromFile(body)).toMediaTypeOrNull())
                    } else if (contentType == "multipart/form-data") {
                        body as Map<String, PartConfig<*>>
                        val mpBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
                        body.forEach { (key, partConfig) ->
                            if (partConfig.body is File) {
                                val fileHeaders = partConfig.headers.plus(Pair(
                                    "Content-Disposition",
                                    "form-data; name=\"$key\"; filename=\"${(partConfig.body as File).name}\""
                                ))
                                val fileRequest = (partConfig.body as File).asRequestBody(
                                    (guessContentTypeFromFile(partConfig.body as File)).toMediaTypeOrNull())
                                mpBuilder.addPart(fileHeaders.toHeaders(),
                                    fileRequest)
                            } else {
                                val dataHeaders = partConfig.headers.plus(Pair(
                                    "Content-Disposition",
                                    "form-data; name=\"$key\""
                                ))
                                val serializedPart = parameterToString(partConfig.body)
                                mpBuilder.addPart(
                                    dataHeaders.toHeaders(),
                                    serializedPart.toRequestBody(null)
                                )
                            }
                        }
                        mpBuilder.build()
                    } else if (contentType == "application/x-www-form-urlencoded") {
                        body as Map<String, PartConfig<*>>
                        val mpBuilder = FormBody.Builder()
                        body.forEach { (key, partConfig) ->
                            mpBuilder.add(key, parameterToString(partConfig.body))
                        }
                        mpBuilder.build()
                    } else if (contentType != null && (!contentType.startsWith("application/") || !contentType.endsWith(
                            "json"
                        ))
                    ) {
                        if (contentType == "application/xml") run {
                            throw UnsupportedOperationException("xml not currently supported.")
                        } else if (contentType == "application/octet-stream" && body is ByteArray) {
                            body.toRequestBody(
                                "application/octet-stream".toMediaTypeOrNull()
                            )
                        } else {
                            throw UnsupportedOperationException("requestBody currently only supports JSON body, byte body and File body.")
                        }
                    } else if (body == null) {
                        EMPTY_REQUEST
                    } else {
                        // Sends the report's JSON with media type application/json.
                        Serializer.gson.toJson(body, ReportUploadStatusV2Request::class.java)
                            .toRequestBody((contentType ?: "application/json").toMediaTypeOrNull())
                    }
                )
            }

            // OPTIONS carries no body.
            RequestMethod.OPTIONS -> Request.Builder().url(url)
                .method("OPTIONS", null)
        }.let { builder ->
            headers.forEach { header -> builder.addHeader(header.key, header.value) }
            // Headers from the map, Content-Type and Accept among them, are added to whichever
            // builder the method arm returned.
            builder
        }.build()

        // Synchronous execution: the thread waits for the server's response headers.
        val localVarResponse = client.newCall(localVariableRequest).execute()

        val responseContentType =
            localVarResponse.header("Content-Type")?.let { contentTypeHeader ->
                contentTypeHeader.substringBefore(";").lowercase(Locale.US)
            }

        // Same status routing as the other operation: redirect, informational, 2xx, client error,
        // then everything else as server error.
        val response: ApiResponse<Any?> = when {
            localVarResponse.isRedirect -> Redirection(
                statusCode = localVarResponse.code,
                headers = localVarResponse.headers.toMultimap()
            )

            localVarResponse.isInformational -> Informational(
                statusMessage = localVarResponse.message,
                statusCode = localVarResponse.code,
                headers = localVarResponse.headers.toMultimap()
            )

            // On success the data may be raw bytes, a parsed JSON value, or null.
            localVarResponse.isSuccessful -> {
                Success(
                    data = localVarResponse.body
                        ?.let {
                            if (Any::class.java == File::class.java) {
                                val file = Files.createTempFile("tmp.com.bralefen.storage", null).toFile()
                                file.deleteOnExit()
                                val inputStream = it.byteStream()
                                inputStream.use { _ ->
                                    FileOutputStream(file).use { outputStream ->
                                        inputStream.copyTo(outputStream)
                                    }
                                }
                                file
                            } else {
                                if (responseContentType != null && (!responseContentType.startsWith("application/") || !responseContentType.endsWith(
                                        "json"
                                    ))
                                ) {
                                    // octet-stream replies are returned as a ByteArray, which fits
                                    // the Any type.
                                    if (responseContentType == "application/octet-stream") it.bytes()
                                    else throw UnsupportedOperationException("responseBody currently only supports JSON body.")
                                } else {
                                    val bodyContent = it.string()
                                    // Parsing into Any yields Gson's generic structures, such as
                                    // maps, lists, strings, numbers and booleans, instead of a
                                    // model object. An empty body gives null.
                                    if (bodyContent.isEmpty()) null else Serializer.gson
                                        .fromJson<Any?>(bodyContent, object : TypeToken<Any?>() {}.type)
                                }
                            }
                        } as Any?,
                    statusCode = localVarResponse.code,
                    headers = localVarResponse.headers.toMultimap()
                )
            }

            // The error body is read as a string before the close below.
            localVarResponse.isClientError -> ClientError(
                statusMessage = localVarResponse.message,
                body = localVarResponse.body?.string(),
                statusCode = localVarResponse.code,
                headers = localVarResponse.headers.toMultimap()
            )

            else -> ServerError(
                statusMessage = localVarResponse.message,
                body = localVarResponse.body?.string(),
                statusCode = localVarResponse.code,
                headers = localVarResponse.headers.toMultimap()
            )
        }

        // Releases the response body for all outcomes before the ApiResponse is returned.
        localVarResponse.body?.close()
        return response
    }
}
