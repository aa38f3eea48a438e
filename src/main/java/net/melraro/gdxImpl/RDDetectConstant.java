package net.melraro.gdxImpl;

/** The detection constants of the libGDX scenes. */
public class RDDetectConstant {
    /** The face mesh vertices that a scene gets: the standard points that the face point debug draws. */
    public static final short[] m_facemeshVertexMap = RDFacePointDebug.m_pointsMap;
}
