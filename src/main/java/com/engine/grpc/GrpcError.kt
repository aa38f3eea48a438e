package com.engine.grpc

/** A failed gRPC call: the status code and description of the call's error. */
class GrpcError(val code: Int, message: String?, cause: Throwable?) : Exception(message, cause)
