package com.bralefen.kotlin

/**
 * Why a request or a use case failed.
 */
sealed class Failure {
    class MsgFailure(val msg: String) : Failure()
}
