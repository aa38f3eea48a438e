package net.melraro.gdxImpl;

/** The detection constants of the libGDX scenes. */
public class RDDetectConstant {
    /** The face mesh vertices that a scene gets: the standard points that the face point debug draws. */
    public static final short[] m_facemeshVertexMap = RDFacePointDebug.m_pointsMap;

    /**
     * The face mesh message a scene reads: the pose matrix and, for each point of the vertex map,
     * that landmark's x, y and z, w 1 (landmarks holds x, y, z of each landmark; refine tells a
     * refined landmark set, whose first points are those of the plain set, so the map is the same).
     */
    public static byte[] SetFaceMeshProtobuf(float[] matrix, float[] landmarks, boolean refine) {
        java.util.List<net.melraro.proto.VectorProto.Vector> vertexs = new java.util.ArrayList<>();
        for (short index : m_facemeshVertexMap) {
            if (landmarks == null || index * 3 + 2 >= landmarks.length) {
                break;
            }
            vertexs.add(net.melraro.proto.VectorProto.Vector.newBuilder()
                    .setX(landmarks[index * 3]).setY(landmarks[index * 3 + 1]).setZ(landmarks[index * 3 + 2])
                    .setW(1f).build());
        }
        return new net.melraro.proto.FacemeshProto.facemesh(matrix, vertexs).toByteArray();
    }
}
