package com.google.mediapipe.formats.proto;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for MediaPipe's landmark protos (the SDK is not in the build): plain value classes;
 * nothing is parsed, so parser() gives none.
 */
public final class LandmarkProto {
    public static final class NormalizedLandmark {
        private final float x, y, z;

        public NormalizedLandmark(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getZ() {
            return z;
        }
    }

    public static final class NormalizedLandmarkList {
        private final List<NormalizedLandmark> landmarks;

        public NormalizedLandmarkList(List<NormalizedLandmark> landmarks) {
            this.landmarks = landmarks == null ? Collections.emptyList() : landmarks;
        }

        public List<NormalizedLandmark> getLandmarkList() {
            return landmarks;
        }

        public int getLandmarkCount() {
            return landmarks.size();
        }

        public static com.google.protobuf.Parser<NormalizedLandmarkList> parser() {
            return null;
        }
    }
}
