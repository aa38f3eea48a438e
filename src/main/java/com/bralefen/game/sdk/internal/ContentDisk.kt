package com.bralefen.game.sdk.internal

import com.bralefen.game.sdk.SdkError

import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.StandardCopyOption
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.locks.ReentrantLock

/**
 * The SDK's file work under one content root: an exclusive section shared by every process of the
 * app (a lock file under the root), atomic writes, size-limited metadata reads and leases on lock
 * files. Temporary files start with ".tmp-", the prefix the stores clean up.
 */
internal class ContentDisk(val root: File) {

    private val rootLock: ReentrantLock = lockFor(root)

    /**
     * Runs [block] while this process holds the root's lock and the lock file; nested calls of the
     * same thread run directly. A cancelled token stops before and after the wait.
     */
    fun <T> runExclusive(token: OperationToken? = null, block: () -> T): T {
        token?.throwIfCancelled()
        rootLock.lock()
        try {
            if (rootLock.holdCount > 1) return block()
            val fileLock = runGuarded {
                ensureDirectory(root)
                val channel = RandomAccessFile(File(root, LOCK_FILE), "rw").channel
                try {
                    channel.lock()
                } catch (error: IOException) {
                    channel.close()
                    throw error
                }
            }
            try {
                token?.throwIfCancelled()
                return block()
            } finally {
                runGuarded { fileLock.channel().use { fileLock.release() } }
            }
        } finally {
            rootLock.unlock()
        }
    }

    /** Reads a regular file of at most [maximumBytes]; a larger file is a storage error. */
    fun readMetadata(file: File, maximumBytes: Long): ByteArray = runGuarded {
        if (!Files.isRegularFile(file.toPath(), LinkOption.NOFOLLOW_LINKS)) {
            throw IOException("Metadata file is missing: ${file.name}")
        }
        if (file.length() > maximumBytes) throw storageError("Metadata file is too large: ${file.name}")
        val bytes = file.readBytes()
        if (bytes.size > maximumBytes) throw storageError("Metadata file is too large: ${file.name}")
        bytes
    }

    /** The entries of a directory, in name order. */
    fun listEntries(directory: File): List<File> = runGuarded {
        val entries = directory.listFiles() ?: throw IOException("Cannot list ${directory.name}")
        entries.sortedBy { it.name }
    }

    /**
     * Writes [bytes] to a temporary file beside [file], syncs it and renames it over [file], so a
     * reader sees the old content or the new one, never a part.
     */
    fun writeAtomically(file: File, bytes: ByteArray, token: OperationToken? = null): Unit = runGuarded {
        token?.throwIfCancelled()
        val parent = file.parentFile ?: throw IOException("No parent for ${file.name}")
        ensureDirectory(parent)
        val temporary = File(parent, "$TEMPORARY_PREFIX${UUID.randomUUID()}")
        try {
            FileOutputStream(temporary).use { output ->
                output.write(bytes)
                output.fd.sync()
            }
            token?.throwIfCancelled()
            Files.move(
                temporary.toPath(),
                file.toPath(),
                StandardCopyOption.ATOMIC_MOVE,
                StandardCopyOption.REPLACE_EXISTING
            )
            Unit
        } finally {
            if (temporary.exists()) temporary.delete()
        }
    }

    /** Creates the directory when it is missing; anything else at that path is a storage error. */
    fun ensureDirectory(directory: File) {
        runGuarded {
            val path = directory.toPath()
            if (Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) return@runGuarded
            if (Files.exists(path, LinkOption.NOFOLLOW_LINKS)) throw IOException("Not a directory: ${directory.name}")
            Files.createDirectories(path)
        }
    }

    /** Deletes a file or a whole directory; links are removed, never followed. */
    fun deleteTree(entry: File) {
        runGuarded {
            val path = entry.toPath()
            if (!Files.exists(path, LinkOption.NOFOLLOW_LINKS)) return@runGuarded
            if (Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
                (entry.listFiles() ?: throw IOException("Cannot list ${entry.name}")).forEach { deleteTree(it) }
            }
            Files.delete(path)
        }
    }

