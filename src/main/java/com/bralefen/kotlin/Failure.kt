package com.bralefen.kotlin

/**
 * Why a request or a use case failed. Feature-specific failures extend [FeatureFailure].
 */
sealed class Failure {
    class NetworkConnection : Failure()

    class ServerError : Failure()

    object NoNetWorkFailure : Failure()

    class MsgFailure(val msg: String) : Failure()

    class JsonParseError(val msg: String) : Failure()

    class IOFailure(val msg: String) : Failure()

    class FailureCodeMsg(val code: Int, val msg: String) : Failure()

    /** Keeps every part of a failed request as text. */
    class FailureWrapper(val error: String, val code: String, val msg: String, val json: String) : Failure()

    abstract class FeatureFailure : Failure()
}

/** The text to show for a failure: its own message where it has one, else null. */
fun failureMessage(failure: Failure?): String? = failure?.toMessage()

fun Failure.toMessage(): String? =
    when (this) {
        is Failure.MsgFailure -> msg
        is Failure.FailureCodeMsg -> msg
        is Failure.JsonParseError -> msg
        is Failure.IOFailure -> msg
        is Failure.FailureWrapper -> msg
        else -> null
    }
