/*
 * Builds and parses byte payloads laid out as a fixed 16-byte header, one type byte and then
 * custom data. Type 0x01 carries the data raw, and 0x02 carries it gzip-compressed.
 * buildSeiPayload writes this layout, and extractCustomData reads it back from an array that still
 * starts with the header. decodeSeiPayload reads a buffer that begins at the type byte. The
 * readers return null when gzip fails or the type byte is neither value.
 */
package com.bralefen.rtc.manager

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

object SeiUtils {
    /**
     * Written verbatim at the start of each built payload; its size puts the type byte at index 16
     * for extractCustomData.
     */
    private val seiHeader = byteArrayOf(
        0xFA.toByte(), 0x32, 0x54, 0x3B, 0x35, 0x66, 0x47, 0xB1.toByte(),
        0xB8.toByte(), 0x02, 0x27, 0xD2.toByte(), 0x8F.toByte(), 0x5B, 0x8C.toByte(), 0xA1.toByte()
    )

    fun gzipCompress(data: ByteArray): ByteArray? {
        // 验证输入数据
        if (data.isEmpty()) return data
        // Empty input is returned as is rather than as a gzip stream, so a type 0x02 payload with
        // empty data is 17 bytes, and extractCustomData returns an empty array for it.
        return try {
            val byteArrayOutputStream = ByteArrayOutputStream()
            val gzipOutputStream = GZIPOutputStream(byteArrayOutputStream)
            gzipOutputStream.write(data)
            gzipOutputStream.close()
            byteArrayOutputStream.toByteArray()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun gzipDecompress(data: ByteArray): ByteArray? {
        // Input that is not gzip, or is truncated, throws inside the try and yields null.
        if (data.isEmpty()) return data
        return try {
            val byteArrayInputStream = ByteArrayInputStream(data)
            val gzipInputStream = GZIPInputStream(byteArrayInputStream)
            val byteArrayOutputStream = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            var bytesRead: Int
            while (gzipInputStream.read(buffer).also { bytesRead = it } != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead)
            }
            gzipInputStream.close()
            byteArrayOutputStream.toByteArray()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun decodeSeiPayload(data: ByteBuffer, size: Int): ByteArray? {
        if (size < 1) return null

        // duplicate shares the content but keeps its own position, so the caller's buffer position
        // is left untouched. The buffer must hold at least size bytes from index 0, or get throws.
        val readBuf = data.duplicate()

        readBuf.position(0)
        val type = readBuf.get(0)

        if (type != 0x01.toByte()) { // 0x01:未压缩
            if (type != 0x02.toByte()) { // 0x02:gzip 压缩
                return null
            }
        }

        // size counts the type byte: size 10 reads 9 bytes starting at index 1.
        val sendUrlBytesNum = size - 1
        if (sendUrlBytesNum <= 0) return null

        val outByte = ByteArray(sendUrlBytesNum)
        // 前面多了类型字节 0x01 或 0x02，占 1 个字节，上面 - 1，这里再 +1 跳过该字节。
        readBuf.position(0 + 1)
        readBuf.get(outByte, 0, sendUrlBytesNum)

        // 类型为 0x02 时负载经过 gzip 压缩，需要解压
        return if (type == 0x02.toByte()) {
            SeiUtils.gzipDecompress(outByte)
        } else {
            outByte
        }
    }

    /**
     * 从原始SEI数据中提取自定义数据部分
     * 注意：此方法需要与具体的SEI发送逻辑保持一致
     */
    fun extractCustomData(srcData: ByteArray): ByteArray? {
        // 计算头部长度：16字节UUID + 1字节类型
        val headerLength = seiHeader.size + 1
        if (srcData.isEmpty() || srcData.size < headerLength) return ByteArray(0)

        // 检查类型字节
        val typeByte = srcData[seiHeader.size]

        // 验证类型是否为0x01或0x02
        if (typeByte != 0x01.toByte() && typeByte != 0x02.toByte()) {
            return null
        }

        // 提取自定义数据部分
        val customDataLength = srcData.size - headerLength
        if (customDataLength <= 0) return ByteArray(0)

        val customData = ByteArray(customDataLength)
        System.arraycopy(srcData, headerLength, customData, 0, customDataLength)

        // 如果是压缩类型(0x02)，需要进行解压
        return if (typeByte == 0x02.toByte()) {
            gzipDecompress(customData)
        } else {
            customData
        }
    }

    fun buildSeiPayload(type: Byte, customData: ByteArray): ByteArray? {
        val compressedData = when (type.toInt()) {
            0x02 -> gzipCompress(customData) ?: return null
            else -> customData
        }

        val totalSize = seiHeader.size + 1 + compressedData.size
        // For example, 4079 raw bytes give 16 + 1 + 4079 = 4096 and pass; one more byte returns
        // null. For type 0x02 the limit applies to the compressed size.
        if (totalSize > 4096) return null

        val native = ByteBuffer.allocateDirect(totalSize)
        native.put(seiHeader)               // UUID
        native.put(type)                    // 类型字段
        native.put(compressedData)          // 负载
        native.flip()

        return ByteArray(totalSize).apply {
            native.get(this)
        }
    }
}
