package com.google.mediapipe.formats.proto;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for MediaPipe's classification protos (the SDK is not in the build): plain value
 * classes; nothing is parsed, so parser() gives none.
 */
public final class ClassificationProto {
    public static final class Classification {
        private final String label;
        private final float score;

        public Classification(String label, float score) {
            this.label = label;
            this.score = score;
        }

        public String getLabel() {
            return label;
        }

        public float getScore() {
            return score;
        }
    }

    public static final class ClassificationList {
        private final List<Classification> classifications;

        public ClassificationList(List<Classification> classifications) {
            this.classifications = classifications == null ? Collections.emptyList() : classifications;
        }

        public List<Classification> getClassificationList() {
            return classifications;
        }

        public static com.google.protobuf.Parser<ClassificationList> parser() {
            return null;
        }
    }
}