    /** Bytes held by a file or by every file under a directory; links count nothing. */
    fun sizeOf(entry: File): Long = runGuarded {
        val path = entry.toPath()
        when {
            Files.isSymbolicLink(path) -> 0L
            Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS) ->
                (entry.listFiles() ?: throw IOException("Cannot list ${entry.name}")).sumOf { sizeOf(it) }
            Files.exists(path, LinkOption.NOFOLLOW_LINKS) -> entry.length()
            else -> 0L
        }
    }

    /** Renames [source] to [target] in one step; [target] must not exist yet. */
    fun moveEntry(source: File, target: File, token: OperationToken? = null) {
        runGuarded {
            token?.throwIfCancelled()
            if (Files.exists(target.toPath(), LinkOption.NOFOLLOW_LINKS)) throw IOException("Target exists: ${target.name}")
            Files.move(source.toPath(), target.toPath(), StandardCopyOption.ATOMIC_MOVE)
        }
    }

    /**
     * A lease on a lock file, shared or exclusive, or null while another holder's lease excludes
     * it. Leases of this process are counted here, since one process cannot lock a file twice.
     */
    fun tryLease(lockFile: File, shared: Boolean = false): Lease? = runGuarded {
        lockFile.parentFile?.let { ensureDirectory(it) }
        val key = lockFile.canonicalPath
        synchronized(heldLeases) {
            val held = heldLeases[key]
            if (held != null) {
                // Shared leases of this process join the one file lock; an exclusive one waits.
                if (!shared || !held.shared) return@runGuarded null
                held.count++
                return@runGuarded Lease(key)
            }
            val channel = RandomAccessFile(lockFile, "rw").channel
            val lock: FileLock? = try {
                channel.tryLock(0L, Long.MAX_VALUE, shared)
            } catch (error: OverlappingFileLockException) {
                null
            } catch (error: IOException) {
                channel.close()
                throw error
            }
            if (lock == null) {
                channel.close()
                return@runGuarded null
            }
            heldLeases[key] = HeldLock(channel, lock, shared)
            Lease(key)
        }
    }

    /** One holder's part of a lock file's lock; the lock goes when the last holder closes. */
    class Lease internal constructor(private val key: String) : Closeable {
        private var closed = false

        override fun close() {
            synchronized(heldLeases) {
                if (closed) return
                closed = true
                val held = heldLeases[key] ?: return
                held.count--
                if (held.count == 0) {
                    heldLeases.remove(key)
                    try {
                        held.lock.release()
                    } finally {
                        held.channel.close()
                    }
                }
            }
        }
    }

    private class HeldLock(val channel: FileChannel, val lock: FileLock, val shared: Boolean) {
        var count = 1
    }

    companion object {
        private const val LOCK_FILE = ".lock"
        private const val TEMPORARY_PREFIX = ".tmp-"
        private val rootLocks = HashMap<String, ReentrantLock>()
        private val heldLeases = HashMap<String, HeldLock>()

        private fun lockFor(root: File): ReentrantLock = synchronized(rootLocks) {
            rootLocks.getOrPut(root.absoluteFile.normalize().path) { ReentrantLock() }
        }

        /** Lowercase hex SHA-256 of [bytes]. */
        @JvmStatic
        fun sha256Hex(bytes: ByteArray): String =
            MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

        /** A storage failure; a retry may succeed once space or the holder frees up. */
        @JvmStatic
        fun storageError(message: String, cause: Throwable? = null): SdkError =
            SdkError(SdkError.Code.STORAGE, message, true, cause)

        /** Runs [block], turning a failed file operation into a storage error. */
        @JvmStatic
        fun <T> runGuarded(block: () -> T): T {
            return try {
                block()
            } catch (error: IOException) {
                throw storageError(error.message ?: "Content storage failed", error)
            } catch (error: SecurityException) {
                throw storageError(error.message ?: "Content storage failed", error)
            }
        }
    }
}
