/*
 * Renders a 360 background image into an offscreen framebuffer and draws a texture into the
 * destination viewport. loadResource reads an info file through an image manager, decodes the
 * first listed image, sizes an FBO to it, and starts a VR360Drawer with that bitmap as background
 * before marking itself ready. drawSelf_child binds the FBO, lets the drawer draw, then unbinds.
 * drawDst_child draws the texture generated in create with the copy shader. create must run on a
 * GL thread before drawing, and setContext must be called before loadResource. Disabling or
 * releasing stops the drawer and frees the FBO.
 */
package com.alberen.derive;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.Pelnotec.drawer.VR360Drawer;
import com.welsatix.base.MTWeakContext;
import com.welsatix.image.MTPelnotecInfoManager;
import com.welsatix.image.MTImageManager;
import com.alberen.base.RenderObj;
import com.alberen.utils.CopyShader;
import com.alberen.utils.FBOCtrl;
import com.alberen.utils.ShaderUtils;

import java.util.List;

public class VR360Render extends RenderObj
{
    /**
     * Errors from the image manager are ignored.
     */
    private class VRImageManagerLister implements MTImageManager.ImageManagerListener {
        @Override
        public void onError(int msgType, String msg) {
        }
    }

    static private final String TAG = "VR360Render";
    static private final int SHADER_STYLE = 1;
 private CopyShader m_copy_shader = null;
 private int []m_texture_id = new int[1]; // 用来绑定过来纹理的texture_id
 /**
  * Keeps this value until create assigns a generated id; release_child deletes the texture only
  * when the id is positive.
  */
 private int mTextureID = -12345;
 private boolean m_bIsReady = false;
 private FBOCtrl m_tex_list;
 /**
  * Passed to CopyShader.init; the constructor taking iStyle replaces this default.
  */
 private int m_copy_style = 6; // default operation
 /**
  * Passed to the CopyShader constructor in create.
  */
 private int m_coord_style = 2;

 private int m_nWidth = 0;
 private int m_nHeight= 0;
 private PointF m_scale_xy = new PointF();
 /**
  * Stays -1 until setDisMode; loadResource passes it to set_src_wh.
  */
 private int m_display_mode = -1;
 private float[]  mVertexScaleMatrix = null;

 private MTImageManager m_ImageManager = null;

