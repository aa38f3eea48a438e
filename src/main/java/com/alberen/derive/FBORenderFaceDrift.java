/*
 * Renders a face-driven warp. Each frame it asks a face callback for 95 landmark points and skips
 * the frame unless every point lies strictly inside the detection frame. It then derives the
 * face's width-to-height ratio from the points' bounding box. In contour mode one mesh from
 * FaceDriftContour is drawn into the destination viewport. In features mode FaceDriftFeatures
 * supplies one mesh per feature: the meshes are first rendered into a mask FBO through
 * FaceDriftMaskRender, then drawn again with texture and emoji coordinates while that mask texture
 * is bound.
 */
package com.alberen.derive;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.ralrito.utils.LogDebug;
import com.alberen.utils.EmojiCoordMap;
import com.alberen.utils.EmojiShaderAdd;
import com.alberen.utils.FaceDetectCb;
import com.alberen.utils.FaceDriftContour;
import com.alberen.utils.FaceDriftFeatures;
import com.alberen.utils.ShaderCb;
import com.alberen.utils.ShaderUtils;
import com.alberen.utils.VBOPointShader;
import com.alberen.utils.VBOShader;
import com.alberen.utils.VBOShaderNonTexture;
import com.renroza.GlUtil;

public class FBORenderFaceDrift extends FBOBaseRender {
    private static final String TAG = "FBORenderFaceDrift";
    /**
     * Style passed to the base render and as the second argument of the main shader's init.
     */
    private int m_copy_style = 1;
    private int m_coord_style = 1;

    private FaceDetectCb m_face_cb = null;

    private VBOShader m_shader = null;
    private VBOPointShader m_point_shader = null;

    private float[] mVertexScaleMatrix = new float[16];
    private PointF m_view_scale_pt = new PointF();
    /**
     * Face bounding-box width over height in pixels, set by get_border; while it is 0,
     * setDisplayScale leaves the vertex matrix as identity.
     */
    private float m_face_scale = 0.0f;

    private EmojiCoordMap m_emoji_coord = null;
    private EmojiShaderAdd m_emoji_shader = null;

    private int m_back_texture_id = 0;

    /**
     * Size of the frame the landmark coordinates refer to, used as the bounds for validation and
     * normalisation.
     */
    private int m_nFaceWidth=0, m_nFaceHeight=0;

    private FaceDriftShaderListen m_shader_cb = null;

    /**
     * Copied into the mask renderer only once, in setSearchScale, so later changes have no effect
     * on it.
     */
    private String m_mask_fragShader = "";

    // face info
    private PointF[] mPointFace = null;
    private static final boolean  m_bUseTotalFeatures = false;
    // face detect
    private boolean m_bIsContoure = false;
    /**
     * Makes setSearchScale build the mask renderer and its FBO at most once.
     */
    private boolean m_bIsFirst = false;
    private FaceDriftContour m_face_Contour = null;
    private FaceDriftFeatures m_face_Features = null;
    // 是否绘制人脸关键点
    private boolean m_isDrawPoint = false;
    /**
     * Created only by setSearchScale; features-mode drawing uses it, so setSearchScale must run
     * before the first features frame.
     */
    private FaceDriftMaskRender m_mask_render = null;
    /**
     * Colour texture of the mask FBO, bound to texture unit 1 as the shader's maskTexture.
     */
    private int m_mask_textureID = 0;

    /**
     * Exactly one of the contour or features helper is built, chosen by bIsContoure; the other
     * stays null, and later methods branch on the same flag.
     */
    public FBORenderFaceDrift(int style, boolean bIsContoure)
    {
        super(style);
        m_copy_style = style;
        m_shader_cb = new FaceDriftShaderListen();
        m_bIsContoure = bIsContoure;
        Matrix.setIdentityM(mVertexScaleMatrix, 0);

        if(m_bIsContoure==true)
        {
            m_face_Contour = new FaceDriftContour();
        }
        else
        {
            m_face_Features = new FaceDriftFeatures(m_bUseTotalFeatures);
        }

        {
            // The face callback fills these 95 slots in place each frame; just_face and get_border
            // walk the whole array, so every slot must hold a point.
            mPointFace = new PointF[95];
            for (int i=0; i<mPointFace.length; i++)
            {
                mPointFace[i] = new PointF();
            }
        }
    }

