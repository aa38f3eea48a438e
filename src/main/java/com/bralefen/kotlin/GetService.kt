package com.bralefen.kotlin

/**
 * A service that fetches an [R] for parameters [P] and lets the caller turn it into the type it
 * needs with a transform. Implementations override one of the entry points (run, load, get,
 * request); the others lead to it.
 */
interface GetService<in P, out R> {
    fun <T> run(params: P, onResult: (either: Either<Failure, T>) -> Unit, transform: (R) -> T) =
        load(params, onResult, transform)

    fun <T> load(params: P, onResult: (Either<Failure, T>) -> Unit, transform: (R) -> T) =
        get(params, onResult, transform)

    fun <T> get(params: P, onResult: (Either<Failure, T>) -> Unit, transform: (R) -> T) =
        request(params, onResult, transform)

    fun <T> request(params: P, onResult: (Either<Failure, T>) -> Unit, transform: (R) -> T): Unit =
        run(params, onResult, transform)

    operator fun <T> invoke(params: P, onResult: (Either<Failure, T>) -> Unit, transform: (R) -> T) =
        run(params, onResult, transform)
}

/**
 * A service that fetches a [T] for parameters [P]. Implementations override one of the entry
 * points; the others lead to it.
 */
interface GetServiceE<in P, out T> {
    fun request(params: P, onResult: (Either<Failure, T>) -> Unit): Any? {
        run(params, onResult)
        return null
    }

    fun run(params: P, onResult: (Either<Failure, T>) -> Unit) {
        fetch(params, onResult)
    }

    fun fetch(params: P, onResult: (Either<Failure, T>) -> Unit) {
        execute(params, onResult)
    }

    fun execute(params: P, onResult: (Either<Failure, T>) -> Unit) {
        request(params, onResult)
    }

    operator fun invoke(params: P, onResult: (Either<Failure, T>) -> Unit) {
        run(params, onResult)
    }
}
