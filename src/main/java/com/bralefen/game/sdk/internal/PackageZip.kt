/*
 * Validates a ZIP package read from a RandomAccessFile and streams out the decoded contents of its
 * entries. entries() reads the end record, then the central directory, then each local header. It
 * rejects anything outside a narrow layout and fills in each Entry's dataOffset. sha256Of relies
 * on that offset, so entries() must run first. Both methods move the one file pointer, so calls on
 * one instance must not overlap, and cancellation is polled throughout.
 */
package com.bralefen.game.sdk.internal

import com.bralefen.game.sdk.CancellationSignal
import com.bralefen.game.sdk.SdkError
import java.io.EOFException
import java.io.RandomAccessFile
import java.nio.charset.CharacterCodingException
import java.security.MessageDigest
import java.util.zip.CRC32
import java.util.zip.DataFormatException
import java.util.zip.Inflater
import kotlin.math.max
import kotlin.math.min

/**
 * Caps the archive length, each entry's compressed size and the sum of all declared uncompressed
 * sizes.
 */
private const val MAX_ZIP_SIZE = 64L * 1024 * 1024
/**
 * Cap on one entry's declared and actually decoded uncompressed size.
 */
private const val MAX_ENTRY_SIZE = 16L * 1024 * 1024

/**
 * All reads go through file, whose position each method sets with seek before reading.
 */
