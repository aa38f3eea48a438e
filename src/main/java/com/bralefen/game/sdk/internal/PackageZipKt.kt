package com.bralefen.game.sdk.internal

// Little-endian unsigned 16-bit read.
internal fun ByteArray.u16(at: Int): Int =
    (this[at].toInt() and 0xff) or (this[at + 1].toInt() and 0xff shl 8)

// Little-endian unsigned 32-bit read.
internal fun ByteArray.u32(at: Int): Long =
    u16(at).toLong() or (u16(at + 2).toLong() shl 16)
