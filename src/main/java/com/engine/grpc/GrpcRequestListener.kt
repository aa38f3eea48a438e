package com.engine.grpc

import io.grpc.ManagedChannel
import io.grpc.Status
import io.grpc.stub.StreamObserver

/**
 * The response observer of a gRPC call: each message goes to onResponse, an error to onFailure
 * with its status code and description. The channel is kept for subclasses that retry on it.
 */
abstract class GrpcRequestListener<T>(protected val channel: ManagedChannel?) : StreamObserver<T> {

    /** Whether a failed call should be sent again. */
    open fun shouldRetry(): Boolean = false

    abstract fun onFailure(error: GrpcError, errno: Int, errMsg: String?, response: T?)

    abstract fun onResponse(response: T)

    override fun onNext(value: T) {
        onResponse(value)
    }

    override fun onError(t: Throwable) {
        val status = Status.fromThrowable(t)
        val errno = status.code.value()
        onFailure(GrpcError(errno, status.description, t), errno, status.description, null)
    }

    override fun onCompleted() {
    }
}
