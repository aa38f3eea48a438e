package com.google.mediapipe.framework;

/** Stand-in for MediaPipe's packet creator (the SDK is not in the build): packets keep their value in Java. */
public class PacketCreator {
    public Packet createInt32(int value) {
        return new Packet(value, Long.MIN_VALUE);
    }

    public Packet createBool(boolean value) {
        return new Packet(value, Long.MIN_VALUE);
    }
}
