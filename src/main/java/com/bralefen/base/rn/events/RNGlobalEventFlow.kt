/*
 * Broadcasts IRNEvent objects to React Native instance managers added through addInstanceManager.
 * The set holds managers weakly, so a manager stays listed only while other code keeps it alive.
 * emitEvent sends each event through the device event emitter of every listed manager whose
 * context currently has an active instance.
 */
package com.bralefen.base.rn.events

import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.util.Collections
import java.util.WeakHashMap

internal object RNGlobalEventFlow {
    // 弱引用持有RN实例，不阻止其被回收
    private val activeInstanceManagers: MutableSet<ReactInstanceManager> =
        Collections.newSetFromMap(WeakHashMap<ReactInstanceManager, Boolean>())

    fun emitEvent(event: IRNEvent) {
        for (manager in activeInstanceManagers) {
            // Managers with no current context or no active instance are skipped, so an event sent
            // at that moment is lost for them, not queued.
            manager.currentReactContext?.apply {
                if (hasActiveReactInstance()) {
                    getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.run {
                        when (val argument = event.arguments) {
                            is WritableMap -> emit(event.eventName, argument)
                            is WritableArray -> emit(event.eventName, argument)
                            else -> emit(event.eventName, argument)
                        }
                    }
                }
            }
        }
    }

    fun addInstanceManager(manager: ReactInstanceManager?) {
        // Null managers are ignored, and adding the same manager twice keeps a single entry.
        if (manager != null) {
            activeInstanceManagers.add(manager)
        }
    }
}
