package com.qihoo.pushsdk.message;

import java.nio.ByteBuffer;

/**
 * Stand-in for the push SDK's wire message (the SDK is not served by any registry): the encoded
 * bytes of one message, which the socket connection writes out from the buffer's position to its
 * limit.
 */
public class Message {
    private final ByteBuffer buffer;

    public Message(byte[] encoded) {
        this.buffer = ByteBuffer.wrap(encoded == null ? new byte[0] : encoded);
    }

    public Message(ByteBuffer buffer) {
        this.buffer = buffer == null ? ByteBuffer.allocate(0) : buffer;
    }

    /** The bytes still to be written. */
    public ByteBuffer getBuffer() {
        return buffer;
    }
}