    private boolean FaceProc()
    {
        boolean bRet = false;
        bRet =IsFacePtValid();

        return bRet;
    }

    /**
     * Returns true only when a callback is set, it reports a face and just_face accepts every
     * point; only then is m_face_scale recomputed, so a rejected frame keeps the previous scale.
     */
    private boolean IsFacePtValid() 
    {
        boolean bRet = false;
        if(m_face_cb!=null)
        {
            if(m_face_cb.onGetFace(mPointFace))
            {
                int i_err = just_face(mPointFace, m_nFaceWidth, m_nFaceHeight);
                if(i_err != 3)
                {
                    get_border(mPointFace, m_nFaceWidth, m_nFaceHeight);
                    bRet = true;
                }
                else
                {
                    LogDebug.i(TAG, "just_face wouldblock i_err" + i_err);
                }
            }
        }
        return bRet;
    }

    /**
     * Maps a feature's vertex coordinates to emoji texture coordinates and loads them into emoji
     * shader slot idx; returns -1 when the map yields null, which makes shader_draw stop. Without
     * an emoji map, null coordinates are passed on.
     */
    private int bg_query_texture(float[] coord,int idx,int num)
    {
        float[] textureCoord = null;
        if(m_emoji_coord!=null)
        {
            textureCoord =m_emoji_coord.mapTexture(coord,idx);
            if(textureCoord==null) {
                return -1;
            }
        }
        if(m_emoji_shader!=null)
        {
            m_emoji_shader.setTextureCoordArray(textureCoord,idx,num);
        }
        return 0;
    }

    private int draw_frame()
    {
        int i_err = 0;
        if(m_bIsContoure==true)
        {
            i_err = pri_draw_contour(); //draw contour
        }
        else
        {
            i_err = pri_draw_features(); //draw features
        }
        return i_err;
    }


    /**
     * In features mode the feature count sizes the emoji map, emoji shader, main shader and point
     * shader; in contour mode each gets one slot. The point shader is built only if the main
     * shader initialised.
     */
    @Override
    public int create(int idx)
    {
        int i_err = super.create(idx);
        if(i_err>=0)
        {
            int nFeatureCnt = 1;
            if(m_bIsContoure==false)
            {
                nFeatureCnt = m_face_Features.getFeaturesCnt();
                m_emoji_coord = new EmojiCoordMap(nFeatureCnt);
                m_emoji_shader = new EmojiShaderAdd(nFeatureCnt);
            }

            m_shader = new VBOShader(m_coord_style, nFeatureCnt);
            m_shader.setShaderListener(m_shader_cb);
            i_err = m_shader.init(1, m_copy_style);
        }
        if(i_err>=0)
        {
            int nFeatureCnt = 1;
            if(m_bIsContoure==false)
            {
                nFeatureCnt = m_face_Features.getFeaturesCnt();
            }
            m_point_shader = new VBOPointShader(nFeatureCnt);
            m_point_shader.init();
        }
        return i_err;
    }

    @Override
    public int drawDst_child()
    {
        int i_err = 0;
        boolean bRet = FaceProc();
        // A frame without a valid face returns 0, so skipping it is not reported as an error.
        if(bRet==false)
        {
            LogDebug.i(TAG, "face is detect not draw");
            return i_err;
        }

        i_err = draw_frame();

        return i_err;
    }

    @Override
    public  void release_child()
    {
        if(mPointFace!=null)
        {
            for (int i=0; i<95; i++)
            {
                mPointFace[i] = null;
            }
            mPointFace = null;
        }

        if(m_face_Contour!=null)
        {
            m_face_Contour.release();
            m_face_Contour = null;
        }

        if(m_face_Features!=null)
        {
            m_face_Features.release();
            m_face_Features = null;
        }

        if(m_shader!=null)
        {
            m_shader.release();
            m_shader = null;
        }

        if(m_point_shader!=null)
        {
            m_point_shader.release();
            m_point_shader = null;
        }

        if(m_mask_render!=null)
        {
            m_mask_render.release();
            m_mask_render = null;
        }

        if(m_emoji_coord!=null)
        {
            m_emoji_coord.release();
            m_emoji_coord = null;
        }

        if(m_emoji_shader!=null)
        {
            m_emoji_shader.release();
            m_emoji_shader = null;
        }

        // Base resources are released last, after everything built on top of them.
        super.release_child();
    }

