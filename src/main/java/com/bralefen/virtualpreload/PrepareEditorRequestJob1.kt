/*
 * Checks that the virtual image feature is on and available, then resolves the required file names
 * against the session manifest. It then either downloads those units or requires local copies to
 * be valid already. Afterwards it re-checks the session and every unit's validity. Any ordinary
 * exception becomes an error message that is logged and passed on.
 */
package com.bralefen.virtualpreload

import com.bralefen.manager.PreferenceManager
import com.bralefen.utils.LivingLog
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Prepares the units an editor session needs, then always hands the result, error or not, to
 * completeEditorRequest on the main thread.
 */
class PrepareEditorRequestJob1(
    private val download: Boolean,
    private val request: VirtualResourceLoader.Request,
    private val session: VirtualResourceLoader.EditorSession,
    private val requirements: VirtualResourceLoader.Requirements?,
) {

    suspend operator fun invoke() {
        var error: String? = null
        try {
            if (!PreferenceManager.isVirtualImageEnabled() || !PreferenceManager.isVirtualImageAvailable()) {
                throw IllegalStateException("虚拟形象功能当前不可用")
            }
            // This runs under sessionLock, so checkValid and the manifest read happen while the
            // lock is held. When requirements is null, every file in the manifest counts as
            // required.
            val units = synchronized(VirtualResourceLoader.sessionLock) {
                session.checkValid()
                val manifestUnits = session.manifest.unitList.associateBy { it.fileName }
                val requiredFiles = requirements?.requiredFiles()?.toSet()
                    ?: manifestUnits.keys
                if (requiredFiles.isEmpty() || requiredFiles.any { it.isBlank() }) {
                    throw IllegalStateException("资源依赖为空")
                }
                requiredFiles.map { fileName ->
                    val unit = manifestUnits[fileName]
                        ?: throw IllegalStateException("资源未包含在本次编辑清单中: $fileName")
                    // A missing Android clientVersion counts as 0, so a null version or 1 passes
                    // and 2 fails.
                    if ((unit.clientVersion?.android ?: 0) > 1) {
                        throw IllegalStateException("当前客户端不支持资源: $fileName")
                    }
                    unit
                }
            }
            if (download) {
                VirtualResourceLoader.prepareAllUnits(
                    required = units,
                    request = request,
                )
            } else if (units.all { VirtualResourceInstaller.isResourceValid(it) }.not()) {
                throw IllegalStateException("本地编辑资源缺失或损坏，请返回重新准备")
            }
            // The session is checked again after the possibly long download step, outside the
            // first locked block.
            synchronized(VirtualResourceLoader.sessionLock) {
                session.checkValid()
            }
            // Validity is checked even after a download, so a unit that prepareAllUnits leaves
            // invalid still fails here.
            if (units.all { VirtualResourceInstaller.isResourceValid(it) }.not()) {
                throw IllegalStateException("资源指定版本尚未就绪，请重试")
            }
        } catch (e: CancellationException) {
            // Rethrowing cancellation skips both logging and completeEditorRequest, unlike any
            // other exception.
            throw e
        } catch (e: Exception) {
            // An exception with no message still yields a non-null error, so the failure is never
            // passed on as success.
            error = e.message ?: "资源准备失败"
        }
        if (error != null) {
            LivingLog.error("VirtualResourceLoader", error)
        }
        withContext(Dispatchers.Main) {
            completeEditorRequest(
                session = session,
                loadedError = error,
                request = request,
            )
        }
    }
}
