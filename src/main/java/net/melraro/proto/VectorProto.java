package net.melraro.proto;

import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** The detector's vector message: x, y, z and w (fields 1 to 4, floats), as the engine reads it. */
public final class VectorProto {
    private VectorProto() {
    }

    public static final class Vector {
        private final float x;
        private final float y;
        private final float z;
        private final float w;

        private Vector(Builder builder) {
            x = builder.x;
            y = builder.y;
            z = builder.z;
            w = builder.w;
        }

        public static Builder newBuilder() {
            return new Builder();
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

        public float getW() {
            return w;
        }

        private void writeTo(CodedOutputStream out) throws IOException {
            out.writeFloat(1, x);
            out.writeFloat(2, y);
            out.writeFloat(3, z);
            out.writeFloat(4, w);
        }

        public byte[] toByteArray() {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                CodedOutputStream out = CodedOutputStream.newInstance(bytes);
                writeTo(out);
                out.flush();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return bytes.toByteArray();
        }

        public static final class Builder {
            private float x;
            private float y;
            private float z;
            private float w;

            public Builder setX(float value) {
                x = value;
                return this;
            }

            public Builder setY(float value) {
                y = value;
                return this;
            }

            public Builder setZ(float value) {
                z = value;
                return this;
            }

            public Builder setW(float value) {
                w = value;
                return this;
            }

            public Vector build() {
                return new Vector(this);
            }
        }
    }
}
