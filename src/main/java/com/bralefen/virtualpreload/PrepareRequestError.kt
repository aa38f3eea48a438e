/*
 * Checks that the virtual feature is usable, loads the manifest if none is present, then maps the
 * requested file names to manifest units and waits until they are available before storing them in
 * selectedUnits. Without a callback the units are awaited together; with one, missing units are
 * reported and each finished wait reports progress on the main dispatcher. Every failure throws
 * IllegalStateException and leaves selectedUnits unchanged.
 */
package com.bralefen.virtualpreload

import com.bralefen.manager.PreferenceManager
import com.bralefen.virtualpreload.preloadbean.VirtualActionClientVersion
import com.bralefen.virtualpreload.preloadbean.VirtualUnitBean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

private suspend fun prepareRequestError(requirements: VirtualResourceLoader.Requirements?, callback: VirtualResourceLoader.ProgressCallback?, selectedUnits: Ref.ObjectRef<List<VirtualUnitBean>>, request: VirtualResourceLoader.Request) {
    if (!PreferenceManager.isVirtualFeatureEnabled() || !PreferenceManager.isVirtualFeatureAllowed()) {
        throw IllegalStateException("虚拟形象功能当前不可用")
    }
    // With no manifest yet, loading is triggered on the main dispatcher and readyDeferred is
    // awaited so the lookup below has a manifest.
    if (VirtualGlobal.preLoadBean == null) {
        withContext(Dispatchers.Main) {
            PrepareRequestTriggerLoad().invoke()
        }
        VirtualResourceLoader.readyDeferred.await()
    }
    // Null requirements return early and leave selectedUnits unset.
    if (requirements == null) return
    // Duplicate names collapse through toSet before the manifest lookup, which runs under
    // sessionLock.
    val preloadBean = synchronized(VirtualResourceLoader.sessionLock) {
        val distinct = requirements.requiredFiles().toSet()
        if (distinct.isEmpty() || distinct.any { it.isBlank() }) {
            throw IllegalStateException("资源依赖为空")
        }
        val unitMap2: Map<String?, VirtualUnitBean> = (VirtualGlobal.preLoadBean ?: throw IllegalStateException("资源清单不可用")).unitList.associateBy { it.fileName }
        distinct.map { fileName ->
            val virtualUnitBean = unitMap2.get(fileName) ?: throw IllegalStateException("资源未包含在当前清单中: $fileName")
            val clientVersion: VirtualActionClientVersion? = virtualUnitBean.clientVersion
            // A missing version counts as 0; android 1 passes and 2 throws.
            if ((clientVersion?.android ?: 0) > 1) {
                throw IllegalStateException("当前客户端不支持资源: $fileName")
            }
            virtualUnitBean
        }
    }
    if (callback == null) {
        coroutineScope {
            PrepareRequestAwaitAll(preloadBean).invoke(this)
        }
    } else {
        // Units sharing a prewarm key count once, so the progress total covers only distinct units
        // that are not yet valid.
        val distinctBy: List<VirtualUnitBean> = preloadBean.distinctBy { VirtualPrewarmPolicy.buildKey(it) }
        val filter = distinctBy.filter { !VirtualResourceInstaller.isResourceValid(it) }
        withContext(Dispatchers.Main) {
            reportMissingUnits(request, filter)
        }
        // Only changed on the main dispatcher, so concurrent downloads count safely.
        var downloadedCount = 0
        coroutineScope {
            filter.map { virtualUnitBean ->
                async {
                    VirtualResourceLoader.awaitUnit(virtualUnitBean)
                    withContext(Dispatchers.Main) {
                        val count = ++downloadedCount
                        request.reportProgress(count, filter.size)
                    }
                }
            }.awaitAll()
        }
    }

    // Both checks run after every wait, so a unit the loader no longer holds, or one not yet
    // valid, fails the call.
    if (!preloadBean.all { virtualUnitBean -> VirtualResourceLoader.containsUnit(virtualUnitBean) }) {
        throw IllegalStateException("资源版本已更新，请重试")
    }
    if (!preloadBean.all { virtualUnitBean -> VirtualResourceInstaller.isResourceValid(virtualUnitBean) }) {
        throw IllegalStateException("资源指定版本尚未就绪，请重试")
    }
    selectedUnits.element = preloadBean
}
