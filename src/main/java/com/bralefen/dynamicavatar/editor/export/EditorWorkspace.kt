/*
 * Manages a per-session cache directory for the avatar editor, split into numbered generations
 * that each hold candidate stills, intermediate transformer files and a final video and still
 * image. Getters hand out paths inside the current generation; the output-file getters create
 * parent directories and delete any stale file first, so directories appear only when a file is
 * requested. Starting a new generation deletes the previous generation's directory before
 * switching, and the cleanup methods either prune everything except the final outputs or remove
 * the whole session directory. Share URIs are built through FileProvider with the authority chosen
 * at creation.
 */
package com.bralefen.dynamicavatar.editor.export

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.util.UUID

internal class EditorWorkspace(
    private val rootDir: File,
    private val authority: String,
) {
    private val framesDirectory: File = File(rootDir, "frames")
    /**
     * Next generation index, post-incremented, so the first generation is generation_0 and the one
     * after it generation_1.
     */
    private var generationCounter: Int = 0
    private var currentGeneration: Generation = createGeneration(generationCounter++)

    fun getCurrentStaticAvatarFile(): File = currentGeneration.staticAvatarFile
    fun getCurrentVideoFile(): File = currentGeneration.videoFile
    fun getFramesDirectory(): File = framesDirectory
    fun getCandidatesDirectory(): File = currentGeneration.staticAvatarCandidateTempDirectory
    fun getIntermediateDirectory(): File = currentGeneration.transformerIntermediateDirectory

    /**
     * Calling this or the other preparing getters again deletes whatever was already written to
     * that path.
     */
    fun getStaticAvatarFile(): File = prepareOutputFile(getCurrentStaticAvatarFile())

    fun getOutputVideoFile(): File = getVideoFile()

    fun getVideoFile(): File = prepareOutputFile(getCurrentVideoFile())

    /**
     * Example: index 3 gives candidate_3.jpg inside the current generation's candidate directory.
     */
    fun getCandidateFile(index: Int): File {
        require(index >= 0) { "candidate index must be non-negative" }
        return prepareOutputFile(File(getCandidatesDirectory(), "candidate_$index.jpg"))
    }

    /**
     * The old generation's files are removed first, then the workspace switches to a not yet
     * created directory with the next index.
     */
    fun startNewGeneration(): Generation {
        deleteCurrentGeneration()
        currentGeneration = createGeneration(generationCounter++)
        return currentGeneration
    }

    /**
     * Only the files go; the same generation stays current, so later getters recreate the same
     * paths.
     */
    fun discardCurrentGeneration() {
        deleteCurrentGeneration()
    }

    /**
     * Only when both finals exist is just the intermediate directory removed; if either is
     * missing, the whole session directory, finals included, is deleted.
     */
    fun cleanupAfterExport(finalVideoFile: File, finalStaticAvatarFile: File) {
        if (finalVideoFile.exists() && finalStaticAvatarFile.exists()) {
            if (getIntermediateDirectory().exists()) getIntermediateDirectory().deleteRecursively()
        } else {
            deleteRootDirectory()
        }
    }

    fun discardWorkspace() = deleteRootDirectory()

    fun removeWorkspace() = deleteRootDirectory()

    fun clearWorkspace() = deleteRootDirectory()

    fun deleteUnusedFiles(finalVideoFile: File, finalStaticAvatarFile: File) {
        // Canonical paths let the arguments compare equal to walked entries even when given as
        // relative or symlinked paths.
        val finalFiles = listOf(finalVideoFile, finalStaticAvatarFile).map { it.canonicalFile }
        // A missing final means there is nothing to keep, so the whole session directory is
        // removed.
        if (finalFiles.any { !it.exists() }) return deleteRootDirectory()
        // Keep the final files and every directory that contains one of them.
        rootDir.walkTopDown().forEach { entry ->
            val canonical = entry.canonicalFile
            if (finalFiles.none { canonical == it || canonical.isAncestorOf(it) }) canonical.delete()
        }
    }

    fun getShareUri(context: Context, outputFile: File): Uri =
        FileProvider.getUriForFile(context.applicationContext, authority, outputFile)

    private fun createGeneration(index: Int): Generation {
        val root = File(rootDir, "generations/generation_$index")
        return Generation(
            generationIndex = index,
            rootDirectory = root,
            staticAvatarCandidateTempDirectory = File(root, "static-avatar-candidates"),
            transformerIntermediateDirectory = File(root, "transformer-intermediate"),
            finalOutputDirectory = File(root, "final"),
        )
    }

    private fun deleteCurrentGeneration() {
        if (currentGeneration.rootDirectory.exists()) currentGeneration.rootDirectory.deleteRecursively()
    }

    private fun deleteRootDirectory() {
        if (rootDir.exists()) rootDir.deleteRecursively()
    }

    private fun File.isAncestorOf(child: File): Boolean {
        // Trailing separators are trimmed and one separator appended, so /a/gen counts as an
        // ancestor of /a/gen/x but not of /a/gen2/x.
        val parentPath = path.trimEnd(File.separatorChar)
        return child.path.startsWith(parentPath + File.separator)
    }

    /**
     * Returns the same File for the caller to write; a failing mkdirs is not reported here.
     */
    private fun prepareOutputFile(file: File): File {
        file.parentFile?.mkdirs()
        if (file.exists()) file.delete()
        return file
    }

    internal class Generation(
        val generationIndex: Int,
        val rootDirectory: File,
        val staticAvatarCandidateTempDirectory: File,
        val transformerIntermediateDirectory: File,
        val finalOutputDirectory: File,
    ) {
        /**
         * File names are fixed, so each generation has a single final video path and a single
         * still path.
         */
        val videoFile: File = File(finalOutputDirectory, "dynamic_avatar_output.mp4")
        val staticAvatarFile: File = File(finalOutputDirectory, "dynamic_avatar_static_avatar.jpg")
    }

    internal companion object {
        fun create(context: Context): EditorWorkspace {
            val appContext = context.applicationContext
            // A timestamp plus a random UUID keeps session directories distinct even when two are
            // created in the same millisecond.
            val sessionId = "session-${System.currentTimeMillis()}-${UUID.randomUUID()}"
            return EditorWorkspace(
                rootDir = File(appContext.cacheDir, "dynamic-avatar-editor/workspaces/$sessionId"),
                authority = "${appContext.packageName}.dynamicAvatarEditorFileProvider",
            )
        }
    }
}
