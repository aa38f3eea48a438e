/*
 * Turns one facial feature's slice of a landmark array into mesh buffers: vertex coordinates (x,
 * y, z in -1..1), texture coordinates (x, y in 0..1) and a triangle index list. The index list is
 * fixed at construction from nIdx. maskMaps and extendMaps refill the two float arrays in place on
 * each call, optionally pushing the points outward from a center first, so the getters always
 * return the same arrays holding the latest fill. setCenter, setBorder and the scale setters only
 * take effect on later fill calls. m_coord_map, built on the first fill, maps a landmark index to
 * its slot in the per-feature arrays, and the center and extend steps look points up through it.
 */
package com.alberen.utils;

import android.graphics.PointF;

import com.ralrito.utils.LogDebug;

public class FaceFeatures {

    /**
     * These values select the triangle layout in pri_setCoordIdx: 0 and 1 use one fixed table, 4
     * another, and any other value a fan.
     */
    public static final int IDX_EYE = 2;
    public static final int IDX_EYE_BROW = 1;
    public static final int IDX_MOUTH = 4;
    public static final int IDX_NOSE = 3;
    public static final int IDX_PREPARE = 0;
    private static final String TAG = "FaceFeatures";
    private float[] mOutTextureCoord = null;
    private float[] mOutVertexCoord = null;
    /**
     * Landmark indices, not slot indices; they are translated through m_coord_map, where an index
     * inside the array but outside start..end maps to slot 0 because unfilled map entries stay 0.
     */
    private int m_comCenter_idx0 = 0;
    private int m_comCenter_idx1 = 0;
    private int m_cnt;
    private PointF[] m_coordTexture;
    private PointF[] m_coordVertex;
    /**
     * Outward push distance, in pixels, used by extendMaps.
     */
    private float m_extendScale = 2.0F;
    private PointF[] m_extendsPt;
    /**
     * Box read only by pri_map_zero_one in extendMaps, in units already divided by width and
     * height; equal min and max give a zero divisor.
     */
    private float m_maxX = 0.0F;
    private float m_maxY = 0.0F;
    private float m_minX = 1.0F;
    private float m_minY = 1.0F;
    private PointF m_pot = new PointF();
    private PointF m_center_pot = new PointF();
    /**
     * Zero or less means maskMaps uses the raw points, and a positive value is the push distance
     * it applies first.
     */
    private float m_prepareExtendS = 0.0F;
    private int[] m_OutCoordIdx;
    private int[] m_coord_map = null;
    private int m_end;
    private int m_nIdx;
    private int m_start;

    public FaceFeatures(int nIdx, int cnt, int start, int end) {
        this.m_nIdx = nIdx;
        this.m_cnt = cnt;
        this.m_start = start;
        this.m_end = end;
        // One triangle per point beyond the first two, so cnt 10 gives 24 ints; the fixed tables
        // need cnt of at least 10 (nIdx 0/1) or 12 (nIdx 4).
        this.m_OutCoordIdx = new int[(cnt - 2) * 3];
        pri_setCoordIdx(this.m_OutCoordIdx, cnt);
        // Three floats per point for vertices (x, y, z) and two for textures.
        this.mOutVertexCoord = new float[cnt * 3];
        this.mOutTextureCoord = new float[cnt * 2];
        this.m_coordVertex = new PointF[cnt];
        for (int i = 0; i < this.m_cnt; i++)
            this.m_coordVertex[i] = new PointF();
        this.m_coordTexture = new PointF[this.m_cnt];
        for (int i = 0; i < this.m_cnt; i++)
            this.m_coordTexture[i] = new PointF();
        this.m_extendsPt = new PointF[this.m_cnt];
        for (int i = 0; i < this.m_cnt; i++)
            this.m_extendsPt[i] = new PointF();
    }

    /**
     * Midpoint of two landmarks, e.g. (10,20) and (30,40) give (20,30); points is a slot array,
     * hence the mapping.
     */
    private void get_center_point(PointF[] points, int idx0, int idx1) {
        int mapped0 = get_map_coord(idx0);
        int mapped1 = get_map_coord(idx1);
        this.m_center_pot.x = (points[mapped0].x + points[mapped1].x) / 2.0F;
        this.m_center_pot.y = (points[mapped0].y + points[mapped1].y) / 2.0F;
    }

    private int get_map_coord(int index) {
        return this.m_coord_map[index];
    }

    private void pri_adjust_border(PointF[] points, float scale, int width, int height) {
        if (scale <= 0.0F)
            return;
        get_center_point(points, this.m_comCenter_idx0, this.m_comCenter_idx1);
        for (int i = this.m_start; i <= this.m_end; i++)
            ray_extend_border(points, i, scale, width, height);
    }

    private void pri_dump_point(PointF[] src, PointF[] dst) {
        for (int i = 0; i < src.length; i++) {
            dst[i].x = src[i].x;
            dst[i].y = src[i].y;
        }
    }

