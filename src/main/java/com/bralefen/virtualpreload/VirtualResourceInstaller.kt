/*
 * Installs a downloaded zip of virtual resources into the resource root. It extracts the archive
 * into a staging directory, checks the extracted copy against its res.cfg, and then swaps it into
 * place while keeping the old copy as a backup. installResource checks the name, builds the paths
 * and hands off to install. If the current resource is in use, the archive is kept and DEFERRED is
 * returned, and preloadAll later retries each unit whose archive is still on disk. The in-use
 * checks and the swap run under a lock on the VirtualConfig class.
 */
package com.bralefen.virtualpreload

import com.engine.utils.JSONUtils
import com.bralefen.utils.LivingLog
import com.bralefen.virtualimage.info.VirtualResInfo
import com.bralefen.virtualimage.manager.VirtualConfig
import com.bralefen.virtualpreload.preloadbean.VirtualUnitBean
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipInputStream
import kotlin.io.deleteRecursively
import kotlin.io.readText
import kotlin.jvm.JvmStatic

object VirtualResourceInstaller {

    /**
     * READY means the resource was moved into place and its archive removed. DEFERRED means the
     * archive was kept because the installed copy is in use. FAILED means the install was given
     * up.
     */
    enum class Result {
        READY,
        DEFERRED,
        FAILED
    }

    @Synchronized
    @JvmStatic
    fun installResource(unit: VirtualUnitBean, source: File?): Result {
        val resourceRoot = File(VirtualConfig.getResourceRootPath())
        val fileName = unit.fileName
        // Every derived path is built from fileName, so names containing separators, or equal to
        // "..", are refused to keep those paths directly under resourceRoot.
        if (fileName.isNullOrBlank() || fileName.contains("/") ||
            fileName.contains("\\") || fileName == ".."
        ) {
            LivingLog.error(TAG, "Invalid resource name")
            return Result.FAILED
        }

        val pendingArchive = File(resourceRoot, "$fileName.zip")
        val resourceDirectory = File(resourceRoot, fileName)
        // The staging name includes the version; for fileName "cat" at version 3 it is
        // ".install-cat-3".
        val installStaging = File(
            resourceRoot,
            ".install-${fileName}-${unit.resourceVersion}"
        )
        val rollbackDirectory = File(resourceRoot, ".previous-$fileName")
        try {
            return install(
                unit,
                fileName,
                source,
                pendingArchive,
                resourceDirectory,
                installStaging,
                rollbackDirectory
            )
        } catch (error: Exception) {
            LivingLog.error(TAG, "$fileName: ${error.message}")
            // Any thrown failure deletes the archive, so preloadAll, which skips units with no
            // archive, will not retry it.
            pendingArchive.delete()
            return Result.FAILED
        } finally {
            // Staging is removed after every outcome, including READY and DEFERRED.
            installStaging.deleteRecursively()
        }
    }

