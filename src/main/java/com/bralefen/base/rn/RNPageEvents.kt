package com.bralefen.base.rn

import androidx.annotation.Keep
import com.bralefen.manager.EventBusManager
import com.engine.utils.JSONUtils
import com.facebook.react.bridge.Promise
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** A page's first render, reported by JS with the uuid it was launched with. */
@Keep
data class AppRenderArg(val uuid: String?)

/** JS asks the native parent of its root view to stop (or resume) intercepting touches. */
@Keep
data class DisallowInterceptArg(val uuid: String?, val disallow: Boolean)

/**
 * JS method "appRender": the page with this uuid has rendered. Goes to appRenderFlow (fragments)
 * and the EventBus (HjRNView).
 */
object RNAppRender : ICalculatorMethod {
    private val flow = MutableSharedFlow<AppRenderArg>(extraBufferCapacity = 16)
    val appRenderFlow: SharedFlow<AppRenderArg> = flow.asSharedFlow()

    override fun callMethod(methodName: String, args: String?, promise: Promise?) {
        val arg = JSONUtils.fromJson(AppRenderArg::class.java, args) ?: return
        flow.tryEmit(arg)
        EventBusManager.getInstance().getBus().post(arg)
    }
}

/** JS method "pageNotExist": the bundle has no page of the launched name. */
object RNPageNotExist : ICalculatorMethod {
    private val flow = MutableSharedFlow<PageNotExistArg>(extraBufferCapacity = 16)
    val pageNotExistFlow: SharedFlow<PageNotExistArg> = flow.asSharedFlow()

    override fun callMethod(methodName: String, args: String?, promise: Promise?) {
        val arg = JSONUtils.fromJson(PageNotExistArg::class.java, args) ?: return
        flow.tryEmit(arg)
        EventBusManager.getInstance().getBus().post(arg)
    }
}

/** JS method "disallowIntercept": see DisallowInterceptArg. */
object RNDisallowIntercept : ICalculatorMethod {
    private val flow = MutableSharedFlow<DisallowInterceptArg>(extraBufferCapacity = 16)
    val disallowInterceptFlow: SharedFlow<DisallowInterceptArg> = flow.asSharedFlow()

    override fun callMethod(methodName: String, args: String?, promise: Promise?) {
        val arg = JSONUtils.fromJson(DisallowInterceptArg::class.java, args) ?: return
        flow.tryEmit(arg)
    }
}