    /**
     * Copies landmarks start..end into dst slots 0..end-start, so dst needs end-start+1 entries,
     * and records each landmark-to-slot pair; the map is allocated once, sized to the first src.
     */
    private void pri_fill_coord(PointF[] src, PointF[] dst) {
        int j = 0;
        for (int i = this.m_start; i <= this.m_end; i++) {
            dst[j].x = src[i].x;
            dst[j].y = src[i].y;
            if (this.m_coord_map == null)
                this.m_coord_map = new int[src.length];
            this.m_coord_map[i] = j;
            j++;
        }
    }

    /**
     * Interleaves x,y per point; always returns 0.
     */
    private int pri_fill_texture_array(PointF[] points, float[] out) {
        for (int i = 0; i < points.length; i++) {
            int j = i * 2;
            out[j] = points[i].x;
            out[j + 1] = points[i].y;
        }
        return 0;
    }

    private int pri_fill_vertex_array(PointF[] points, float[] out) {
        for (int i = 0; i < points.length; i++) {
            int j = i * 3;
            // Maps 0..1 to clip space -1..1, e.g. 0.25 becomes -0.5; z stays 0.
            out[j] = points[i].x * 2.0F - 1.0F;
            out[j + 1] = points[i].y * 2.0F - 1.0F;
            out[j + 2] = 0.0F;
        }
        return 0;
    }

    private boolean pri_is_prepareExtend() {
        return  this.m_prepareExtendS > 0.0F;
    }

    /**
     * Rescales into the border box, e.g. x 0.3 with min 0.2 and max 0.6 becomes 0.25.
     */
    private int pri_map_zero_one(PointF[] points) {
        for (int i = 0; i < points.length; i++) {
            points[i].x = (points[i].x - this.m_minX) / (this.m_maxX - this.m_minX);
            points[i].y = (points[i].y - this.m_minY) / (this.m_maxY - this.m_minY);
        }
        return 0;
    }

    /**
     * Converts pixel positions to 0..1 fractions of the image size.
     */
    private void pri_normalize(PointF[] points, int width, int height) {
        for (int i = 0; i < points.length; i++) {
            points[i].x /= width;
            points[i].y /= height;
        }
    }

    private void pri_setCoordIdx(int[] indices, int count) {
        int i = this.m_nIdx;
        // Fixed 8-triangle table over slots 0..9.
        if ((i == 0) || (i == 1)) {
            indices[0] = 1;
            indices[1] = 0;
            indices[2] = 9;
            indices[3] = 9;
            indices[4] = 2;
            indices[5] = 1;
            indices[6] = 8;
            indices[7] = 2;
            indices[8] = 9;
            indices[9] = 7;
            indices[10] = 2;
            indices[11] = 8;
            indices[12] = 7;
            indices[13] = 3;
            indices[14] = 2;
            indices[15] = 6;
            indices[16] = 3;
            indices[17] = 7;
            indices[18] = 6;
            indices[19] = 4;
            indices[20] = 3;
            indices[21] = 5;
            indices[22] = 4;
            indices[23] = 6;
        } else if (i == 4) {
            indices[0] = 0;
            indices[1] = 11;
            indices[2] = 10;
            indices[3] = 0;
            indices[4] = 10;
            indices[5] = 1;
            indices[6] = 1;
            indices[7] = 10;
            indices[8] = 9;
            indices[9] = 1;
            indices[10] = 9;
            indices[11] = 2;
            indices[12] = 2;
            indices[13] = 9;
            indices[14] = 3;
            indices[15] = 3;
            indices[16] = 9;
            indices[17] = 4;
            indices[18] = 4;
            indices[19] = 9;
            indices[20] = 5;
            indices[21] = 5;
            indices[22] = 9;
            indices[23] = 6;
            indices[24] = 6;
            indices[25] = 9;
            indices[26] = 8;
            indices[27] = 6;
            indices[28] = 8;
            indices[29] = 7;
        } else {
            // Triangle fan around vertex 0
            for (int j = 0; j < count - 2; j++) {
                // For count 5 this yields (0,1,2), (0,2,3), (0,3,4).
                int base = j * 3;
                indices[base] = 0;
                indices[base + 1] = j + 1;
                indices[base + 2] = j + 2;
            }
        }
    }

    // Pushes the point away from the center along the center-to-point direction, clamped to the image
    private void ray_extend_border(PointF[] points, int index, float distance, int width, int height) {
        int i = get_map_coord(index);
        // The factor is pi/180, converting the direction angle from degrees to radians before cos
        // and sin.
        float angle = ShaderUtils.s_getRotation(points[i].x - this.m_center_pot.x, points[i].y - this.m_center_pot.y) * 0.017453292F;
        float x = points[i].x + (float)Math.cos(angle) * distance;
        float y = points[i].y + distance * (float)Math.sin(angle);
        // Clamped to the image, e.g. x -3 becomes 0 and x past width becomes width.
        points[i].x = pri_saturae(x, 0.0F, width);
        points[i].y = pri_saturae(y, 0.0F, height);
    }