    public  void setBackTextureId(int id)
    {
        m_back_texture_id = id;
    }

    /**
     * Forwarded only once create has built the emoji map, which happens only in features mode;
     * values set earlier are dropped.
     */
    public  void setEmojiFeatures(float sx,float count, float tx,float ty)
    {
        if(m_emoji_coord!=null)
        {
          m_emoji_coord.setEmojiFeatures(sx,count,tx,ty);
        }
    }

    public  void setEmojiWH(int w,int h)
    {
        if(m_emoji_coord!=null)
        {
            m_emoji_coord.setEmojiWH(w,h);
        }
    }

    public void setFeaturesScale(int idx, int w, int h)
    {
        if(m_face_Features!=null)
        {
            m_face_Features.setFeaturesScale(idx, w ,h);
        }
    }

    /**
     * The listener returns this one source for every index, so all feature meshes share the same
     * fragment program.
     */
    public  void setFragementShader(String shader)
    {
        if(m_shader_cb!=null)
        {
            m_shader_cb.setFragementShader(shader);
        }
    }

    public  void setVertexShader(String shader)
    {
        if(m_shader_cb!=null)
        {
            m_shader_cb.setVertexShader(shader);
        }
    }


    public  void  setMaskFragmentShader(String shader)
    {
        m_mask_fragShader = shader;
    }

    /**
     * Does nothing in contour mode or after the first call. Builds the mask renderer from the mask
     * shader source with one slot per feature, sizes its FBO to w by h and keeps its texture for
     * the main shader.
     */
    public  void  setSearchScale(int w,int h,int args1,int args2,int args3)
    {
        if(m_bIsFirst==true || m_bIsContoure==true)
        {
            return;
        }

        m_bIsFirst = true;
        m_mask_render = new FaceDriftMaskRender(m_mask_cb);
        m_mask_render.setFragementShader(m_mask_fragShader);
        m_mask_render.init(m_face_Features.getFeaturesCnt());

        m_mask_render.setFBO(w, h);
        m_mask_textureID = m_mask_render.getTextureId();

    }

    /**
     * No frame is drawn until this is called, because IsFacePtValid needs the callback.
     */
    public  void  set_face_detect(FaceDetectCb face_cb,int w,int h)
    {
        m_face_cb = face_cb;
        m_nFaceWidth = w;
        m_nFaceHeight = h;
    }

    /**
     * Normalises each point by the frame size, takes the bounding box and converts its spans back
     * to pixels. Example: x from 100 to 300 in a 640-wide frame and y from 120 to 420 in a
     * 480-high frame give spans 0.3125 and 0.625, so the scale is 200/300 ≈ 0.67. Starting min at
     * 1 and max at 0 works because just_face has already kept every point inside the frame.
     */
    private void get_border(PointF[] pt, int width, int height)
    {
        int index = 0;

        float max_x,min_x,max_y,min_y;
        float max_dis_x_y, max_dis_y_x;
        float tmp;

        min_x =min_y =1.0f;
        max_x = max_y = 0.0f;

        for(index=0;index<pt.length;index++)
        {
            tmp = pt[index].x/width;
            if(min_x>tmp)
            {
                min_x = tmp;
            }

            tmp = pt[index].y/height;
            if(min_y>tmp)
            {
                min_y = tmp;
            }

            tmp = pt[index].x/width;
            if(max_x<tmp)
            {
                max_x = tmp;
            }

            tmp = pt[index].y/height;
            if(max_y<tmp)
            {
                max_y = tmp;
            }

        }

        max_dis_x_y = max_x - min_x;
        max_dis_y_x = max_y - min_y;

        // A zero vertical span would divide by zero, so the previous scale is kept.
        if(max_dis_y_x!=0)
        {
            m_face_scale = (max_dis_x_y*width)/(max_dis_y_x*height);
        }
    }



