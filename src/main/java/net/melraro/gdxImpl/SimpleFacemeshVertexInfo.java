/*
 * Holds one face-mesh sample that can be written to and read back from JSON: a reduced point list,
 * a pose matrix, a score, a hue and a debug flag. The constructor sizes PointArray to the length
 * of RDDetectConstant.m_facemeshVertexMap. The setFacemesh and setPoint methods fill it by looking
 * up each mapped vertex in a larger source. serialInfo and deserialInfo convert the whole object
 * with MTJSONUtils and return null on bad input or failure.
 */
package net.melraro.gdxImpl;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.ralrito.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

public class SimpleFacemeshVertexInfo {

    private static final String TAG = "SimpleFacemeshVertexInfo";

    public boolean IsDebug;
    public float   Hue   ;
    public float   Score ;
    public ArrayList<VertexPoint> PointArray;
    public ArrayList<Float> PoseMatrix;

    private void     priCopyPt(VertexPoint i_src,VertexPoint i_dst){
        i_dst.x = i_src.x;
        i_dst.y = i_src.y;
        i_dst.z = i_src.z;
    }

    public SimpleFacemeshVertexInfo() {

        PointArray = new ArrayList<>();
        PoseMatrix = new  ArrayList<>();
        IsDebug = false;
        // Defaults are a score of 1 and a hue of -1, with all points and matrix values at zero.
        Score   = 1.0f;
        Hue     = -1.0f;

        int  _len = RDDetectConstant.m_facemeshVertexMap.length;
        for(int i = 0; i < _len; i++){
            VertexPoint    _pt = new VertexPoint();
            PointArray.add(_pt);
        }
        // The pose matrix starts with 16 entries. The array and list overloads of setPoseMatrix
        // overwrite by index, so they accept at most as many values as the current list holds.
        for (int i = 0; i < 16; i++){
            Float _flt = new Float(0.0f);
            PoseMatrix.add(_flt);
        }
    }

    public float getHue() {
        return Hue;
    }

    public ArrayList<VertexPoint> getPointArray() {
        return PointArray;
    }

    public ArrayList<Float> getPoseMatrix() {
        return PoseMatrix;
    }

    public float getScore() {
        return Score;
    }

    public boolean isDebug() {
        return IsDebug;
    }

    public  void  setDebug(boolean i_debug){
        IsDebug = i_debug;
    }

    public  void  setFacemesh(float[] i_facemeshArray){
        int  _len = RDDetectConstant.m_facemeshVertexMap.length;
        // One scratch point is reused for every vertex. priCopyPt copies its values into the
        // stored point, so no stored point shares it.
        VertexPoint    _pt = new VertexPoint();
        for (int i = 0; i < _len; i++){
            // The source is packed at three floats per vertex, so map entry 10 reads indices 30,
            // 31 and 32.
            int   _index = RDDetectConstant.m_facemeshVertexMap[i] * 3;
            _pt.x        = i_facemeshArray[_index];
            _pt.y        = i_facemeshArray[_index + 1];
            _pt.z        = i_facemeshArray[_index + 2];
            priCopyPt(_pt,PointArray.get(i));
        }
    }

    public void setHue(float hue) {
        Hue = hue;
    }

    public  void  setPoint(ArrayList<VertexPoint> i_rawData){
        int  _len = RDDetectConstant.m_facemeshVertexMap.length;
        for (int i = 0; i < _len; i++){
            // Map entry i picks the raw vertex copied into PointArray slot i. Values are copied,
            // so later changes to i_rawData do not affect this object.
            VertexPoint  _src = i_rawData.get(RDDetectConstant.m_facemeshVertexMap[i]);
            VertexPoint  _dst = PointArray.get(i);
            priCopyPt(_src,_dst);
        }
    }
    public void setPointArray(ArrayList<VertexPoint> pointArray) {
        // Replaces the list itself, so its length no longer has to match the vertex map. The set
        // methods still index it by map position.
        PointArray = pointArray;
    }

    public void setPoseMatrix(ArrayList<Float> poseMatrix) {
        PoseMatrix = poseMatrix;
    }


    public void setScore(float i_Score) {
        this.Score = i_Score;
    }

    public void setPoseMatrix(float[]  i_poseMatrix2){
        for (int i = 0; i < i_poseMatrix2.length; i++)
        {
            PoseMatrix.set(i,i_poseMatrix2[i]);
        }
    }

    public void setPoseMatrix(List<Float>  i_poseMatrix3){
        for (int i = 0; i < i_poseMatrix3.size(); i++){
            Float  _val = i_poseMatrix3.get(i);
            PoseMatrix.set(i,_val);
        }
    }
    public  void  setFacemesh(List<Float>  i_facemeshArray){
        int  _len = RDDetectConstant.m_facemeshVertexMap.length;
        VertexPoint    _pt = new VertexPoint();
        for (int i = 0; i < _len; i++){
            // This list holds five floats per vertex and only the first three are read, so map
            // entry 10 reads indices 50, 51 and 52.
            int   _index = RDDetectConstant.m_facemeshVertexMap[i] * 5;
            _pt.x        = i_facemeshArray.get(_index);
            _pt.y        = i_facemeshArray.get(_index + 1);
            _pt.z        = i_facemeshArray.get(_index + 2);
            priCopyPt(_pt,PointArray.get(i));
        }
    }

    //for writer
    public static String  serialInfo(SimpleFacemeshVertexInfo  i_info){
        String   _ret = null;
        if (i_info == null){
            return _ret;
        }
        try{
            _ret = MTJSONUtils.toJson(i_info);
        }catch (Exception  e){
            e.printStackTrace();
            LogDebug.e(TAG,"serialInfo failed");
        }
        return _ret;
    }

    public static SimpleFacemeshVertexInfo deserialInfo(String  i_meshInfo){
        SimpleFacemeshVertexInfo   _info = null;
        // A string that MTUtils.isValidString rejects returns null without any attempt to parse
        // it.
        if (!MTUtils.isValidString(i_meshInfo)){
            return _info;
        }
        try
        {
            _info = MTJSONUtils.fromJson(i_meshInfo,SimpleFacemeshVertexInfo.class);
        } catch (Exception  e) {
            e.printStackTrace();
            LogDebug.e(TAG,"deserialInfo failed");
        }
        return _info;
    }

    /**
     * Mutable xyz point whose public fields are written directly by this class and also exposed
     * through accessors.
     */
    public static class VertexPoint {
        public float x;
        public float y;
        public float z;

        public VertexPoint() {
            x = 0.0f;
            y = 0.0f;
            z = 0.0f;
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

        public void setX(float x) {
            this.x = x;
        }


        public void setY(float y) {
            this.y = y;
        }

        public void setZ(float z) {
            this.z = z;
        }

    }
}