 private VR360Drawer mVR360Drawer;
 private VRImageManagerLister m_ImageListener = new VRImageManagerLister();
 private MTWeakContext mWeakContext;

public
    VR360Render()
{
    super();

}

public
    VR360Render(int iStyle)
{
    super();
    m_copy_style = iStyle;
}

@Override
public
    boolean IsReady()
{
    return m_bIsReady;
}

/**
 * 一定要再opengl环境里面调用
 * @param iTex_nums 一般是1个
 * @return >=0成功
 */
@Override
public int create(int iTex_nums)
{
    // Each step runs only if the previous one returned >= 0, so the result is the first failure or
    // the texture-parameter result.
    int iRet = super.create(iTex_nums);
    if (iRet >= 0) {
        m_copy_shader = new CopyShader(m_coord_style);
        iRet = m_copy_shader.init(1, m_copy_style);
        if (iRet >= 0) {
            // A negative id turns into -1 and skips the texture parameters.
            mTextureID = ShaderUtils.s_genTexId(1, m_texture_id);
            if (mTextureID < 0) {
                iRet = -1;
            } else {
                iRet = ShaderUtils.s_setTexParam(1);
            }
        }
    }
    return iRet;
}

@Override
public int drawDst_child()
{
    // Until loadResource finishes, nothing is drawn and 0 is returned.
    if (!m_bIsReady) {
        return 0; // 需要准备好资源后才能绘画
    }
    // The viewport is set from the base class's destination rectangle.
    GLES20.glViewport(m_dst_offx,  m_dst_offy, m_dst_width, m_dst_height);
    return m_copy_shader.draw(mTextureID);
}

@Override
public
    int drawSelf_child()
{

    if (mVR360Drawer != null) {
        // The drawer's output goes into the FBO. When the object is disabled or no FBO exists,
        // bind and unbind do nothing, and the drawer draws into whatever framebuffer is bound.
        draw_bind_child(); // 绑定到FBO
        mVR360Drawer.draw();
        draw_unbind_child();
    }
    return 0;
}

@Override
public void draw_bind_child()
{
    if (!super.is_enable()) {
        return;
    }
    if (m_tex_list != null) {
        m_tex_list.attach(0);
        // The viewport matches the FBO, which is sized to the background bitmap.
        GLES20.glViewport(0,  0, m_nWidth, m_nHeight);
    }
}

@Override
public void draw_unbind_child()
{
    if (!super.is_enable()) {
        return;
    }
    if (m_tex_list != null) {
        m_tex_list.detach();
    }
}

/**
 * 关闭时释放绘制器和FBO
 * @param bEnable false or true
 */
@Override
public void enable(boolean bEnable)
{
    super.enable(bEnable);
    // The drawer and FBO are dropped but m_bIsReady is left as is; loadResource rebuilds them.
    if (false == bEnable) {
        if (mVR360Drawer != null) {
            mVR360Drawer.stopRender();
            mVR360Drawer = null;
        }
        if (m_tex_list != null) {
            m_tex_list.release();
            m_tex_list = null;
        }
    }
}

@Override
public int getTextureId() {
    // Returns the FBO's first texture, so loadResource must have created m_tex_list.
    return m_tex_list.get_tex_id(0);
}

/**
 * 读取Fabby信息里的第一张图片作为背景，并创建FBO和VR360绘制器
 *
 * @param path       Fabby信息路径
 * @return <0失败
 */
@Override
public int loadResource(String path)
{
    int iRet = -1;
    // An empty path returns -1.
    if (path.equals("")) {
        return iRet;
    }

    if (null == m_ImageManager) {
        m_ImageManager = new MTImageManager();
        m_ImageManager.setImageManagerListener(m_ImageListener);
    }

    // A negative init result is returned as is, and the object is not marked ready.
    iRet = m_ImageManager.initWithPelnotecInfo(path, false);
    if (iRet < 0) {
        return iRet;
    }
    MTPelnotecInfoManager pelnotecManager = m_ImageManager.getPelnotecManager();
    // A missing manager returns init's result without marking the object ready.
    if (pelnotecManager == null) {
        return iRet;
    }

    List<String> imgList = pelnotecManager.getImageUrl();
    Bitmap bitmap = null;
    // Only the first image is used. An empty list skips the FBO and drawer, yet the object is
    // still marked ready.
    if (imgList.size() > 0) {
        String imgPath = imgList.get(0);
        if (imgPath != null) {
            bitmap = getBitmap(imgPath);
            if (null == bitmap) {
                return -1;
            }
            m_nWidth = bitmap.getWidth();
            m_nHeight = bitmap.getHeight();
            // The bitmap size becomes the source size; for a 4096x2048 image, the FBO below is
            // also 4096x2048.
            set_src_wh(m_nWidth, m_nHeight, m_display_mode);
// fbo list
            if (null != m_tex_list) {
                m_tex_list.release();
                m_tex_list = null;
            }
            // Any previous FBO is released before a new one is built at the bitmap size.
            m_tex_list = new FBOCtrl(5);
            iRet = m_tex_list.init(1, m_nWidth, m_nHeight);
            if (iRet < 0) {
                return iRet;
            }

            // Without setContext this returns -1, after the FBO has already been built.
            if (null == mWeakContext) {
                return -1;
            }
            // The previous drawer is stopped so each load starts a fresh one with the new
            // background.
            if (mVR360Drawer != null) {
                mVR360Drawer.stopRender();
                mVR360Drawer = null;
            }
            if (mVR360Drawer == null) {
                mVR360Drawer = new VR360Drawer(mWeakContext.getContext(), null);
                mVR360Drawer.startRender();
                mVR360Drawer.setBgImage(bitmap);
            }
        }
    }
    // The decoded bitmap is recycled once it has been passed to the drawer.
    if (bitmap != null) {
        bitmap.recycle();
    }

    m_bIsReady = true;

    return iRet;
}

@Override
public void release_child()
{
    if (null != mVR360Drawer) {
        mVR360Drawer.stopRender();
        mVR360Drawer = null;
    }
    if (null != m_tex_list) {
        m_tex_list.release();
        m_tex_list = null;
    }
    if (m_ImageManager != null) {
        m_ImageManager.release();
        m_ImageManager = null;
    }
    // The texture is deleted only when create produced a positive id.
    if (mTextureID > 0) {
        GLES20.glDeleteTextures(1, m_texture_id, 0);
    }
    if (null != m_copy_shader) {
        m_copy_shader.release();
        m_copy_shader = null;
    }
}

public void setContext(Context context) {
    mWeakContext = new MTWeakContext(context);
}

public PointF setDisMode(int dis_mode)
{
    m_display_mode = dis_mode;
    // Modes 0 and 1 scale the vertices. Diagonal entries 0 and 5 of the identity matrix scale x
    // and y; for example, a scale of (0.5, 1) halves the quad's width. m_copy_shader must exist,
    // so create must have run.
    if (m_display_mode == 0 ||
            m_display_mode == 1) {
        if (mVertexScaleMatrix == null) {
            mVertexScaleMatrix = new float[16];
            Matrix.setIdentityM(mVertexScaleMatrix, 0);
        }
        ShaderUtils.s_get_window_scale(m_display_mode, m_dst_width, m_dst_height,
            m_nWidth, m_nHeight, m_scale_xy);

        mVertexScaleMatrix[0] = m_scale_xy.x;
        mVertexScaleMatrix[5] = m_scale_xy.y;

        m_copy_shader.setVertexMat(mVertexScaleMatrix);
    } else {
        // Any other mode reports a scale of 1 and leaves the shader's vertex matrix unchanged.
        m_scale_xy.x = 1;
        m_scale_xy.y = 1;
    }
    return m_scale_xy;
}

private Bitmap getBitmap(String path) {
    // Returns null when the file cannot be decoded, and loadResource then returns -1.
    Bitmap bitmap = BitmapFactory.decodeFile(path, null);
    return bitmap;
}
}