    private int setCoordTexture(int width, int height, float rotation) {
        pri_normalize(this.m_coordTexture, width, height);
        pri_fill_texture_array(this.m_coordTexture, this.mOutTextureCoord);
        return 0;
    }

    private int setCoordVertex(int width, int height, float rotation) {
        pri_normalize(this.m_coordVertex, width, height);
        pri_map_zero_one(this.m_coordVertex);
        pri_fill_vertex_array(this.m_coordVertex, this.mOutVertexCoord);
        return 0;
    }

    /**
     * Vertex coordinates come from the pushed points remapped into the border box; texture
     * coordinates come from the pushed points rotated by -rotation about center. The vertex copy
     * is taken before the rotation call, which is handed m_coordTexture, so vertices stay
     * unrotated. Returns 0.
     */
    public int extendMaps(PointF[] points, PointF center, int width, int height, float rotation) {
        pri_fill_coord(points, this.m_extendsPt);
        pri_adjust_border(this.m_extendsPt, this.m_extendScale, width, height);
        pri_dump_point(this.m_extendsPt, this.m_coordVertex);
        ShaderUtils.s_rotate_point(this.m_extendsPt, center, -rotation, this.m_pot, this.m_coordTexture);
        int i = setCoordVertex(width, height, rotation);
        int j = i;
        // Texture coordinates are filled only if the vertex step returns a non-negative value,
        // which it always does here.
        if (i >= 0)
            j = setCoordTexture(width, height, rotation);
        return j;
    }

    public int[] getCoordIdx() {
        return this.m_OutCoordIdx;
    }

    public float[] getTextureCoord() {
        return this.mOutTextureCoord;
    }

    public float[] getVertexCoord() {
        return this.mOutVertexCoord;
    }

    public int getVetrexCnt() {
        return this.m_cnt;
    }

    /**
     * Unlike extendMaps there is no border remap or rotation, so vertex and texture arrays hold
     * the same positions, expressed over the whole image. Returns 0.
     */
    public int maskMaps(PointF[] points, int width, int height) {
        if (pri_is_prepareExtend()) {
            pri_fill_coord(points, this.m_extendsPt);
            pri_adjust_border(this.m_extendsPt, this.m_prepareExtendS, width, height);
            pri_dump_point(this.m_extendsPt, this.m_coordVertex);
            pri_dump_point(this.m_extendsPt, this.m_coordTexture);
        } else {
            pri_fill_coord(points, this.m_coordVertex);
            pri_fill_coord(points, this.m_coordTexture);
        }
        pri_normalize(this.m_coordVertex, width, height);
        pri_normalize(this.m_coordTexture, width, height);
        pri_fill_vertex_array(this.m_coordVertex, this.mOutVertexCoord);
        pri_fill_texture_array(this.m_coordTexture, this.mOutTextureCoord);
        return 0;
    }

    /**
     * After this, any fill or getter call yields null arrays or throws; m_coord_map and
     * m_center_pot are left as they are.
     */
    public void release() {
        this.m_pot = null;
        this.m_OutCoordIdx = null;
        this.mOutVertexCoord = null;
        this.mOutTextureCoord = null;
        if (this.m_coordVertex != null) {
            for (int i = 0; i < this.m_cnt; i++)
                this.m_coordVertex[i] = null;
            this.m_coordVertex = null;
        }
        if (this.m_coordTexture != null) {
            for (int j = 0; j < this.m_cnt; j++)
                this.m_coordTexture[j] = null;
            this.m_coordTexture = null;
        }
        if (this.m_extendsPt != null) {
            for (int k = 0; k < this.m_cnt; k++)
                this.m_extendsPt[k] = null;
            this.m_extendsPt = null;
        }
    }

    public void setBorder(float minX, float maxX, float minY, float maxY) {
        this.m_minX = minX;
        this.m_maxX = maxX;
        this.m_minY = minY;
        this.m_maxY = maxY;
    }

    public void setCenter(int centerIdx0, int centerIdx1) {
        this.m_comCenter_idx0 = centerIdx0;
        this.m_comCenter_idx1 = centerIdx1;
    }

    /**
     * Keeps the extend distance above the prepare distance, e.g. prepare 3 and request 2 give 4;
     * call setPrepareFeaturesScale first, since only the current prepare value is checked.
     */
    public void setFeaturesScale(float extendScale) {
        this.m_extendScale = extendScale;
        if (this.m_extendScale <= this.m_prepareExtendS) {
            this.m_extendScale = (this.m_prepareExtendS + 1.0F);
            LogDebug.i("FaceFeatures", " just m_extendScale " + this.m_extendScale + " <= m_prepareExtendS " + this.m_prepareExtendS);
        }
    }

    public void setPrepareFeaturesScale(float prepareExtendScale) {
        this.m_prepareExtendS = prepareExtendScale;
    }

    /**
     * Clamps src to min..max; if min exceeds max the result is max.
     */
    private float pri_saturae(float src, float min, float max){
        float dest = src;
        if(dest < min){
            dest = min;
        }
        if(dest > max){
            dest = max;
        }
        return  dest;
    }
}
