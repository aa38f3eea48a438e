package net.melraro.proto;

import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The detector's expression message, as the engine reads it: the face's expression weights
 * (field 1, repeated floats) and the left eye's rotation (field 2, a vector message).
 */
public final class ExpressionProto {
    private ExpressionProto() {
    }

    public static final class expression {
        private final List<Float> expressions;
        private final VectorProto.Vector eyeRotate;

        private expression(Builder builder) {
            expressions = new ArrayList<>(builder.expressions);
            eyeRotate = builder.eyeRotate;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public byte[] toByteArray() {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                CodedOutputStream out = CodedOutputStream.newInstance(bytes);
                for (Float value : expressions) {
                    out.writeFloat(1, value);
                }
                if (eyeRotate != null) {
                    byte[] vector = eyeRotate.toByteArray();
                    out.writeByteArray(2, vector);
                }
                out.flush();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return bytes.toByteArray();
        }

        public static final class Builder {
            private final List<Float> expressions = new ArrayList<>();
            private VectorProto.Vector eyeRotate;

            public Builder addExpressions(float value) {
                expressions.add(value);
                return this;
            }

            public Builder setEyeRotate(VectorProto.Vector.Builder value) {
                eyeRotate = value.build();
                return this;
            }

            public expression build() {
                return new expression(this);
            }
        }
    }
}
