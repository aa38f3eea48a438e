/*
 * Keeps a per-song file cache of audio and lyrics under a music_downloads directory in the app
 * root directory, with audio in an audio subfolder and lyrics in qrc or lrc subfolders, and
 * downloads audio for a song when asked. Lookups find a file whose name, up to its first dot,
 * equals the song id, and they skip in-progress temp files. A fallback download first fetches the
 * song's audio resources in a coroutine, then tries them in list order, retrying each URL once.
 * Each attempt writes to its own temp file, and a successful download is then moved to the final
 * path. After every asynchronous step the caller's isCurrentRequest check is consulted, so a stale
 * result is dropped, its temp file is deleted and onDownloaded is not called.
 */
package com.bralefen.musicplayer

import android.content.Context
import com.engine.logfile.logMessage
import com.bralefen.GlobalFunctionsLite
import com.bralefen.bean.PlayerSongAudioResource
import com.bralefen.network.HttpError
import com.bralefen.network.Request.FileRequestListener
import com.bralefen.network.req.PlayerSongRequest
import com.bralefen.ppio.PreDownloadFileRequest
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object MusicHelper {
    private const val TAG = "MusicHelper"
    /**
     * Folder names under the app root directory; the lrc and qrc names also serve as the default
     * lyric file extensions.
     */
    private const val MUSIC_DOWNLOADS = "music_downloads"
    private const val AUDIO = "audio"
    private const val LRC = "lrc"
    private const val QRC = "qrc"
    /**
     * Extra attempts on the same URL after its first failure; with 1, each resource is downloaded
     * at most twice before the next one is tried.
     */
    private const val FALLBACK_DOWNLOAD_RETRY_COUNT_PER_URL = 1

    /**
     * Passes createIfMissing = false so that clearing never creates the directory just to delete
     * it; audio and lyrics are removed together.
     */
    fun clearMusicDownloads(context: Context) {
        val dir = getMusicDownloadsDir(context, createIfMissing = false)
        if (!dir.exists()) return
        dir.deleteRecursively()
    }

    /**
     * Returns the absolute path of a finished cached audio file for the song, or "" for a null or
     * empty id or no match; no directories are created.
     */
    fun getAudioFilePath(context: Context, songId: String?): String {
        if (songId.isNullOrEmpty()) return ""
        val audioDir = getAudioDir(context, createIfMissing = false)
        val audioFile = findFileInDir(audioDir, songId)
        return audioFile?.absolutePath ?: ""
    }

    /**
     * Builds the final path as the audio directory (created if missing) plus "songId.extension",
     * without creating the file. Example: songId "42" and url ".../a.MP3?x=1" give
     * ".../audio/42.mp3". An empty songId returns "".
     */
    fun getAudioSavePath(context: Context, songId: String, url: String, fileType: String?): String {
        return if (songId.isEmpty()) {
            ""
        } else {
            val extension = resolveAudioExtension(url, fileType)
            "${getAudioDir(context, createIfMissing = true)}$songId.$extension"
        }
    }

    /**
     * A missing file and a read error both give "", so callers cannot tell them apart.
     */
    fun getLyricFileContent(context: Context, songId: String?): String {
        val path = getLyricFilePath(context, songId)
        if (path.isEmpty()) return ""
        val file = File(path)
        return try {
            file.readText()
        } catch (_: Exception) {
            ""
        }
    }

    /**
     * The qrc folder is searched before the lrc folder, so when both hold a file for the song, the
     * qrc path is returned.
     */
    fun getLyricFilePath(context: Context, songId: String?): String {
        if (songId.isNullOrEmpty()) return ""

        val qrcDir = getLyricDir(context, QRC, createIfMissing = false)
        findFileInDir(qrcDir, songId)?.let {
            return it.absolutePath
        }
        val lrcDir = getLyricDir(context, LRC, createIfMissing = false)
        findFileInDir(lrcDir, songId)?.let {
            return it.absolutePath
        }
        return ""
    }

    fun getLyricSavePath(context: Context, songId: String, url: String, type: String): String {
        val isQrc = type.equals(QRC, ignoreCase = true)
        val fileType = if (isQrc) QRC else LRC
        // Use the URL's extension unless it is missing or longer than four characters
        val extension = url.substringAfterLast("/").substringAfterLast(".", "")
            .let { if (it.isEmpty() || it.length > 4) fileType else it }
        val dir = getLyricDir(context, fileType, createIfMissing = true)
        return "$dir$songId.$extension"
    }

    fun isAudioFileExists(context: Context, songId: String?): Boolean {
        return getAudioFilePath(context, songId).isNotEmpty()
    }

    fun isLyricFileExists(context: Context, songId: String?): Boolean {
        return getLyricFilePath(context, songId).isNotEmpty()
    }

    /**
     * Returns true only for a match in the qrc folder; a song that has only an lrc file returns
     * false.
     */
    fun isQrcFile(context: Context, songId: String?): Boolean {
        if (songId.isNullOrEmpty()) return false
        val qrcDir = getLyricDir(context, QRC, createIfMissing = false)
        findFileInDir(qrcDir, songId)?.let {
            return true
        }
        return false
    }

    /**
     * Entry point of the fallback download. The song URL request runs inside runCatching in the
     * caller's scope, so a thrown error is logged here rather than propagated. requestToken is
     * used only in log lines and temp file names. Staleness is decided solely by isCurrentRequest.
     */
    fun startFallbackSongAudioDownload(
        context: Context,
        coroutineScope: CoroutineScope,
        songId: String,
        reason: String,
        sceneId: String,
        requestToken: Int,
        isCurrentRequest: () -> Boolean,
        onDownloaded: (String) -> Unit
    ) {
        coroutineScope.launch {
            runCatching {
                PlayerSongRequest.getSongUrl(sceneId, songId)
            }.onSuccess { songUrlBean ->
                if (!isCurrentRequest()) {
                    logMessage(
                        TAG,
                        "startFallbackSongAudioDownload() ignore stale song url response, reason=$reason, songId=$songId, sceneId=$sceneId, token=$requestToken"
                    )
                    return@onSuccess
                }
                // The order of this list is the order in which resources are tried; the chain
                // starts at index 0 with retry count 0 and gets the application context.
                val audioResources = songUrlBean.pickPreferredAudioResources()
                if (audioResources.isEmpty()) {
                    logMessage(
                        TAG,
                        "startFallbackSongAudioDownload() fallback song url is empty, reason=$reason, songId=$songId, sceneId=$sceneId"
                    )
                    return@onSuccess
                }
                downloadFallbackSongAudio(
                    context = context.applicationContext,
                    songId = songId,
                    reason = reason,
                    audioResources = audioResources,
                    resourceIndex = 0,
                    retryCount = 0,
                    requestToken = requestToken,
                    sceneId = sceneId,
                    isCurrentRequest = isCurrentRequest,
                    onDownloaded = onDownloaded
                )
            }.onFailure { e ->
                if (!isCurrentRequest()) {
                    logMessage(
                        TAG,
                        "startFallbackSongAudioDownload() ignore stale song url failure, reason=$reason, songId=$songId, sceneId=$sceneId, token=$requestToken"
                    )
                    return@onFailure
                }
                // Failures are only logged: onDownloaded is invoked solely with a usable path, so
                // the caller gets no signal when the download fails.
                logMessage(
                    TAG,
                    "startFallbackSongAudioDownload() fallback song url request failed, reason=$reason, songId=$songId, sceneId=$sceneId, error=$e"
                )
            }
        }
    }

    /**
     * Example: target "/r/audio/42.mp3", token 7, index 1, retry 0 gives
     * "/r/audio/42.mp3.download.7.1.0". Each attempt gets a distinct name, and the ".download."
     * part makes findFileInDir skip it.
     */
    private fun buildFallbackDownloadTempPath(
        targetPath: String,
        requestToken: Int,
        resourceIndex: Int,
        retryCount: Int
    ): String {
        return "$targetPath.download.$requestToken.$resourceIndex.$retryCount"
    }

    /**
     * Returns quietly when the file is absent; a failed delete is only logged. cause labels the
     * call site in the log.
     */
    private fun deleteFallbackDownloadFile(
        targetPath: String,
        reason: String,
        songId: String,
        sceneId: String,
        requestToken: Int,
        cause: String
    ) {
        val file = File(targetPath)
        if (!file.exists()) {
            return
        }
        val deleted = file.delete()
        if (deleted) {
            logMessage(
                TAG,
                "deleteFallbackDownloadFile() deleted, cause=$cause, reason=$reason, songId=$songId, sceneId=$sceneId, targetPath=$targetPath, token=$requestToken"
            )
        } else {
            logMessage(
                TAG,
                "deleteFallbackDownloadFile() delete failed, cause=$cause, reason=$reason, songId=$songId, sceneId=$sceneId, targetPath=$targetPath, token=$requestToken"
            )
        }
    }

    /**
     * Handles one attempt for one (resourceIndex, retryCount) pair. The next attempt is started
     * from this attempt's failure callback, so attempts on the chain run one after another.
     */
    private fun downloadFallbackSongAudio(
        context: Context,
        songId: String,
        reason: String,
        audioResources: List<PlayerSongAudioResource>,
        resourceIndex: Int,
        retryCount: Int,
        requestToken: Int,
        sceneId: String,
        isCurrentRequest: () -> Boolean,
        onDownloaded: (String) -> Unit
    ) {
        // An index past the end of the list ends the chain with no callback.
        val audioResource = audioResources.getOrNull(resourceIndex)
        if (audioResource == null) {
            logMessage(
                TAG,
                "downloadFallbackSongAudio() no more audio resource, reason=$reason, songId=$songId, sceneId=$sceneId, token=$requestToken"
            )
            return
        }
        // The target path depends only on songId among these checks, so an empty songId makes
        // every resource skip this way until the index passes the end.
        val targetPath = getAudioSavePath(context, songId, audioResource.audioUrl, audioResource.fileType)
        if (targetPath.isEmpty()) {
            logMessage(
                TAG,
                "downloadFallbackSongAudio() targetPath is empty, try next resource, reason=$reason, songId=$songId, sceneId=$sceneId, resourceIndex=$resourceIndex"
            )
            downloadFallbackSongAudio(
                context = context,
                songId = songId,
                reason = reason,
                audioResources = audioResources,
                resourceIndex = resourceIndex + 1,
                retryCount = 0,
                requestToken = requestToken,
                sceneId = sceneId,
                isCurrentRequest = isCurrentRequest,
                onDownloaded = onDownloaded
            )
            return
        }
        // Any finished audio file already cached for the song is returned at once without a
        // network request. This path does not consult isCurrentRequest.
        val existingPath = getAudioFilePath(context, songId)
        if (existingPath.isNotEmpty()) {
            logMessage(
                TAG,
                "downloadFallbackSongAudio() local audio already exists before download, reason=$reason, songId=$songId, sceneId=$sceneId, playPath=$existingPath, token=$requestToken"
            )
            onDownloaded(existingPath)
            return
        }

        File(targetPath).parentFile?.mkdirs()
        val tempPath = buildFallbackDownloadTempPath(
            targetPath = targetPath,
            requestToken = requestToken,
            resourceIndex = resourceIndex,
            retryCount = retryCount
        )
        // Clears any leftover file at the same temp path so the download starts from nothing.
        deleteFallbackDownloadFile(tempPath, reason, songId, sceneId, requestToken, "before_download")
        logMessage(
            TAG,
            "downloadFallbackSongAudio() start, reason=$reason, songId=$songId, sceneId=$sceneId, targetPath=$targetPath, tempPath=$tempPath, fileType=${audioResource.fileType}, resourceIndex=$resourceIndex, retryCount=$retryCount, token=$requestToken"
        )
        PreDownloadFileRequest()
            .setUrl(audioResource.audioUrl)
            .setFilePath(tempPath)
            .setListener(object : FileRequestListener<File> {
                // Left empty; completion is handled in onResponse.
                override fun onAsyncResponse(response: File) {
                }

                // A stale failure only deletes the temp file. A current one deletes it, then
                // retries the same URL while retryCount < 1, or else moves to the next resource
                // with the retry count reset, or else gives up. With two resources the attempts
                // run (0,0), (0,1), (1,0), (1,1), so at most four downloads happen.
                override fun onFailure(e: HttpError) {
                    if (!isCurrentRequest()) {
                        deleteFallbackDownloadFile(tempPath, reason, songId, sceneId, requestToken, "stale_failure")
                        logMessage(
                            TAG,
                            "downloadFallbackSongAudio() ignore stale download failure, reason=$reason, songId=$songId, sceneId=$sceneId, token=$requestToken"
                        )
                        return
                    }
                    deleteFallbackDownloadFile(tempPath, reason, songId, sceneId, requestToken, "failure")
                    if (retryCount < FALLBACK_DOWNLOAD_RETRY_COUNT_PER_URL) {
                        logMessage(
                            TAG,
                            "downloadFallbackSongAudio() failed, retry same resource, reason=$reason, songId=$songId, sceneId=$sceneId, targetPath=$targetPath, tempPath=$tempPath, resourceIndex=$resourceIndex, retryCount=$retryCount, error=$e"
                        )
                        downloadFallbackSongAudio(
                            context = context,
                            songId = songId,
                            reason = reason,
                            audioResources = audioResources,
                            resourceIndex = resourceIndex,
                            retryCount = retryCount + 1,
                            requestToken = requestToken,
                            sceneId = sceneId,
                            isCurrentRequest = isCurrentRequest,
                            onDownloaded = onDownloaded
                        )
                    } else if (resourceIndex + 1 < audioResources.size) {
                        logMessage(
                            TAG,
                            "downloadFallbackSongAudio() failed, try next resource, reason=$reason, songId=$songId, sceneId=$sceneId, targetPath=$targetPath, tempPath=$tempPath, resourceIndex=$resourceIndex, retryCount=$retryCount, error=$e"
                        )
                        downloadFallbackSongAudio(
                            context = context,
                            songId = songId,
                            reason = reason,
                            audioResources = audioResources,
                            resourceIndex = resourceIndex + 1,
                            retryCount = 0,
                            requestToken = requestToken,
                            sceneId = sceneId,
                            isCurrentRequest = isCurrentRequest,
                            onDownloaded = onDownloaded
                        )
                    } else {
                        logMessage(
                            TAG,
                            "downloadFallbackSongAudio() failed, no more resource, reason=$reason, songId=$songId, sceneId=$sceneId, targetPath=$targetPath, tempPath=$tempPath, resourceIndex=$resourceIndex, retryCount=$retryCount, error=$e"
                        )
                    }
                }

                // A stale response deletes the temp file and skips the callback. When
                // resolveDownloadedAudioPath returns "", the miss is logged and no further
                // resource or retry is tried.
                override fun onResponse(response: File) {
                    if (!isCurrentRequest()) {
                        deleteFallbackDownloadFile(tempPath, reason, songId, sceneId, requestToken, "stale_response")
                        logMessage(
                            TAG,
                            "downloadFallbackSongAudio() ignore stale download response, reason=$reason, songId=$songId, sceneId=$sceneId, token=$requestToken"
                        )
                        return
                    }
                    val playPath = resolveDownloadedAudioPath(
                        context = context,
                        songId = songId,
                        response = response,
                        tempPath = tempPath,
                        targetPath = targetPath,
                        reason = reason,
                        sceneId = sceneId,
                        requestToken = requestToken
                    )
                    if (playPath.isEmpty()) {
                        logMessage(
                            TAG,
                            "downloadFallbackSongAudio() download completed but file missing, reason=$reason, songId=$songId, sceneId=$sceneId, targetPath=$targetPath, tempPath=$tempPath"
                        )
                        return
                    }
                    logMessage(
                        TAG,
                        "downloadFallbackSongAudio() success, reason=$reason, songId=$songId, sceneId=$sceneId, playPath=$playPath"
                    )
                    onDownloaded(playPath)
                }
            })
            .start()
    }

    // Moves the downloaded file to targetPath; returns the playable path, or "" when nothing usable was downloaded
    private fun resolveDownloadedAudioPath(
        context: Context,
        songId: String,
        response: File,
        tempPath: String,
        targetPath: String,
        reason: String,
        sceneId: String,
        requestToken: Int
    ): String {
        // Uses the file the listener reports when it exists on disk, and otherwise falls back to
        // the temp path.
        val responsePath = response.absolutePath.takeIf { it.isNotEmpty() }
        val downloadedFile = responsePath?.let(::File)?.takeIf { it.exists() } ?: File(tempPath).takeIf { it.exists() }
        // A finished file found for the song takes priority. The downloaded copy is deleted unless
        // it is that same file.
        val existingPath = getAudioFilePath(context, songId)
        if (existingPath.isNotEmpty()) {
            if (downloadedFile != null && downloadedFile.absolutePath != existingPath) {
                deleteFallbackDownloadFile(downloadedFile.absolutePath, reason, songId, sceneId, requestToken, "target_already_exists")
            }
            return existingPath
        }
        // A missing or zero-length download counts as nothing usable.
        if (downloadedFile == null || downloadedFile.length() <= 0L) {
            return ""
        }
        val target = File(targetPath)
        target.parentFile?.mkdirs()
        // A file already at targetPath is kept, and the fresh download is discarded.
        if (target.exists()) {
            deleteFallbackDownloadFile(downloadedFile.absolutePath, reason, songId, sceneId, requestToken, "target_file_exists")
            return target.absolutePath
        }
        // renameTo reports failure by returning false, for example across file systems; copying is
        // the fallback.
        if (downloadedFile.renameTo(target)) {
            return target.absolutePath
        }
        // With overwrite = false, copyTo throws when the target already exists. The error branch
        // then keeps an existing target and treats it as success.
        return runCatching {
            downloadedFile.copyTo(target, overwrite = false)
            deleteFallbackDownloadFile(downloadedFile.absolutePath, reason, songId, sceneId, requestToken, "copy_success")
            target.absolutePath
        }.getOrElse { e ->
            if (target.exists()) {
                deleteFallbackDownloadFile(downloadedFile.absolutePath, reason, songId, sceneId, requestToken, "copy_failed_but_target_exists")
                target.absolutePath
            } else {
                deleteFallbackDownloadFile(downloadedFile.absolutePath, reason, songId, sceneId, requestToken, "copy_failed")
                logMessage(
                    TAG,
                    "resolveDownloadedAudioPath() move temp file failed, reason=$reason, songId=$songId, sceneId=$sceneId, tempPath=${downloadedFile.absolutePath}, targetPath=$targetPath, token=$requestToken, error=$e"
                )
                ""
            }
        }
    }

    /**
     * Matches when the file name before its first dot equals songId exactly. For id "42", "42.mp3"
     * matches, "420.mp3" does not, and "42.mp3.download.7.0.0" is skipped. The first match in
     * listFiles order wins, and that order is not specified.
     */
    private fun findFileInDir(dirPath: String, songId: String): File? {
        val dir = File(dirPath)
        if (!dir.exists() || !dir.isDirectory) {
            return null
        }
        dir.listFiles()?.forEach { file ->
            // In-progress download temp files are not finished files and are skipped.
            if (file.isFile && !file.name.contains(".download.")) {
                val name = file.name.substringBefore(".")
                if (name == songId) {
                    return file
                }
            }
        }
        return null
    }

    /**
     * The root comes from GlobalFunctionsLite; the directory is created only when createIfMissing
     * is true.
     */
    private fun getMusicDownloadsDir(context: Context, createIfMissing: Boolean = true): File {
        val cacheRoot = GlobalFunctionsLite.getRootDirPath(context.applicationContext)
        return File(cacheRoot, MUSIC_DOWNLOADS).apply {
            if (createIfMissing && !exists()) {
                mkdirs()
            }
        }
    }

    /**
     * Always returns the path with a trailing separator, so callers can append "songId.extension"
     * directly.
     */
    private fun getAudioDir(context: Context, createIfMissing: Boolean = true): String {
        return File(getMusicDownloadsDir(context, createIfMissing), AUDIO).apply {
            if (createIfMissing && !exists()) {
                mkdirs()
            }
        }.absolutePath.let { path ->
            if (path.endsWith(File.separator)) path else "$path${File.separator}"
        }
    }

    /**
     * A null or empty subDir yields the music_downloads directory itself, again with a trailing
     * separator.
     */
    private fun getLyricDir(context: Context, subDir: String? = null, createIfMissing: Boolean = true): String {
        val baseDir = getMusicDownloadsDir(context, createIfMissing)
        val targetDir = if (subDir.isNullOrEmpty()) baseDir else File(baseDir, subDir)
        if (createIfMissing && !targetDir.exists()) {
            targetDir.mkdirs()
        }
        val path = targetDir.absolutePath
        return if (path.endsWith(File.separator)) path else "$path${File.separator}"
    }

    /**
     * Drops the query and fragment, then takes the text after the last "/" and then after the last
     * ".". One to five letters or digits are accepted and lowercased, so ".../42.FLAC?t=1" gives
     * "flac". Otherwise fileType decides: ".../stream" with "audio/MP3" gives "mp3", and anything
     * without mkv or mp3 gives "mkv".
     */
    private fun resolveAudioExtension(url: String, fileType: String?): String {
        val trimmedUrl = url.substringBefore("?").substringBefore("#")
        val suffix = trimmedUrl.substringAfterLast("/", "").substringAfterLast(".", "")
        if (suffix.length in 1..5 && suffix.all { it.isLetterOrDigit() }) {
            return suffix.lowercase()
        }

        val normalizedType = fileType.orEmpty().lowercase()
        return when {
            normalizedType.contains("mkv") -> "mkv"
            normalizedType.contains("mp3") -> "mp3"
            else -> "mkv"
        }
    }
}
