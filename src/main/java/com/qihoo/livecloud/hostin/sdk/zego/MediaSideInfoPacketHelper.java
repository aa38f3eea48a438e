/*
 * Converts H.264-style payload bytes between escaped and raw form and packs 4-byte big-endian
 * integers for media side info. extractRawData copies a header of given length as is, then strips
 * each 0x03 that follows two zero bytes. The preventFromEmulation variants do the reverse,
 * inserting 0x03 wherever two zero bytes are followed by a byte from 0x00 to 0x03. unpackData
 * drops a 4-byte prefix, and getIntFrom and intToBytesBig read and write values of that width; all
 * methods are static and share no state.
 */
package com.qihoo.livecloud.hostin.sdk.zego;

import com.qihoo.livecloud.tools.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class MediaSideInfoPacketHelper {

    private static final String TAG = MediaSideInfoPacketHelper.class.getSimpleName();
    /**
     * Size of the prefix unpackData skips; it matches the four bytes getIntFrom reads and
     * intToBytesBig writes.
     */
    private static final int MEDIA_SIDE_INFO_MEDIA_TYPE_DATA_LENGTH = 4;

    /**
     * The result is never longer than the input, so the buffer is sized to data.length;
     * head_length must not exceed data.length or the first loop indexes past the array. Example:
     * with head_length 0, 00 00 03 01 becomes 00 00 01.
     */
    public static byte[] extractRawData(byte[] data, int head_length) {
        byte[] dstData;
        int srcLength = data.length;
        ByteBuffer dstBuffer = ByteBuffer.allocate(srcLength);
        int sp = 0;
        int dp = 0;
        //copy h264 header first, without emulation prevention byte(0x03)
        while (sp < head_length) {
            dstBuffer.put(dp, data[sp]);
            ++dp;
            ++sp;
        }

        //processing left data
        while (sp + 2 < srcLength) {
            if (data[sp] == 0 && data[sp + 1] == 0 && data[sp + 2] == 3) {
                dstBuffer.put(dp, data[sp]);
                ++dp;
                dstBuffer.put(dp, data[sp + 1]);
                ++dp;
                sp += 3;//for skip 0x03
            } else {
                dstBuffer.put(dp, data[sp]);
                ++dp;
                ++sp;
            }
        }

        // Copies the up to two trailing bytes the triple scan could not examine.
        while (sp < srcLength) {
            dstBuffer.put(dp, data[sp]);
            ++dp;
            ++sp;
        }

        // If nothing was removed, the backing array is returned as is; otherwise the absolute puts
        // left the position at 0, so get copies exactly the first dp bytes.
        if (dp == srcLength) {
            dstData = dstBuffer.array();
        } else {
            dstData = new byte[dp];
            dstBuffer.get(dstData);
        }

        return dstData;
    }

    /**
     * Output of preventFromEmulation2: finalSize is the byte count written on success, or the
     * input length when the buffer ran out.
     */
    public static class PreventResult {
        public int finalSize;
        public ByteBuffer data;
    }

    // h264 rbsp side data has no emulation prevention byte, need to add one
    public static ByteBuffer preventFromEmulation(byte[] raw_data) {
        // At most one byte is inserted per two input bytes, so capacity is 1.5 times the input;
        // for example 00 00 00 00 becomes the 5 bytes 00 00 03 00 00 within a capacity of 6.
        int dstLength = (raw_data.length * 3) / 2;
        ByteBuffer dstBuffer = ByteBuffer.allocateDirect(dstLength);
        int sp = 0;
        int dp = 0;
        // Count of consecutive zero bytes just written; the branches below never let it exceed 2.
        int next_seq = 0;
        while (sp < raw_data.length) {
            //It can't scape anymore, assert
            if (dp >= dstLength) {
                Logger.e(TAG, "preventFromEmulation dp >= dstLength?");
                return null;
            }
            if (next_seq < 2) {
                next_seq = raw_data[sp] == 0 ? next_seq + 1 : 0;
            } else {
                // After two zeros, a byte from 0x00 to 0x03 gets 0x03 in front. Example: 00 00 01
                // is written as 00 00 03 01.
                if ((raw_data[sp] & 0xfc) == 0) {
                    dstBuffer.put(dp, (byte) 3);
                    ++dp;
                    if (dp >= dstLength) {
                        Logger.e(TAG, "preventFromEmulation dp >= dstLength?");
                        return null;
                    }
                }
                // The inserted 0x03 breaks the zero run, so the count restarts at 1 only if the
                // current byte is itself zero.
                next_seq = raw_data[sp] == 0 ? 1 : 0;
            }
            dstBuffer.put(dp, raw_data[sp]);
            ++dp;
            ++sp;
        }
        //reallocate buffer
        if (dp != dstLength) {
            ((Buffer) dstBuffer).rewind();
            ByteBuffer newBuffer = ByteBuffer.allocateDirect(dp);
            newBuffer.put(dstBuffer.array(), newBuffer.arrayOffset(), dp);
            ((Buffer) newBuffer).rewind();
            dstBuffer = newBuffer;
        }
        return dstBuffer;
    }

    /**
     * Same escaping as preventFromEmulation, but on overflow it returns the partly filled buffer
     * with finalSize set to the input length instead of returning null.
     */
    public static PreventResult preventFromEmulation2(byte[] raw_data) {
        int dstLength = (raw_data.length * 3) / 2;
        ByteBuffer dstBuffer = ByteBuffer.allocateDirect(dstLength);
        PreventResult preventResult = new PreventResult();
        int sp = 0;
        int dp = 0;
        int next_seq = 0;
        while (sp < raw_data.length) {
            //It can't scape anymore, assert
            if (dp >= dstLength) {
                Logger.e(TAG, "preventFromEmulation dp >= dstLength?");
                preventResult.finalSize = raw_data.length;
                preventResult.data = dstBuffer;
                return preventResult;
            }
            if (next_seq < 2) {
                next_seq = raw_data[sp] == 0 ? next_seq + 1 : 0;
            } else {
                if ((raw_data[sp] & 0xfc) == 0) {
                    dstBuffer.put(dp, (byte) 3);
                    ++dp;
                    if (dp >= dstLength) {
                        Logger.e(TAG, "preventFromEmulation dp >= dstLength?");
                        preventResult.finalSize = raw_data.length;
                        preventResult.data = dstBuffer;
                        return preventResult;
                    }
                }
                next_seq = raw_data[sp] == 0 ? 1 : 0;
            }
            dstBuffer.put(dp, raw_data[sp]);
            ++dp;
            ++sp;
        }
        //reallocate buffer
        if (dp != dstLength) {
            ((Buffer) dstBuffer).rewind();
            ByteBuffer newBuffer = ByteBuffer.allocateDirect(dp);
            newBuffer.put(dstBuffer.array(), newBuffer.arrayOffset(), dp);
            ((Buffer) newBuffer).rewind();
            dstBuffer = newBuffer;
        }
        preventResult.finalSize = dp;
        preventResult.data = dstBuffer;
        return preventResult;
    }

    // the copied bytes lose the first 4 bytes data, which are length information
    public static byte[] unpackData(ByteBuffer srcBuffer, int size) {
        // size must be at least 4 and the buffer must hold size bytes; the read leaves the buffer
        // position at size.
        byte[] data = new byte[size - MEDIA_SIDE_INFO_MEDIA_TYPE_DATA_LENGTH];
        ((Buffer) srcBuffer).position(MEDIA_SIDE_INFO_MEDIA_TYPE_DATA_LENGTH);
        srcBuffer.get(data);
        return data;
    }

    // Big Endian here
    public static int getIntFrom(ByteBuffer byteBuffer, int size) {
        // Reads absolute indices 0 to 3 whatever the buffer position or any nonzero size, so the
        // buffer needs at least 4 bytes. Example: 00 00 01 02 gives 258.
        if (size == 0) {
            return -1;
        }

        int value = 0;
        value |= (byteBuffer.get(0) & 0xff) << 24;
        value |= (byteBuffer.get(1) & 0xff) << 16;
        value |= (byteBuffer.get(2) & 0xff) << 8;
        value |= byteBuffer.get(3) & 0xff;

        return value;
    }

    // Big Endian here
    public static byte[] intToBytesBig(int value) {
        // Inverse of getIntFrom: 258 becomes 00 00 01 02.
        byte[] bufferBytes = new byte[4];
        bufferBytes[0] = (byte) ((value >> 24) & 0xff);
        bufferBytes[1] = (byte) ((value >> 16) & 0xff);
        bufferBytes[2] = (byte) ((value >> 8) & 0xff);
        bufferBytes[3] = (byte) (value & 0xff);

        return bufferBytes;
    }
}