internal class PackageZip(
    private val file: RandomAccessFile,
    private val cancellation: CancellationSignal?,
) {
    /**
     * One central-directory record; dataOffset starts at 0 and is set by entries() once the local
     * header has been checked.
     */
    data class Entry(
        val name: String,
        val path: String,
        val directory: Boolean,
        val flags: Int,
        val method: Int,
        val version: Int,
        val crc: Long,
        val compressed: Long,
        val size: Long,
        val localOffset: Long,
        var dataOffset: Long = 0L,
    )

    fun entries(): List<Entry> {
        try {
            checkCancelled()
            val fileLength = file.length()
            check(fileLength >= 22 && fileLength <= MAX_ZIP_SIZE, "Invalid ZIP length")
            // The end record is 22 bytes plus a comment of at most 65,535 bytes, so only that tail
            // is read: a 1,048,576-byte file gives start 983,019 and a 65,557-byte tail.
            val start = max(0L, fileLength - (65_535 + 22))
            file.seek(start)
            val tail = ByteArray((fileLength - start).toInt())
            file.readFully(tail)
            // Scan backwards for the end-of-central-directory record whose comment ends the file.
            var eocd = -1
            // Starts at the last index where a whole 22-byte record fits, so the record nearest
            // the file end wins.
            for (index in tail.size - 22 downTo 0) {
                // The comment length at offset 20 must make the record end exactly at the last
                // byte, so a signature inside other data cannot match.
                if (tail.u32(index) == 0x06054b50L &&
                    index + 22 + tail.u16(index + 20) == tail.size
                ) {
                    eocd = index
                    break
                }
            }
            if (eocd < 0) fail("ZIP end directory is missing")
            val disk = tail.u16(eocd + 4)
            val diskWithDirectory = tail.u16(eocd + 6)
            // Offsets 4 and 6 are this disk's number and the directory's disk, and both must be
            // zero.
            check(disk == 0 && diskWithDirectory == 0, "Split ZIP is forbidden")
            val entryCount = tail.u16(eocd + 10)
            val thisDiskEntries = tail.u16(eocd + 8)
            // The total at offset 10 must equal the count for this disk at offset 8 and lie in
            // 1..1024, which also makes sorted.first() below safe.
            check(
                entryCount in 1..1_024 && entryCount == thisDiskEntries,
                "Invalid ZIP entry count",
            )
            val cdSize = tail.u32(eocd + 12)
            val cdOffset = tail.u32(eocd + 16)
            // The directory must sit directly before the end record: with start 0 and eocd 500, a
            // directory at 400 must be exactly 100 bytes long.
            check(
                cdOffset > 0 && cdOffset + cdSize == start + eocd,
                "Invalid ZIP directory bounds",
            )
            file.seek(cdOffset)
            val entries = ArrayList<Entry>()
            val pathKinds = HashMap<String, Boolean>()
            var expandedBytes = 0L
            repeat(entryCount) {
                checkCancelled()
                val headerStart = file.filePointer
                // Each fixed 46-byte header must lie wholly inside the declared directory.
                check(headerStart + 46 <= cdOffset + cdSize, "Truncated ZIP directory")
                val header = read(46)
                check(header.u32(0) == 0x02014b50L, "Invalid ZIP directory record")
                val flags = header.u16(8)
                val method = header.u16(10)
                val version = header.u16(6)
                check(method == 0 || method == 8, "Unsupported ZIP compression")
                check(
                    version in 10..20 && (method == 0 || version == 20),
                    "Unsupported ZIP version",
                )
                val utf8 = flags and 0x0800 != 0
                // Data descriptor and UTF-8 names, plus the compression option bits for deflate.
                val supportedFlags = 0x0008 or 0x0800 or
                    if (method == 8) 0x0006 else 0
                // Any bit outside the allowed set, including bit 0, fails the entry.
                check(flags and supportedFlags.inv() == 0, "Encrypted or unsupported ZIP flags")
                val compressed = header.u32(20)
                val size = header.u32(24)
                check(
                    size <= MAX_ENTRY_SIZE && compressed <= MAX_ZIP_SIZE,
                    "ZIP file exceeds size limit",
                )
                // Stored data is copied as-is, so its two sizes must agree.
                if (method == 0) check(compressed == size, "Stored ZIP size mismatch")
                // expandedBytes sums the declared sizes of earlier entries, so the whole archive's
                // declared output stays within 64 MiB.
                check(expandedBytes + size <= MAX_ZIP_SIZE, "Expanded ZIP exceeds size limit")
                // Offset 34 is the disk on which the entry starts.
                check(header.u16(34) == 0, "Split ZIP entry is forbidden")
                val fileNameLength = header.u16(28)
                val extraLength = header.u16(30)
                val commentLength = header.u16(32)
                check(
                    fileNameLength > 0 &&
                        file.filePointer + fileNameLength + extraLength + commentLength <=
                        cdOffset + cdSize,
                    "Invalid ZIP variable fields",
                )
                val nameBytes = read(fileNameLength)
                check(
                    utf8 || nameBytes.all { it.toInt() >= 0 },
                    "Ambiguous ZIP filename encoding",
                )
                val name = ContentJson.decodeUtf8(nameBytes)
                val isDir = name.endsWith("/")
                val safePath = PackagePaths.sanitizeEntryPath(name, isDir)
                val key = PackagePaths.canonicalize(safePath)
                // HashMap.put returns the earlier value, so two names with the same canonical key
                // fail even if one is a file and one a directory.
                check(pathKinds.put(key, isDir) == null, "Duplicate ZIP path")
                val externalAttributes = header.u32(38)
                // The high 16 bits hold a Unix mode; type bits of 0 mean no mode, and otherwise
                // only directory 0x4000 or regular file 0x8000 types pass.
                val unixMode = (externalAttributes ushr 16).toInt()
                val fileType = unixMode and 0xf000
                check(
                    fileType == 0 || fileType == if (isDir) 0x4000 else 0x8000,
                    "ZIP links and special files are forbidden",
                )
                // The 0x10 directory bit is allowed only on names ending in a slash.
                check(
                    externalAttributes and 0x10L == 0L || isDir,
                    "Inconsistent ZIP directory attribute",
                )
                // A directory needs a zero size and a zero CRC at offset 16.
                check(
                    !isDir || (size == 0L && header.u32(16) == 0L),
                    "ZIP directory contains data",
                )
                validateExtraFields(read(extraLength))
                file.seek(file.filePointer + commentLength)
                entries.add(
                    Entry(
                        name, safePath, isDir, flags, method, version, header.u32(16),
                        compressed, size, header.u32(42),
                    )
                )
                expandedBytes += size
            }
            check(file.filePointer == cdOffset + cdSize, "Unexpected ZIP directory data")
            // Every ancestor of every path must not be recorded as a file: for "a/b/c" it checks
            // "a/b" and then "a", and missing ancestors pass.
            pathKinds.keys.forEach { canonical ->
                var parent = canonical.substringBeforeLast('/', "")
                while (parent.isNotEmpty()) {
                    check(pathKinds[parent] != false, "ZIP file shadows a directory")
                    parent = parent.substringBeforeLast('/', "")
                }
            }
            // Entries sorted by offset must tile the file from 0 to cdOffset, with no bytes before
            // the first entry.
            val sorted = entries.sortedBy { it.localOffset }
            check(sorted.first().localOffset == 0L, "Self-extracting ZIP is forbidden")
            sorted.indices.forEach { index ->
                checkCancelled()
                val entry = sorted[index]
                // Each entry's region runs to the next local header, or to the directory for the
                // last one; two entries at the same offset fail the 30-byte check.
                val end = sorted.getOrNull(index + 1)?.localOffset ?: cdOffset
                check(
                    entry.localOffset + 30 <= end && end <= cdOffset,
                    "Overlapping ZIP entries",
                )
                file.seek(entry.localOffset)
                val local = read(30)
                // The local header's version, flags and method at offsets 4, 6 and 8 must match
                // the directory copy.
                check(
                    local.u32(0) == 0x04034b50L &&
                        local.u16(4) == entry.version &&
                        local.u16(6) == entry.flags &&
                        local.u16(8) == entry.method,
                    "ZIP local header differs from directory",
                )
                val localNameLength = local.u16(26)
                val localExtraLength = local.u16(28)
                check(
                    file.filePointer + localNameLength + localExtraLength <= end,
                    "Truncated ZIP local fields",
                )
                val localName = read(localNameLength)
                check(
                    localName.contentEquals(entry.name.toByteArray(Charsets.UTF_8)),
                    "ZIP local filename differs from directory",
                )
                validateExtraFields(read(localExtraLength))
                // Changes the shared Entry object, so the list returned in directory order sees
                // the offset too.
                entry.dataOffset = file.filePointer
                val dataEnd = entry.dataOffset + entry.compressed
                check(dataEnd <= end, "ZIP compressed data overlaps another record")
                val usesDataDescriptor = entry.flags and 0x0008 != 0
                val directoryValues = longArrayOf(entry.crc, entry.compressed, entry.size)
                // Local CRC, compressed and uncompressed sizes at offsets 14, 18 and 22; with a
                // data descriptor each may instead be zero.
                val localValues = longArrayOf(local.u32(14), local.u32(18), local.u32(22))
                check(
                    localValues.indices.all {
                        localValues[it] == directoryValues[it] ||
                            usesDataDescriptor && localValues[it] == 0L
                    },
                    "ZIP local sizes or CRC differ from directory",
                )
                if (usesDataDescriptor) {
                    // The gap after the data must be exactly the descriptor: 12 bytes of CRC and
                    // both sizes, or 16 with the signature.
                    val descriptorSize = end - dataEnd
                    check(
                        descriptorSize == 12L || descriptorSize == 16L,
                        "Invalid ZIP data descriptor size",
                    )
                    file.seek(dataEnd)
                    val descriptor = read(descriptorSize.toInt())
                    // A 16-byte descriptor starts with its optional signature.
                    val offset = if (descriptorSize == 16L) {
                        check(descriptor.u32(0) == 0x08074b50L, "Invalid ZIP data descriptor")
                        4
                    } else {
                        0
                    }
                    check(
                        directoryValues.indices.all {
                            descriptor.u32(offset + it * 4) == directoryValues[it]
                        },
                        "ZIP data descriptor differs from directory",
                    )
                } else {
                    // Without a descriptor the data must end exactly at the next record.
                    check(dataEnd == end, "Unclaimed ZIP data")
                }
            }
            // Returned in central-directory order, not offset order.
            return entries
        } catch (error: EOFException) {
            throw SdkError(SdkError.Code.PACKAGE_FORMAT, "Truncated ZIP", false, error)
        } catch (error: DataFormatException) {
            throw SdkError(SdkError.Code.PACKAGE_FORMAT, "Invalid deflate data", false, error)
        } catch (error: CharacterCodingException) {
            throw SdkError(SdkError.Code.PACKAGE_FORMAT, "Invalid UTF-8 ZIP name", false, error)
        }
    }

    /**
     * Decodes the entry starting at dataOffset and passes each chunk to sink. It checks size, CRC
     * and the leading bytes, and returns the SHA-256 as lowercase hex.
     */
    fun sha256Of(entry: Entry, sink: (ByteArray, Int) -> Unit): String {
        try {
            checkCancelled()
            file.seek(entry.dataOffset)
            val digest = MessageDigest.getInstance("SHA-256")
            val crc = CRC32()
            // Keeps up to the first 8 decoded bytes for the executable check after decoding.
            val prefix = ByteArray(8)
            var prefixSize = 0
            var written = 0L
            val input = ByteArray(32 * 1024)

            // Hands decoded bytes to the sink while tracking size, CRC, digest and the leading bytes.
            fun deliver(bytes: ByteArray, size: Int) {
                checkCancelled()
                written += size
                // Fails before the sink sees the chunk that pushes output past the declared size.
                check(
                    written <= entry.size && written <= MAX_ENTRY_SIZE,
                    "ZIP entry expands beyond declared limit",
                )
                // Fills the prefix across chunks: a 3-byte chunk copies 3, a following 32 KiB
                // chunk copies 5, and later chunks copy 0.
                val copied = min(prefix.size - prefixSize, size)
                bytes.copyInto(prefix, prefixSize, 0, copied)
                prefixSize += copied
                crc.update(bytes, 0, size)
                digest.update(bytes, 0, size)
                // The bytes buffer is reused for the next chunk, so a sink that keeps data must
                // copy it.
                sink(bytes, size)
                checkCancelled()
            }

            var remaining = entry.compressed
            if (entry.method == 0) {
                while (remaining > 0) {
                    checkCancelled()
                    val count = min(input.size.toLong(), remaining).toInt()
                    file.readFully(input, 0, count)
                    deliver(input, count)
                    remaining -= count
                }
            } else {
                // Raw deflate without the zlib wrapper, which is how ZIP stores method 8; end() in
                // the finally block frees its native memory on every path.
                val inflater = Inflater(true)
                val output = ByteArray(32 * 1024)
                try {
                    while (!inflater.finished()) {
                        checkCancelled()
                        if (inflater.needsInput()) {
                            check(remaining > 0, "Truncated deflate stream")
                            val count = min(input.size.toLong(), remaining).toInt()
                            file.readFully(input, 0, count)
                            remaining -= count
                            inflater.setInput(input, 0, count)
                        }
                        val produced = inflater.inflate(output)
                        if (produced > 0) {
                            deliver(output, produced)
                        } else {
                            // Zero output is allowed only if the stream ended or more input is
                            // needed; otherwise the loop would spin without progress.
                            check(
                                inflater.finished() ||
                                    inflater.needsInput() && !inflater.needsDictionary(),
                                "Invalid deflate stream",
                            )
                        }
                    }
                    // Every compressed byte must be read and also consumed, since bytesRead stays
                    // below compressed when the stream ends early.
                    check(remaining == 0L, "Trailing deflate data")
                    check(inflater.bytesRead == entry.compressed, "Trailing deflate data")
                } finally {
                    inflater.end()
                }
            }
            check(written == entry.size, "ZIP entry size mismatch")
            // A CRC mismatch is reported as an integrity error rather than a format error.
            if (crc.value != entry.crc) {
                throw SdkError(SdkError.Code.PACKAGE_INTEGRITY, "ZIP entry CRC mismatch")
            }
            check(
                !looksLikeNativeExecutable(prefix, prefixSize),
                "Package contains native executable content",
            )
            checkCancelled()
            // Masking with 0xff turns a byte of -1 into 255 and so "ff".
            return digest.digest().joinToString("") { "%02x".format(it.toInt() and 0xff) }
        } catch (error: EOFException) {
            throw SdkError(SdkError.Code.PACKAGE_FORMAT, "Truncated ZIP", false, error)
        } catch (error: DataFormatException) {
            throw SdkError(SdkError.Code.PACKAGE_FORMAT, "Invalid deflate data", false, error)
        } catch (error: CharacterCodingException) {
            throw SdkError(SdkError.Code.PACKAGE_FORMAT, "Invalid UTF-8 ZIP name", false, error)
        }
    }

    private fun validateExtraFields(bytes: ByteArray) {
        var offset = 0
        // Walks records of a 2-byte id, a 2-byte length and a payload: a 9-byte field with length
        // 5 ends exactly at offset 9.
        while (offset < bytes.size) {
            check(offset + 4 <= bytes.size, "Truncated ZIP extra field")
            val id = bytes.u16(offset)
            val length = bytes.u16(offset + 2)
            // Ids 0x0001 and 0x9901 are rejected wherever they appear.
            check(id != 0x0001 && id != 0x9901, "ZIP64 and encrypted ZIP are forbidden")
            offset += 4 + length
            check(offset <= bytes.size, "Truncated ZIP extra field")
        }
    }

    private fun looksLikeNativeExecutable(
        prefix: ByteArray,
        length: Int,
    ): Boolean {
        // Output shorter than 4 bytes is never flagged.
        if (length < 4) return false
        // Leading magic numbers of executable and bytecode formats, read little-endian.
        val magic = prefix.u32(0)
        return magic in setOf(
            0x464c457fL,
            0x0a786564L,
            0x78656463L,
            0x6d736100L,
            0xfeedfaceL,
            0xcefaedfeL,
            0xfeedfacfL,
            0xcffaedfeL,
            0xcafebabeL,
            0xbebafecaL,
            0xcafebabfL,
            0xbfbafecaL,
        )
    }

    /**
     * readFully throws EOFException at end of file, which both public methods report as a
     * truncated ZIP.
     */
    private fun read(length: Int): ByteArray =
        ByteArray(length).also { file.readFully(it) }

    /**
     * Returns Nothing, so the compiler knows code after a call is unreachable.
     */
    private fun fail(message: String): Nothing =
        throw SdkError(SdkError.Code.PACKAGE_FORMAT, message)

    /**
     * Every validation failure in this class goes through PackagePaths.require with its message.
     */
    private fun check(condition: Boolean, message: String) =
        PackagePaths.require(condition, message)

    private fun checkCancelled() {
        ContentHttp.checkCancelled(cancellation)
    }
}
