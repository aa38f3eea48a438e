/*
 * Bridges the RN calls get_sync and register_sync to native callbacks held in a map keyed by uuid.
 * A native screen calls register with its lifecycle owner: the callback enters the map at onCreate
 * and leaves at onDestroy, so lookups find only callbacks of owners that are alive. get_sync finds
 * the callback by the uuid in its args and awaits its suspend handler on an IO coroutine.
 * register_sync forwards its parsed params on the calling thread.
 */
package com.bralefen.base.rn.calculator

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.engine.utils.JSONUtils
import com.facebook.react.bridge.Promise
import com.bralefen.base.rn.ICalculatorMethod
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object RNGetSync: ICalculatorMethod {

    /**
     * The map is written from lifecycle callbacks and unregister, and read from the calling thread
     * and from IO coroutines.
     */
    private val callbacks = ConcurrentHashMap<String, RNGetSyncCallback>()

    private val scope = CoroutineScope(EmptyCoroutineContext + Dispatchers.IO)

    override fun callMethod(methodName: String, args: String?, promise: Promise?) {
        // Any other method name is ignored, and the promise is left untouched.
        if (methodName == "get_sync") {
            runGetSync(args, promise)
        } else if (methodName == "register_sync") {
            runRegisterSync(args, promise)
        }
    }

    @Synchronized
    fun register(uuid: String, lifecycleOwner: LifecycleOwner, callback: RNGetSyncCallback) {
        lifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                callbacks[uuid] = callback
            }
            override fun onDestroy(owner: LifecycleOwner) {
                // Comparing the callback keeps a newer registration under the same uuid from being
                // removed when an older owner is destroyed.
                if (callbacks[uuid] == callback) {
                    callbacks.remove(uuid)
                }
            }
        })
    }

    fun runGetSync(args: String?, promise: Promise?) {
        scope.launch {
            // This fallback is resolved when args fail to parse, uuid is empty, no callback is
            // registered or the handler returns null.
            var data = "[]"
            JSONUtils.fromJson(RNGetSyncParam::class.java, args)?.run {
                if (!uuid.isNullOrEmpty()) {
                    val callback = callbacks[uuid!!] ?: return@run
                    data = callback.handleGetSync(this)?.toString() ?: "[]"
                }
            }
            promise?.resolve(data)
        }
    }

    fun runRegisterSync(args: String?, promise: Promise?) {
        JSONUtils.fromJson(RNRegisterSyncParam::class.java, args)?.run {
            val callback = callbacks[uuid]
            callback?.onRegisterSync(this)
        }
        // Resolved even when parsing fails or no callback matches the uuid.
        promise?.resolve("{}")
    }

    @Synchronized
    fun unregister(uuid: String) {
        callbacks.remove(uuid)
    }
}