    private fun install(
        unit: VirtualUnitBean,
        fileName: String,
        source: File?,
        pendingArchive: File,
        resourceDirectory: File,
        installStaging: File,
        rollbackDirectory: File
    ): Result {
        // When a preload bean exists but no longer lists this unit, the install is abandoned. The
        // exception reaches the catch in installResource, which deletes the archive.
        if (VirtualGlobal.preLoadBean != null && !VirtualResourceLoader.containsUnit(unit)) {
            throw IllegalStateException("资源版本已更新，取消旧版本安装")
        }
        if (source == null || !source.isFile || source.length() <= 0L) {
            throw IllegalStateException("下载文件不完整")
        }
        // preloadAll passes the pending archive itself as source, so no rename happens then.
        // Otherwise any older pending archive is replaced by the new download.
        if (source.canonicalPath != pendingArchive.canonicalPath) {
            if (pendingArchive.exists() && !pendingArchive.delete()) {
                throw IllegalStateException("无法替换待安装包")
            }
            if (!source.renameTo(pendingArchive)) {
                throw IllegalStateException("无法保存下载包")
            }
        }

        // The installed resource is in use, so the archive is kept and installed later
        synchronized(VirtualConfig::class.java) {
            // Checked before extracting, so a deferred unit keeps only its archive at
            // pendingArchive.
            if (resourceDirectory.exists() && VirtualConfig.isResourceInUse()) {
                VirtualConfig.hasDeferredInstall.set(true)
                VirtualResourceLoader.onWaitingForRenderer(unit)
                return Result.DEFERRED
            }
        }

        if (installStaging.exists() && !installStaging.deleteRecursively()) {
            throw IllegalStateException("无法清理安装目录")
        }
        if (!installStaging.mkdirs()) {
            throw IllegalStateException("无法创建安装目录")
        }
        // The trailing separator stops a sibling such as ".install-cat-3x" from passing the prefix
        // check below.
        val stagingRoot = installStaging.canonicalPath + File.separator
        var installedBytes = 0L
        // Progress counts uncompressed bytes written across all entries, starting from zero and
        // reported after each buffer.
        VirtualResourceLoader.onInstallProgress(unit, installedBytes)
        ZipInputStream(BufferedInputStream(FileInputStream(pendingArchive), 8 * 1024)).use { input ->
            var entry = input.nextEntry
            while (entry != null) {
                val destination = File(installStaging, entry.name)
                // Reject entries that would be written outside the staging directory
                if (!destination.canonicalPath.startsWith(stagingRoot)) {
                    throw IllegalStateException("资源包路径不合法")
                }
                if (entry.isDirectory) {
                    if (!destination.isDirectory && !destination.mkdirs()) {
                        throw IllegalStateException("无法创建资源目录")
                    }
                } else {
                    destination.parentFile?.takeIf { it.isDirectory || it.mkdirs() }
                        ?: throw IllegalStateException("无法创建资源目录")
                    BufferedOutputStream(FileOutputStream(destination), 8 * 1024).use { output ->
                        val buffer = ByteArray(8 * 1024)
                        while (true) {
                            // A ZipInputStream read returns only bytes of the current entry and
                            // gives -1 at that entry's end.
                            val readSize = input.read(buffer)
                            if (readSize < 0) {
                                break
                            }
                            output.write(buffer, 0, readSize)
                            installedBytes += readSize
                            VirtualResourceLoader.onInstallProgress(unit, installedBytes)
                        }
                    }
                }
                input.closeEntry()
                entry = input.nextEntry
            }
        }

        // The archive must hold a top-level directory named after fileName, for example
        // "cat/res.cfg".
        val extractedResourceDirectory = File(installStaging, fileName)
        if (!verifyResource(extractedResourceDirectory, unit.resourceVersion)) {
            throw IllegalStateException("资源版本或文件完整性校验失败")
        }
        if (rollbackDirectory.exists() && !rollbackDirectory.deleteRecursively()) {
            throw IllegalStateException("无法清理旧备份")
        }

        synchronized(VirtualConfig::class.java) {
            // Both checks are repeated under the lock because the unit list or the in-use state
            // may have changed during extraction.
            if (VirtualGlobal.preLoadBean != null && !VirtualResourceLoader.containsUnit(unit)) {
                throw IllegalStateException("资源版本已更新，取消旧版本安装")
            }
            if (resourceDirectory.exists() && VirtualConfig.isResourceInUse()) {
                VirtualConfig.hasDeferredInstall.set(true)
                VirtualResourceLoader.onWaitingForRenderer(unit)
                return Result.DEFERRED
            }
            // Keep the old resource as a backup until the new one is moved into place
            val hadOldResource = resourceDirectory.exists()
            if (hadOldResource && !resourceDirectory.renameTo(rollbackDirectory)) {
                throw IllegalStateException("无法备份旧资源")
            }
            // If the new copy cannot be moved in, the backup is renamed back so the old resource
            // stays available.
            if (!extractedResourceDirectory.renameTo(resourceDirectory)) {
                if (hadOldResource && !rollbackDirectory.renameTo(resourceDirectory)) {
                    LivingLog.error(TAG, "$fileName: 恢复旧资源失败")
                }
                throw IllegalStateException("无法安装资源")
            }
        }
        // The backup is dropped only after a successful swap.
        rollbackDirectory.deleteRecursively()
        pendingArchive.delete()
        return Result.READY
    }

    @Synchronized
    @JvmStatic
    fun preloadAll() {
        // With no preload bean there are no units, so the flag below is cleared.
        val units = VirtualGlobal.preLoadBean?.unitList ?: emptyList()
        var hasDeferredInstall = false
        for (unit in units) {
            val pendingArchive = File(VirtualConfig.getResourceRootPath(), "${unit.fileName}.zip")
            if (!pendingArchive.isFile) {
                continue
            }
            // A DEFERRED unit is not reported as finished; it waits for a later pass.
            when (installResource(unit, pendingArchive)) {
                Result.READY -> VirtualResourceLoader.onUnitFinished(unit, null)
                Result.DEFERRED -> hasDeferredInstall = true
                Result.FAILED -> VirtualResourceLoader.onUnitFinished(unit, "资源安装失败")
            }
        }
        // The flag is overwritten with this pass's outcome, so it is cleared when nothing was
        // deferred.
        VirtualConfig.hasDeferredInstall.set(hasDeferredInstall)
    }

    /**
     * Succeeds only if directory holds a res.cfg whose version matches and whose files list is
     * non-empty. Each listed path must be non-blank and inside directory. A listed directory must
     * itself pass this check, including having its own res.cfg, and a listed file must be
     * non-empty.
     */
    private fun verifyResource(directory: File, expectedVersion: Int): Boolean {
        if (!directory.isDirectory) {
            return false
        }
        val resourceFile = File(directory, "res.cfg")
        if (!resourceFile.isFile) {
            return false
        }
        val resource = JSONUtils.fromJson(VirtualResInfo::class.java, resourceFile.readText())
            ?: return false
        if (resource.resourceVersion != expectedVersion) {
            return false
        }
        val files = resource.files
        if (files.isNullOrEmpty()) {
            return false
        }
        // The separator suffix keeps a sibling directory with a longer name from counting as
        // inside root.
        val root = directory.canonicalPath + File.separator
        return files.all { relativePath ->
            val file = File(directory, relativePath)
            relativePath.isNotBlank() && file.canonicalPath.startsWith(root) &&
                if (file.isDirectory) {
                    verifyResource(file, expectedVersion)
                } else {
                    file.isFile && file.length() > 0L
                }
        }
    }

    @Synchronized
    @JvmStatic
    fun isResourceValid(unit: VirtualUnitBean): Boolean {
        return try {
            // Errors such as unreadable or malformed res.cfg are logged and treated as an invalid
            // resource.
            verifyResource(File(VirtualConfig.getResourceRootPath(), unit.fileName), unit.resourceVersion)
        } catch (error: Exception) {
            LivingLog.error(TAG, "${unit.fileName}: 本地资源校验失败")
            false
        }
    }

    private const val TAG = "VirtualResourceInstaller"
}
