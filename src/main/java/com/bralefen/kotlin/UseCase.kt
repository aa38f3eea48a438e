package com.bralefen.kotlin

import android.os.Handler
import android.os.Looper

/**
 * One step of business logic: [run] does the work (usually a request) and reports an [Either];
 * [execute] starts it and hands the result to the caller on the main thread. A use case overrides
 * one of the two: one that overrides only [execute] does its work there, and [run] goes to it.
 */
abstract class UseCase<out Type, in P> {

    open fun run(params: P, onResult: (Either<Failure, Type>) -> Unit) {
        execute(params, onResult)
    }

    open fun execute(params: P, onResult: (Either<Failure, Type>) -> Unit) {
        run(params) { result ->
            if (Looper.myLooper() == Looper.getMainLooper()) {
                onResult(result)
            } else {
                Handler(Looper.getMainLooper()).post { onResult(result) }
            }
        }
    }

    operator fun invoke(params: P, onResult: (Either<Failure, Type>) -> Unit) = execute(params, onResult)
}
