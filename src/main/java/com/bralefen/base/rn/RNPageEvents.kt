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
 * A JS method whose argument is read into T: each call goes to flow and, with toBus, to the
 * EventBus too; an argument that can't be read is dropped.
 */
abstract class RNArgMethod<T : Any>(private val type: Class<T>, private val toBus: Boolean) : ICalculatorMethod {
    private val events = MutableSharedFlow<T>(extraBufferCapacity = 16)
    protected val flow: SharedFlow<T> = events.asSharedFlow()

    override fun callMethod(methodName: String, args: String?, promise: Promise?) {
        val arg = JSONUtils.fromJson(type, args) ?: return
        events.tryEmit(arg)
        if (toBus) {
            EventBusManager.getInstance().getEventBus().post(arg)
        }
    }
}

/**
 * JS method "appRender": the page with this uuid has rendered. Goes to appRenderFlow (fragments)
 * and the EventBus (HjRNView).
 */
object RNAppRender : RNArgMethod<AppRenderArg>(AppRenderArg::class.java, true) {
    val appRenderFlow: SharedFlow<AppRenderArg> = flow
}

/** JS method "pageNotExist": the bundle has no page of the launched name. */
object RNPageNotExist : RNArgMethod<PageNotExistArg>(PageNotExistArg::class.java, true) {
    val pageNotExistFlow: SharedFlow<PageNotExistArg> = flow
}

/** JS method "disallowIntercept": see DisallowInterceptArg. */
object RNDisallowIntercept : RNArgMethod<DisallowInterceptArg>(DisallowInterceptArg::class.java, false) {
    val disallowInterceptFlow: SharedFlow<DisallowInterceptArg> = flow
}
