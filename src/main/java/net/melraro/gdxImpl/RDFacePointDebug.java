/*
 * Draws a fixed subset of face-mesh vertices as points for debugging. init creates the point
 * shader once, sizes it to the index table and gives it a perspective projection. update copies
 * the mesh's matrix and picks out the vertices named by m_pointsMap into a packed xyz array, which
 * it hands to the shader. render then draws whatever the shader last received. After dispose
 * releases the shader, render and update skip the shader until init runs again.
 */
package net.melraro.gdxImpl;

import com.alberen.shader.PointsShader;

import net.melraro.proto.FacemeshProto;
import net.melraro.proto.VectorProto;

public class RDFacePointDebug {
    
    private static final String TAG = "RDFacePointDebug";

    //for render
     /** 转换矩阵*/
    private float[] m_matrix;
    /** 要绘制的顶点组 */
    private float[] m_vertexList;
    /** 每个顶点的分量数 */
    private static final int VERTEXS_STRIDE = 3;
    /** 渲染类 */
    private PointsShader   m_shader;

    /**
     * 标准点map
     */
    public  static  short[]  m_pointsMap = new short[]{
        61,146,91,181,84,17,314,405,321,375,291,
        185,40,39,37,0,267,269,270,409,78,95,88,178,87,14,317,402,318,324,308,
        191,80,81,82,13,312,311,310,415,76,77,90,180,85,16,315,404,320,307,306,
        184,74,73,72,11,302,303,304,408,62,96,89,179,86,15,316,403,319,325,
        292,183,42,41,38,12,268,271,272,407,
        33,7,163,144,145,153,154,155,133,246,161,160,159,158,157,173,
        263,249,390,373,374,380,381,382,362,466,388,387,386,385,384,398
    };

    public  void  dispose() {
        if (m_shader != null){
            m_shader.release();
            m_shader = null;
        }
    }

    public int init(float i_vertScreenRatio) {
        if (m_shader == null)
        {
            m_shader = new PointsShader();
            m_shader.init(m_pointsMap.length);
            m_shader.setPointSize(5.0f);
            // Passes a field of view of 63, the caller's aspect ratio, a near plane of 1 and a far
            // plane of 10000 to the shader as given.
            m_shader.setPerspective(63f, i_vertScreenRatio, 1f, 10000f);
        }
        return 0;
    }
    public  int  render() {
        if( null != m_shader){
            m_shader.draw();
        }
        return 0;
    }

    public  int update(FacemeshProto.facemesh i_facemesh){
        int _matrixLen = i_facemesh.getMatrixCount();
        // Allocated only on the first call, using that call's matrix length; later calls write
        // into the same array.
        if (m_matrix   == null){
            m_matrix = new float[_matrixLen];
        }
        for (int i = 0; i < _matrixLen; i++){
            m_matrix[i] = i_facemesh.getMatrix(i);
        }
        int _pointsLen = i_facemesh.getVertexsCount();
        int  _argCode = 0;
        // A mesh with fewer vertices than table entries is rejected with -1, and the shader keeps
        // its previous data.
        if (m_pointsMap.length <= _pointsLen){
            if(m_vertexList == null){
                m_vertexList = new float[m_pointsMap.length * 3];
            }
            for(int i = 0; i < m_pointsMap.length; i++){
                VectorProto.Vector _pt =  i_facemesh.getVertexs(m_pointsMap[i]);
                // Entry i lands at offset i*3, so point 2 fills slots 6, 7 and 8.
                m_vertexList[i * VERTEXS_STRIDE] = _pt.getX();
                m_vertexList[i * VERTEXS_STRIDE + 1] = _pt.getY();
                m_vertexList[i * VERTEXS_STRIDE + 2] = _pt.getZ();
            }
            if (m_shader != null){
                m_shader.update(m_matrix, m_vertexList, VERTEXS_STRIDE);
            }
        }else{
            _argCode = -1;
        }
        return _argCode;
    }
}
