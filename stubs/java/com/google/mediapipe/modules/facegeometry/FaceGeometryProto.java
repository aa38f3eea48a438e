package com.google.mediapipe.modules.facegeometry;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for MediaPipe's face geometry proto (the SDK is not in the build): a pose matrix and a
 * mesh's vertex buffer as plain lists; nothing is parsed, so parser() gives none.
 */
public final class FaceGeometryProto {
    public static final class MatrixData {
        private final List<Float> packedData;

        public MatrixData(List<Float> packedData) {
            this.packedData = packedData == null ? Collections.emptyList() : packedData;
        }

        public float getPackedData(int index) {
            return packedData.get(index);
        }

        public List<Float> getPackedDataList() {
            return packedData;
        }
    }

    public static final class Mesh3d {
        private final List<Float> vertexBuffer;

        public Mesh3d(List<Float> vertexBuffer) {
            this.vertexBuffer = vertexBuffer == null ? Collections.emptyList() : vertexBuffer;
        }

        public List<Float> getVertexBufferList() {
            return vertexBuffer;
        }
    }

    public static final class FaceGeometry {
        private final MatrixData poseTransformMatrix;
        private final Mesh3d mesh;

        public FaceGeometry(MatrixData poseTransformMatrix, Mesh3d mesh) {
            this.poseTransformMatrix = poseTransformMatrix;
            this.mesh = mesh;
        }

        public MatrixData getPoseTransformMatrix() {
            return poseTransformMatrix;
        }

        public Mesh3d getMesh() {
            return mesh;
        }

        public static com.google.protobuf.Parser<FaceGeometry> parser() {
            return null;
        }
    }
}