    /* judge the validation of facedet point */
    private int just_face(PointF[] pt, int width, int height)
    {
        int ret = 0;
        int index=0;
        float x,y;
        for(index = 0;index<pt.length;index++)
        {
            x = pt[index].x;
            y = pt[index].y;
            // Edges count as outside: a point at x = 0 or x = width rejects the frame, and the
            // first such point ends the scan with 3.
            if(x<=0.0||x>=width||y<=0.0||y>=height)
            {
                ret =3;
                LogDebug.i(TAG, "j wouldblock");
                break;
            }
        }
        return ret;
    }

    /**
     * Runs the contour helper on the points, loads its single mesh into shader slot 0, fits the
     * viewport and aspect scale, and draws the base texture; a negative result skips the rest and
     * is returned.
     */
    private int pri_draw_contour()
    {
        int i_err = m_face_Contour.proc(mPointFace,m_nFaceWidth,m_nFaceHeight);
        if(i_err>= 0) {
            float[] vertext = m_face_Contour.getVertexCoord();
            float[] texture = m_face_Contour.getTextureCoord();
            int[] idx = m_face_Contour.getCoordIdx();
            m_shader.setIdxArray(idx, 0, 0);
            m_shader.setVertexCoordArray(vertext, 0, 1);
            m_shader.setTextureCoordArray(texture, 0, 1);
            GLES20.glViewport(m_dst_offx, m_dst_offy, m_dst_width, m_dst_height);
            setDisplayScale();
            i_err = m_shader.draw(super.getTextureId(), 0);
            if (i_err >= 0) {
                pri_pointShaderDraw(vertext, 0);
            }
        }
        return i_err;
    }

    /**
     * Order matters: prepare and maskMaps run first, then the mask pass renders the meshes into
     * the mask FBO, then externMap runs, and only then is the final pass drawn with the mask
     * bound. Any negative step aborts the frame. The viewport is set again afterwards because the
     * mask pass sets it to the FBO size.
     */
    private int pri_draw_features()
    {
        int i_err = 0;
        m_face_Features.prepare(mPointFace,m_nFaceWidth,m_nFaceHeight);
        i_err =  m_face_Features.maskMaps(m_nFaceWidth,m_nFaceHeight);
        if(i_err<0) {
            return  i_err;
        }
        i_err = m_mask_render.draw();
        if(i_err<0) {
            return  i_err;
        }
        i_err = m_face_Features.externMap(m_nFaceWidth,m_nFaceHeight);
        if(i_err<0) {
            return  i_err;
        }
        GLES20.glViewport(m_dst_offx, m_dst_offy, m_dst_width, m_dst_height);
        setDisplayScale();
        i_err = shader_draw(m_shader);
        return i_err;
    }

    private void pri_pointShaderDraw(float []vertext, int idx)
    {
        if(!m_isDrawPoint)return;
        m_point_shader.setVertexCoordArray(vertext, idx, 1);
        m_point_shader.setVertexMat(mVertexScaleMatrix);
        m_point_shader.draw(idx);
    }

    /**
     * Writes only entries 0 and 5, the x and y scale of the otherwise identity matrix, from the
     * window scale computed for the destination size and face ratio.
     */
    private void setDisplayScale()
    {
        if(m_face_scale>0.0f)
        {
            ShaderUtils.s_get_window_scale(1, m_dst_width, m_dst_height, m_face_scale, m_view_scale_pt);
            mVertexScaleMatrix[0] = m_view_scale_pt.x;
            mVertexScaleMatrix[5] = m_view_scale_pt.y;
            m_shader.setVertexMat(mVertexScaleMatrix);
        }
    }

    // draws the feature meshes into the mask FBO
    private int shader_draw(VBOShaderNonTexture shader)
    {
        int nFeatureIdx = 0;
        float[] vertext;
        int[] idx;

        int i_err = 0;
        // Feature j goes into shader slot j; only indices and vertices are loaded, with no texture
        // coordinates. The loop stops at the first negative draw result and returns it.
        for (int j=0; j<m_face_Features.getFeaturesCnt(); j++)
        {
            nFeatureIdx = j;
            vertext = m_face_Features.getVertexCoord(nFeatureIdx);
            LogDebug.i(TAG, "face features enter i "+nFeatureIdx);
            idx = m_face_Features.getCoordIdx(nFeatureIdx);
            shader.setIdxArray(idx, nFeatureIdx, 0);
            shader.setVertexCoordArray(vertext, nFeatureIdx, 1);

            i_err = shader.draw(super.getTextureId(), nFeatureIdx);
            if(i_err<0) {
                break;
            }
        }
        return i_err;
    }

