package com.google.mediapipe.framework;

/**
 * Stand-in for MediaPipe's packet (a value with a timestamp that flows through a graph). The SDK
 * is not in the build: the packet keeps its value in Java.
 */
public class Packet {
    private final Object value;
    private final long timestamp;

    Packet(Object value, long timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    Object value() {
        return value;
    }
}
