package com.bralefen.base.rn

import android.app.Activity
import com.facebook.react.ReactInstanceManager
import java.util.IdentityHashMap
import java.util.WeakHashMap

/**
 * Hybrid App 可以同时存在多个 Activity，它们可能复用同一个 ReactInstanceManager。
 *
 * RN 官方 lifecycle 实际是绑定在 ReactInstanceManager 上的：当前 host 从 A 切到 B 时，需要让 B resume，
 * 同时让 A pause，不能只处理单 Activity。这里在 manager 维度维护 active owner，保证离开的 Activity pause，进入的 resume。
 */
internal object HjRNHostLifecycleCoordinator {
    /**
     * Weak keys let an unused manager drop its owner map. IdentityHashMap matches owners by
     * reference, so equal but distinct owners are counted separately.
     */
    private val activityOwners = WeakHashMap<ReactInstanceManager, IdentityHashMap<Any, Activity>>()

    /** 仅释放 owner 记录，不执行 pause。 */
    fun removeOwner(manager: ReactInstanceManager, owner: Any) {
        activityOwners[manager]?.let { owners ->
            owners.remove(owner)
            if (owners.isEmpty()) {
                activityOwners.remove(manager)
            }
        }
    }

    fun pauseHost(manager: ReactInstanceManager, owner: Any, activity: Activity) {
        // A manager with no owner record was never resumed here or was already released, so there
        // is nothing to pause.
        val owners = activityOwners[manager] ?: return
        owners.remove(owner)
        // Other owners still share this manager, so it must stay resumed.
        if (owners.isNotEmpty()) return
        activityOwners.remove(manager)
        val currentActivity = manager.currentReactContext?.currentActivity
        // 新页面可能已经先 resume；如果 manager 的当前 Activity 已经变成新页面，
        // 就不要再把 manager.lifecycle 切回已退出的 Activity。
        if (currentActivity != activity) {
            "pause skipped, currentActivity=${currentActivity?.javaClass?.simpleName}, pausedActivity=${activity.javaClass.simpleName}"
            return
        }

        // 只在最后一个 owner 消失且 manager 仍指向该 Activity 时 pause。
        manager.onHostPause(activity)
    }

    fun resumeHost(manager: ReactInstanceManager, owner: Any, activity: Activity) {
        val owners = activityOwners.getOrPut(manager) { IdentityHashMap() }
        // This is read before the insert, so only the first owner forces onHostResume. Later
        // owners resume it only when the manager points at a different Activity.
        val shouldResume = owners.isEmpty()
        owners[owner] = activity
        val manageActivity = manager.currentReactContext?.currentActivity
        if (shouldResume || manageActivity != activity) {
            // 首个 owner 注册或 manager 的当前 Activity 发生变化时，
            // 切换 manager 的 resume owner。
            manager.onHostResume(activity)
        }
    }
}
