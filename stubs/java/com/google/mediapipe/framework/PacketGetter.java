package com.google.mediapipe.framework;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for MediaPipe's packet getter (the SDK is not in the build): reads back the value a
 * packet keeps; no serialized protos are parsed, a proto vector is the list the packet holds.
 */
public class PacketGetter {
    public static boolean getBool(Packet packet) {
        return Boolean.TRUE.equals(packet.value());
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> getProtoVector(Packet packet, com.google.protobuf.Parser<T> parser) {
        Object value = packet.value();
        return value instanceof List ? (List<T>) value : Collections.emptyList();
    }
}