    // draws the textured feature meshes to the destination
    private int shader_draw(VBOShader shader)
    {
        int nFeatureIdx = 0;
        float[] vertext;
        float[] texture;
        int[] idx;

        int i_err = 0;
        for (int j=0; j<m_face_Features.getFeaturesCnt(); j++)
        {
            nFeatureIdx = j;
            vertext = m_face_Features.getVertexCoord(nFeatureIdx);
            texture = m_face_Features.getTextureCoord(nFeatureIdx);
            LogDebug.i(TAG, "face features enter i "+nFeatureIdx);
            idx = m_face_Features.getCoordIdx(nFeatureIdx);
            shader.setIdxArray(idx, nFeatureIdx, 0);
            shader.setVertexCoordArray(vertext, nFeatureIdx, 1);
            shader.setTextureCoordArray(texture, nFeatureIdx, 1);

            // A failed emoji mapping aborts before this feature is drawn, so the remaining
            // features are not drawn in this frame.
            i_err = bg_query_texture(vertext, nFeatureIdx, 1);
            if(i_err<0) {
                break;
            }

            i_err = shader.draw(super.getTextureId(), nFeatureIdx);
            if(i_err<0) {
                break;
            }

            pri_pointShaderDraw(vertext, nFeatureIdx);
        }
        return i_err;
    }

    /**
     * Handed to the mask renderer, which calls it while the mask FBO is attached, so the feature
     * meshes land in the mask texture.
     */
    private FaceDriftMaskRender.FaceDriftMaskCb m_mask_cb = new FaceDriftMaskRender.FaceDriftMaskCb() {
        @Override
        public int draw(VBOShaderNonTexture maskshader) {
            return shader_draw(maskshader);
        }
    };

    /**
     * Supplies the shader sources and, in features mode only, the mask and emoji inputs; in
     * contour mode every hook returns 0 without GL calls.
     */
    class FaceDriftShaderListen implements ShaderCb
    {
        private static final String TAG = "FaceDriftShaderListen";
        private String m_vertexShader = "";
        private String m_fragmentShader = "";
        private int mMaskTexHandler = 0;

        @Override
        public String getVertexShader()
        {
            return m_vertexShader;
        }
        @Override
        public String getFragmentShader(int idx) {
            return m_fragmentShader;
        }
        @Override
        public int init_additional_parame(int iProgId) 
        {
            int i_err = 0;

            if(m_bIsContoure==false)
            {
                mMaskTexHandler = GLES20.glGetUniformLocation(iProgId, "maskTexture");
                if ((i_err = GlUtil.checkGlError("glGetUniformLocation maskTexture")) < 0)
                    return i_err;

                // Reads m_back_texture_id as it is now, so setBackTextureId has to come before the
                // program is initialised.
                i_err = m_emoji_shader.init(iProgId,m_back_texture_id);
            }

            return i_err;
        }

        @Override
        public int set_additional_parame() 
        {
            int i_err = 0;
            if(m_bIsContoure==false)
            {
                // The maskTexture sampler reads unit 1, where the mask texture is bound next; the
                // emoji shader then uses unit 2.
                GLES20.glUniform1i(mMaskTexHandler, 1);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_mask_textureID);
                if ((i_err = GlUtil.checkGlError("glBindTexture")) < 0)
                    return i_err;

                i_err = m_emoji_shader.drawBegin(2, GLES20.GL_TEXTURE2);
            }

            return i_err;
        }

        public  void setVertexShader(String shader)
        {
            m_vertexShader = shader;
        }
        public void setFragementShader(String shader)
        {
            m_fragmentShader = shader;
        }

        @Override
        public int draw_end()
        {
            if(m_bIsContoure==false)
            {
                // Pairs with the drawBegin call in set_additional_parame.
                m_emoji_shader.drawEnd();
            }
            return 0;
        }
    }


}
