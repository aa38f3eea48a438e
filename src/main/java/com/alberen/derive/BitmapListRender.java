/*
 * Loads one image from a pelnotec resource into a GL texture and draws that texture into the
 * destination area. loadResource sets up an image manager from the resource path, takes the first
 * image URL, creates and configures the texture, decodes the file, records its size with
 * set_src_wh and uploads it. drawSelf_child decodes the property image URL again into the same
 * texture, and drawDst_child draws it through the copy shader. create must run before setDisMode,
 * which uses the copy shader. release_child frees the texture, the manager and the shader.
 */
package com.alberen.derive;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.welsatix.image.MTPelnotecInfoBean;
import com.welsatix.image.MTPelnotecInfoManager;
import com.welsatix.image.MTImageManager;
import com.welsatix.image.MTImagesTexture;
import com.alberen.base.RenderObj;
import com.alberen.utils.CopyShader;
import com.alberen.utils.ShaderUtils;

import java.util.List;

/**
 * Shows the first image of a pelnotec resource through one GL texture and copies it into the
 * destination viewport.
 */
public class BitmapListRender extends RenderObj {
    private static final String TAG = "BitmapListRender";
    private CopyShader m_copy_shader = null;

    private int[] m_texture_id = new int[1];
    /**
     * A negative id means there is no texture: both draw methods skip their work while it is
     * negative, and loadResource sets it to -1 when the resource lists no images.
     */
    private int mTextureID = -12345;
    private boolean m_bIsReady = false;
    /**
     * Passed as the second argument to CopyShader.init in create; the int constructor replaces the
     * default of 6.
     */
    private int m_copy_style = 6;
    private int m_coord_style = 2;
    private int m_nWidth = 0;
    private int m_nHeight = 0;
    private PointF m_scale_xy = new PointF();
    /**
     * Starts at -1, which is neither mode 0 nor 1, so setDisMode leaves the scale at 1 until a
     * real mode is set; it is also passed to every set_src_wh call.
     */
    private int m_display_mode = -1;
    private static final int SHADER_STYLE = 1;
    /**
     * Created on the first setDisMode call with mode 0 or 1 as an identity matrix; after that only
     * the diagonal x and y entries (indices 0 and 5) are overwritten.
     */
    private float mVertexScaleMatrix[] = null;
    private static final boolean mIsUsedSurfaceTexture = false;

    //bitmap
    private MTImagesTexture mImagesTexture;
    private MTImageManager m_ImageManager = null;

    private RImageManagerLister m_ImageListener = new RImageManagerLister();

    private class RImageManagerLister implements MTImageManager.ImageManagerListener {

        @Override
        public void onError(int err, String msg) {

        }
    }


    public BitmapListRender(int type_scale) {
        m_copy_style = type_scale;
    }

    /**
     * decodeFile returns null when the file cannot be decoded, and both callers turn that into -1.
     */
    private Bitmap getBitmap(String url) {
        return BitmapFactory.decodeFile(url, null);
    }

    public BitmapListRender() {
    }

    @Override
    public boolean IsReady() {
        return m_bIsReady;
    }

    @Override
    public int create(int isDoubleDraw) {
        // The copy shader is built only if the base create succeeded; on failure m_copy_shader
        // stays null.
        int err = super.create(isDoubleDraw);
        if (err >= 0) {
            m_copy_shader = new CopyShader(m_coord_style);
            err = m_copy_shader.init(SHADER_STYLE, m_copy_style);
        }
        return err;
    }

    @Override
    public int drawDst_child() {
        int err = 0;
        // Until loadResource has marked the object ready with a valid texture, this returns 0
        // without drawing.
        if (m_bIsReady && mTextureID >= 0) {
            GLES20.glViewport(m_dst_offx, m_dst_offy, m_dst_width, m_dst_height);
            err = m_copy_shader.draw(mTextureID);
        }
        return err;
    }

    @Override
    public int drawSelf_child() {
        int err = 0;
        Bitmap mBitmap = null;

        // Each call decodes the current property image, updates the source size and uploads it
        // into the texture made by loadResource. Any missing manager, info manager, URL or texture
        // leaves err at 0.
        if (m_ImageManager != null) {
            MTPelnotecInfoManager pelnotecInfoManager = m_ImageManager.getPelnotecManager();
            if (pelnotecInfoManager != null) {
                String imgUrl = pelnotecInfoManager.getPropertyImageUrl();
                if (imgUrl != null && mTextureID >= 0) {
                    mBitmap = getBitmap(imgUrl);
                    if (mBitmap == null) {
                        err = -1;
                    } else {
                        m_nWidth = mBitmap.getWidth();
                        m_nHeight = mBitmap.getHeight();
                        set_src_wh(m_nWidth, m_nHeight, m_display_mode);
                        err = ShaderUtils.s_texImage2D(SHADER_STYLE, mTextureID, mBitmap);
                    }
                }
            }
        }

        // The bitmap is recycled after the upload whatever the result, so no decoded bitmap
        // outlives the call.
        if (mBitmap != null) {
            mBitmap.recycle();
        }

        return err;
    }

