/*
 * Completes a request. With no message and a unit list present, it reports success only if the
 * loader still contains every unit. Otherwise it passes the message on.
 */
package com.bralefen.virtualpreload

import com.bralefen.virtualpreload.preloadbean.VirtualUnitBean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

class PrepareRequestCheck(
    private val units: Ref.ObjectRef<List<VirtualUnitBean>?>,
    private val message: String?,
    private val request: VirtualResourceLoader.Request,
) {
    operator fun invoke() {
        // The shared reference cell is read once, so later changes to it do not affect this check.
        val release = units.element
        if (message == null && release != null) {
            synchronized(VirtualResourceLoader.sessionLock) {
                if (release.all { VirtualResourceLoader.containsUnit(it) }) {
                    // 全量符合才视为有效准备
                    request.complete(null)
                } else {
                    // The log line is launched asynchronously on the loader's scope while the
                    // request completes immediately.
                    VirtualResourceLoader.scope.launch {
                        PrepareRequestLog(
                            message = "资源版本已更新，请重试"
                        ).invoke()
                    }
                    request.complete("资源版本已更新，请重试")
                }
            }
        } else {
            // A null unit list with no message also lands here and completes the request with
            // null.
            request.complete(message)
        }
    }
}
