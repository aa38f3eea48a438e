package com.engine.grpc

import android.net.Uri
import com.bralefen.network.HttpConstant
import io.grpc.ManagedChannel
import io.grpc.okhttp.OkHttpChannelBuilder

/**
 * Builds the gRPC channels of the app. A target is an endpoint URL of HttpConstant; its host and
 * port are those of the URL after HttpConstant.toBackend, and TLS is used only for an https URL.
 */
object GrpcChannelUtils {

    @JvmStatic
    fun createChannel(url: String): ManagedChannel {
        val uri = Uri.parse(HttpConstant.toBackend(url))
        val secure = uri.scheme == "https"
        val port = if (uri.port > 0) uri.port else if (secure) 443 else 80
        val builder = OkHttpChannelBuilder.forAddress(uri.host ?: "", port)
        if (secure) builder.useTransportSecurity() else builder.usePlaintext()
        return builder.build()
    }

    @JvmStatic
    fun getChannel(target: String): ManagedChannel = createChannel(target)
}