    @Override
    public void enable(boolean isEnable) {
        super.enable(isEnable);
        // The images texture is released only once, because the field is cleared right after.
        if (!isEnable && mImagesTexture != null) {
            mImagesTexture.release();
            mImagesTexture = null;
        }
    }

    /**
     * @return the basic pelnotec config, or null if no pelnotec info is loaded
     */
    public MTPelnotecInfoBean.MTBasicPelnotecConfigBean getPelnotecConfig() {
        if (m_ImageManager != null) {
            MTPelnotecInfoManager pelnotecInfoManager = m_ImageManager.getPelnotecManager();
            if (pelnotecInfoManager != null) {
                return pelnotecInfoManager.getBasicPelnotecConfigBean();
            }
        }
        return null;
    }

    @Override
    public int getTextureId() {
        return mTextureID;
    }

    /**
     * @param pelnotec_url 美化文件路径
     */
    @Override
    public int loadResource(String pelnotec_url) {
        int err = -1;
        Bitmap mBitmap = null;
        // An empty path skips all loading and returns -1.
        if (!pelnotec_url.equals("")) { //符合要求
            // The manager and its listener are created once and reused on later loads; a negative
            // init result is returned unchanged.
            if (m_ImageManager == null) {
                m_ImageManager = new MTImageManager();
                m_ImageManager.setImageManagerListener(m_ImageListener);
            }

            err = m_ImageManager.initWithPelnotecInfo(pelnotec_url, false);
            if (err >= 0) {
                MTPelnotecInfoManager pelnotecInfoManager = m_ImageManager.getPelnotecManager();
                if (pelnotecInfoManager != null) {
                    List<String> urlList = pelnotecInfoManager.getImageUrl();
                    if (urlList != null && urlList.size() > 0) {
                        String imgUrl = urlList.get(0);
                        if (imgUrl != null) {
                            // The previous texture is deleted before a new name is generated into
                            // m_texture_id, so reloading does not keep both.
                            if (mTextureID > 0) {
                                GLES20.glDeleteTextures(1, m_texture_id, 0);
                            }
                            mTextureID = ShaderUtils.s_genTexId(SHADER_STYLE, m_texture_id);
                            // These early returns leave m_bIsReady as it was and skip recycling
                            // any bitmap.
                            if (mTextureID < 0) return -1;

                            err = ShaderUtils.s_setTexParam(SHADER_STYLE);
                            if (err < 0) return err;

                            //load and create texture
                            mBitmap = getBitmap(imgUrl);
                            if (mBitmap == null) {
                                return -1;
                            }
                            m_nWidth = mBitmap.getWidth();
                            m_nHeight = mBitmap.getHeight();
                            set_src_wh(m_nWidth, m_nHeight, m_display_mode);
                            err = ShaderUtils.s_texImage2D(SHADER_STYLE, mTextureID, mBitmap);
                            if (err < 0) return err;

                        }
                    } else {
                        mTextureID = -1;
                    }

                    if (mBitmap != null) {
                        mBitmap.recycle();
                    }
                    m_bIsReady = true;
                } else {
                    err = -1;
                }
            }
        }
        if (err != 0) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("loadResource: err:").append(err);
        }
        return err;
    }

    @Override
    public void release_child() {
        // Deletes the texture held in m_texture_id before the manager and shader it was used with
        // are released.
        if (mTextureID > 0) {
            GLES20.glDeleteTextures(1, m_texture_id, 0);
        }

        if (m_ImageManager != null) {
            m_ImageManager.release();
            m_ImageManager = null;
        }

        if (m_copy_shader != null) {
            m_copy_shader.release();
            m_copy_shader = null;
        }
    }

    /**
     * For modes 0 and 1, the x and y scale comes from the destination and image sizes and is
     * written to the shader's vertex matrix. Any other mode resets the returned point to (1, 1)
     * but leaves the matrix already on the shader as it was. The same PointF instance is returned
     * on every call.
     */
    public PointF setDisMode(int display_mode) {
        m_display_mode = display_mode;
        if ((m_display_mode == 0)
                || (m_display_mode == 1)) {
            if (mVertexScaleMatrix == null) {
                mVertexScaleMatrix = new float[16];
                Matrix.setIdentityM(mVertexScaleMatrix, 0);
            }
            ShaderUtils.s_get_window_scale(m_display_mode, m_dst_width, m_dst_height, m_nWidth, m_nHeight, m_scale_xy);
            mVertexScaleMatrix[0] = m_scale_xy.x;
            mVertexScaleMatrix[5] = m_scale_xy.y;
            m_copy_shader.setVertexMat(mVertexScaleMatrix);
        } else {
            m_scale_xy.x = 1.0f;
            m_scale_xy.y = 1.0f;
        }
        return m_scale_xy;
    }

    /**
     * This is the same style constant used to generate, configure and upload the texture.
     */
    public int getTextureType() {
        return SHADER_STYLE;
    }
}
