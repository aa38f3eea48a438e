package net.melraro.proto;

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
    }
}
