/*
 * Sends user behavior reports to the Behavior gRPC service, opening one client stream per report.
 * push reuses the shared channel until it is shut down or terminated and then replaces it. Every
 * stream gets the same listener, which answers false to retry and only prints failures.
 */
package com.bralefen.grpc

import com.engine.grpc.GrpcChannelUtils
import com.engine.grpc.GrpcError
import com.engine.grpc.GrpcRequestListener
import com.bralefen.network.HttpConstant
import com.bralefen.pandora.messages.parameters.PandoraServiceGrpc
import com.bralefen.pandora.messages.parameters.Service
import io.grpc.ManagedChannel
import io.grpc.stub.StreamObserver

/**
 * 用户交互行为事件埋点
 */
object BehaviorGrpc {
    // 请求 grpc channel
    private var channel: ManagedChannel? = null

    // 请求异步回调
    private val responseListener: GrpcRequestListener<Service.PushResponse> =
        object : GrpcRequestListener<Service.PushResponse>(channel) {
            override fun shouldRetry(): Boolean {
                return false
            }

            override fun onFailure(
                error: GrpcError,
                errno: Int,
                errMsg: String?,
                response: Service.PushResponse?
            ) {
                // Failures are only printed; the request is not resent here.
                error.printStackTrace()
            }

            override fun onResponse(response: Service.PushResponse) {
            }
        }

    fun push(pushRequest: Service.PushRequest) {
        if (channel == null) {
            channel =
                GrpcChannelUtils.createChannel(HttpConstant.GRPC.Behavior)
        } else if (channel!!.isShutdown || channel!!.isTerminated) {
            channel =
                GrpcChannelUtils.createChannel(
                    HttpConstant.GRPC.Behavior
                )
        }
        // 客户端调用服务端的stub的push方法，服务端处理完数据之后调用自己的onNext，onCompleted，onError返回消息
        // 客户端的responseObserver可以用回调方式处理这些消息
        val requestObserver: StreamObserver<Service.PushRequest>? =
            PandoraServiceGrpc.newStub(channel).pushStream(responseListener)
        // Exactly one request is sent per stream, and the client side is then closed at once; both
        // calls are skipped if pushStream returns null.
        requestObserver?.onNext(pushRequest)
        requestObserver?.onCompleted()
    }
}
