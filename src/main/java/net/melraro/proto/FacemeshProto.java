package net.melraro.proto;

import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The detector's face mesh message: the mesh's pose matrix (16 floats) and its vertices. */
public final class FacemeshProto {
    private FacemeshProto() {
    }

    public static final class facemesh {
        private final List<Float> matrix = new ArrayList<>();
        private final List<VectorProto.Vector> vertexs = new ArrayList<>();

        public facemesh(float[] matrix, List<VectorProto.Vector> vertexs) {
            for (float value : matrix) {
                this.matrix.add(value);
            }
            this.vertexs.addAll(vertexs);
        }

        public int getMatrixCount() {
            return matrix.size();
        }

        public float getMatrix(int index) {
            return matrix.get(index);
        }

        public int getVertexsCount() {
            return vertexs.size();
        }

        public VectorProto.Vector getVertexs(int index) {
            return vertexs.get(index);
        }

        /** The message in protobuf's wire format: the matrix as field 1 (floats), each vertex as field 2. */
        public byte[] toByteArray() {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                CodedOutputStream out = CodedOutputStream.newInstance(bytes);
                for (float value : matrix) {
                    out.writeFloat(1, value);
                }
                for (VectorProto.Vector vertex : vertexs) {
                    out.writeByteArray(2, vertex.toByteArray());
                }
                out.flush();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return bytes.toByteArray();
        }
    }
}
