package com.bralefen.kotlin

/**
 * A result that is either a [Left] (by convention the failure) or a [Right] (the value).
 */
sealed class Either<out L, out R> {
    data class Left<out L>(val a: L) : Either<L, Nothing>()

    data class Right<out R>(val b: R) : Either<Nothing, R>()

    /** Calls [fnL] with the left value or [fnR] with the right value and returns what it returns. */
    fun either(fnL: (L) -> Any?, fnR: (R) -> Any?): Any? =
        when (this) {
            is Left -> fnL(a)
            is Right -> fnR(b)
        }

    fun <T> fold(fnL: (L) -> T, fnR: (R) -> T): T =
        when (this) {
            is Left -> fnL(a)
            is Right -> fnR(b)
        }
}

/** Applies [fn] to a right value; a left value passes through unchanged. */
fun <L, R, T> Either<L, R>.flatMap(fn: (R) -> Either<L, T>): Either<L, T> =
    when (this) {
        is Either.Left -> this
        is Either.Right -> fn(b)
    }

fun <L, R, T> Either<L, R>.map(fn: (R) -> T): Either<L, T> =
    when (this) {
        is Either.Left -> this
        is Either.Right -> Either.Right(fn(b))
    }

/** Calls [fnL] with a left value or [fnR] with a right value (the two-handler form of [Either.either]). */
fun <L, R> Either<L, R>.map(fnL: (L) -> Any?, fnR: (R) -> Any?): Any? = either(fnL, fnR)

/** Runs [fn] with the right value and returns the same Either. */
fun <L, R> Either<L, R>.onSuccess(fn: (R) -> Unit): Either<L, R> {
    if (this is Either.Right) fn(b)
    return this
}
