/*
 * Draws each input frame through a beauty filter into offscreen targets, and can add a
 * landmark-driven face-warp pass after it. set_param must run first, because it sizes and creates
 * the effect target (m_tex_list), the shape target (m_shape_fbo) and both shaders. On the first
 * ready frame, drawDst_child lazily creates the beauty filter, the blur renderer and a private
 * texture-backed framebuffer, then fetches the texture matrix and calls effect_draw. effect_draw
 * gets face points from the callback, redirects output with bind(), runs the filter (adding a
 * Gaussian blur pass while the blur counter is above zero) or falls back to a plain copy, and
 * restores the framebuffer with unbind(). getTextureId exposes whichever target received the last
 * pass, and release_child frees every GL object.
 */
package com.alberen.derive;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.bralefen.live.hd.GPUImageFilterQhSoften;
import com.ralrito.utils.LogDebug;
import com.bribenor.BaseGLUtils;
import com.bribenor.GaussianBlurRender;
import com.alberen.base.RenderManager;
import com.alberen.utils.CopyShaderEx;
import com.alberen.utils.EffectParams;
import com.alberen.utils.FBOCtrl;
import com.alberen.utils.FaceDetectCb;
import com.alberen.utils.FaceShapeFatShader;
import com.renroza.GlUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class SurfaceTextureRenderEffect extends SurfaceTextureRender
{
	/**
	 * Blur strength used while too few face points are valid; mBlurSize is reset to this value and
	 * then counts down by one per good frame, so blur fades out over ten consecutive frames with a
	 * face.
	 */
	private static final float MAX_BULR_SIZE = 10.0f;
	private static final String TAG = "SurfaceTextureRenderEffect";
	private static final float[] FULL_RECTANGLE_COORDS = {
    		-1.0f, -1.0f,   // 0 bottom left
    		 1.0f, -1.0f,   // 1 bottom right
    		-1.0f,  1.0f,   // 2 top left
    		 1.0f,  1.0f,   // 3 top right
	};
    private static final float[] FULL_RECTANGLE_TEX_COORDS = {
    		0.0f, 0.0f,     // 0 bottom left
    		1.0f, 0.0f,     // 1 bottom right
    		0.0f, 1.0f,     // 2 top left
    		1.0f, 1.0f      // 3 top right
    };
    /**
     * Shared static buffers that mVertexArray and mTexCoordArray point to; they are handed to the
     * beauty filter on every draw.
     */
    private static final FloatBuffer FULL_RECTANGLE_BUF = GlUtil.createFloatBuffer(FULL_RECTANGLE_COORDS);
    private static final FloatBuffer FULL_RECTANGLE_TEX_BUF = GlUtil.createFloatBuffer(FULL_RECTANGLE_TEX_COORDS);
	
    /**
     * 在初始化之前设置是否使用学院算法
     */
    public static boolean m_bUseAcademia = true;
    /**
     * The flag is static, so it affects every instance: it picks the bind/unbind path on each
     * frame and decides whether the beauty filter is lazily created at all.
     */
    public static void setUseAcademiaBeforeInit(boolean value){
    	m_bUseAcademia = value;
    }
    
	/**
	 * When true, or when face shaping is on, the beauty output goes to m_tex_list instead of the
	 * framebuffer bound at draw time.
	 */
	private boolean      m_bIsUseFBO = false;
	private CopyShaderEx m_copy_shader;// 拷贝图像到FBO
	private FBOCtrl      m_shape_fbo;
	private FaceShapeFatShader  m_shape_shader;// 大小眼、瘦脸
	private int m_nRealWidth      = 0;// 真实宽度
	private int m_nRealHeight     = 0;// 真实高度
	/**
	 * Divisor from real frame size to landmark coordinate size, set by set_param: 720x1280 at
	 * scale 4 gives a 180x320 detection frame; it must not be zero because integer divisions by it
	 * are passed to the filter and shape shader.
	 */
	private int m_scale_dectect   = 4;
	private FaceDetectCb        m_face_cb = null;
	private FBOCtrl             m_tex_list = null;// 效果图像
	private String              m_beautyModelPath = "";// 模型文件夹路径
	private float[] mBeautyPt = null;
	/**
	 * Reused 4x4 texture transform, refilled every frame from the SurfaceTexture or the texture
	 * interface.
	 */
	private float[] mSTMatrix = new float[16];
	private FloatBuffer mVertexArray = FULL_RECTANGLE_BUF;
    private FloatBuffer mTexCoordArray = FULL_RECTANGLE_TEX_BUF;
	private int       makeupMode = 1;
	private int       flipX = 0;
	private int       flipY = 0;
	private float     ratioLevel = 0.6f;
	private float     softLevel = 0.f;
	private float     whiteLevel = 0.f;
	private float     saturateLevel = 0.f;
	private float     contrastLevel = 0.f;
	private float     slLevel = 0.f;// 瘦脸
	private float     xlLevel = 0.f;// 下巴
	private float     sbLevel = 0.f;// 缩鼻
	private float     eyeLevel = 0.f;// 大眼
	private float     cubeLevel = 0.f;// 立方体效果
	private int       imgRotate = 270;// 图像方向
	private boolean   m_bUseFaceShape = false;// 使用弯曲脸
	private GPUImageFilterQhSoften m_gpubeauty = null;
	
	private boolean mUseGaussianBlur = false;
	private boolean mBlurStarted = false;
	private float mBlurSize = MAX_BULR_SIZE;
	/**
	 * One framebuffer and one texture at real size, created together on first draw; while blur is
	 * active the filter renders into them and the blur renderer then samples mTextureIds[0].
	 */
	private int mFramebuffers[];
	private int mTextureIds[];
	private GaussianBlurRender mBlurRender;
	private RenderManager.GaussianBlurCallback mGaussianBlurCallback;
	
	/**
	 * Framebuffer binding saved by bind() so unbind() can restore it.
	 */
	private int[] m_pre = new int[1];
	/**
	 * 95 landmark points that the callback writes into; they are preallocated in the constructor
	 * and reused every frame, with mBeautyPt holding the same points flattened as 190 floats.
	 */
	private PointF[] mPointFace = new PointF[95];
	
	public void setIsUseFBO(boolean value) {
		m_bIsUseFBO = value;
	}
	
	public void setFaceDetectCb(FaceDetectCb cb){
		m_face_cb = cb;
	}
	
	public void setBeautyModelPath(String path){
		m_beautyModelPath = path;
	}
	
	public SurfaceTextureRenderEffect(int shaderStyle)
	{
		super(shaderStyle);
		
		for (int i = 0; i < mPointFace.length; i++)
		{
			mPointFace[i] = new PointF();
		}
		
		mBeautyPt = new float[2 * 95];
	}

	/**
	 * Landmarks are fetched only for blur or a positive shape level; soften, whitening, saturation
	 * and contrast alone never call the face callback.
	 */
	private boolean IsEffectUseFace()
	{
		return mUseGaussianBlur || (slLevel > 0) || (xlLevel > 0) || (sbLevel > 0) || (eyeLevel > 0) || (cubeLevel > 0);
	}

	/**
	 * With no callback this reports false; otherwise the callback fills mPointFace in place and
	 * its return value says whether a face was found.
	 */
	private boolean IsFaceDetectAvail()
	{
		return null == m_face_cb ? false : (m_face_cb.onGetFace(mPointFace));
	}

	private boolean IsUseFaceShape()
	{
		return m_bUseFaceShape;
	}

	/**
	 * Chooses where the next draw lands: with FBO or face shape plus academia, the filter is told
	 * to target m_tex_list's framebuffer; without academia, m_tex_list is attached; with neither
	 * FBO nor face shape, the filter targets the currently bound framebuffer. In the academia and
	 * plain cases the current binding is saved first.
	 */
	private void bind()
	{
		if (m_bIsUseFBO || IsUseFaceShape())
		{
			if (m_bUseAcademia){
				GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, m_pre, 0);
				if (null != m_gpubeauty)
				{
					m_gpubeauty.set_frame_buffer(m_tex_list.get_frame_buffer(0));
				}
			} else {
				m_tex_list.attach(0);
			}
		}
		else
		{
			GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, m_pre, 0);
			if (null != m_gpubeauty)
			{
				m_gpubeauty.set_frame_buffer(m_pre[0]);
			}
		}
	}

	/**
	 * Mirrors bind(): it detaches m_tex_list in the non-academia FBO case, and otherwise rebinds
	 * the framebuffer saved in m_pre.
	 */
	private void unbind()
	{
		if (m_bIsUseFBO || IsUseFaceShape())
		{
			if (m_bUseAcademia){
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_pre[0]);
			} else {
				m_tex_list.detach();
			}
		}
		else
		{
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_pre[0]);
		}
	}

	/**
	 * Returns the filter, blur or copy result; a negative value means failure. pt stays null
	 * unless a face was found, so the filter then gets no landmarks and face_num stays 0, which
	 * keeps blur at its maximum.
	 */
	@SuppressLint("WrongCall") 
	private int effect_draw(SurfaceTexture st, int inputTexId, float[] texMatrix)
	{
		int ret = 0;

		int face_num = 0;
		float[] pt = null;
		
		if (IsEffectUseFace())
		{
			if (IsFaceDetectAvail())
			{
				pt = mBeautyPt;
				// Flattens the 95 points into interleaved x,y pairs. A point counts as valid only
				// inside the detection-size frame: for 720x1280 at scale 4, x must be in [0,180)
				// and y in [0,320).
				for (int i = 0; i < mPointFace.length; i++)
				{
					mBeautyPt[i * 2 ] = mPointFace[i].x;
					mBeautyPt[i * 2 + 1] = mPointFace[i].y;
					if (mBeautyPt[i * 2] >= 0 && mBeautyPt[i * 2] < m_nRealWidth/(float)m_scale_dectect && mBeautyPt[i * 2 + 1] >= 0 && mBeautyPt[i * 2 + 1] < m_nRealHeight/(float)m_scale_dectect)
					{
						face_num++;
					}
				}
			}
		}

		// Binding must happen before any draw so that the filter, blur or copy output lands in the
		// target chosen for this frame.
		bind();

		if (m_gpubeauty != null)
		{
			if (face_num < 60)// 有效人脸点不足时恢复最大模糊程度
			{
				mBlurSize = MAX_BULR_SIZE;
			}
			else if (mBlurSize > 0)
			{
				mBlurSize--;
			}
			
			if (mUseGaussianBlur && mBlurSize > 0)// 高斯模糊
			{
				// onBlurStarted fires only on the transition into blurring, not on every blurred
				// frame.
				if (mBlurStarted == false)
				{
					mBlurStarted = true;
					if (null != mGaussianBlurCallback)
					{
						mGaussianBlurCallback.onBlurStarted();
					}
				}

				// The filter's target is swapped to the private framebuffer so its output fills
				// mTextureIds[0]; the previous target is then rebound and the blur renderer draws
				// that texture into it at full real size.
				int prevFrameBuffer = m_gpubeauty.get_frame_buffer();
				m_gpubeauty.set_frame_buffer(mFramebuffers[0]);
				
				ret = m_gpubeauty.onDraw(m_nRealWidth / m_scale_dectect, m_nRealHeight / m_scale_dectect, imgRotate, flipX, flipY, m_nRealWidth, m_nRealHeight,
						inputTexId, mVertexArray, mTexCoordArray, texMatrix, pt, makeupMode, ratioLevel,
						softLevel, whiteLevel, saturateLevel, contrastLevel, slLevel, xlLevel, sbLevel, eyeLevel, cubeLevel);
				// A failed filter draw skips the blur pass, and its negative code is returned
				// after unbind.
				if (ret >= 0)
				{
					GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, prevFrameBuffer);
					BaseGLUtils.checkGLError("glBindFramebuffer()");

					mBlurRender.setBlurSize(mBlurSize);// 设置高斯模糊效果
					ret = mBlurRender.onDraw(null, mTextureIds[0], null, m_nRealWidth, m_nRealHeight);
				}
			}
			else
			{
				if (mBlurStarted)
				{
					mBlurStarted = false;
					if (null != mGaussianBlurCallback)
					{
						mGaussianBlurCallback.onBlurStoped();
					}
				}
				
				ret = m_gpubeauty.onDraw(m_nRealWidth / m_scale_dectect, m_nRealHeight / m_scale_dectect, imgRotate,  flipX, flipY, m_nRealWidth, m_nRealHeight,
						inputTexId, mVertexArray, mTexCoordArray, texMatrix, pt, makeupMode, ratioLevel,
						softLevel, whiteLevel, saturateLevel, contrastLevel, slLevel, xlLevel, sbLevel, eyeLevel, cubeLevel);
			}
			
			LogDebug.i(TAG, "mode " + makeupMode + " ratioLevel " + ratioLevel + " softLevel " + softLevel + " whiteLevel " + whiteLevel +
				" saturateLevel " + saturateLevel + " contrastLevel " + contrastLevel + " slLevel " + slLevel +
					" xlLevel " + xlLevel + " sbLevel " + sbLevel + " eyeLevel " + eyeLevel + " cubeLevel " + cubeLevel);
		}
		else
		{
			// Fallback when no beauty filter exists (academia off); on failure unbind still runs
			// so the caller's framebuffer is restored before the error code returns.
			m_copy_shader.setTextureMat(texMatrix);
			ret = m_copy_shader.draw(inputTexId);
			if (ret < 0) {
				unbind();
				return ret;
			}
		}

		unbind();
		
		// Face shape forced bind() onto m_tex_list, so this pass reads that texture and draws it
		// warped into m_shape_fbo when FBO output is on, or otherwise into whatever framebuffer
		// unbind left bound, using the destination viewport.
		if (IsUseFaceShape())
		{
			if (m_bIsUseFBO)
			{
				m_shape_fbo.attach(0);
			}
			GLES20.glViewport(m_dst_offx, m_dst_offy, m_dst_width, m_dst_height);

			int texId = m_tex_list.get_tex_id(0);
			
			// Points found this frame are reused; if none were requested, the callback is asked
			// again here, and null is passed when it finds no face.
			PointF[] val = pt != null ? mPointFace : (IsFaceDetectAvail() ? mPointFace : null);
			m_shape_shader.draw(texId, val, m_nRealWidth / m_scale_dectect, m_nRealHeight / m_scale_dectect);
			
			if (m_bIsUseFBO)
			{
				m_shape_fbo.detach();
			}
		}

		return ret;
	}

	/**
	 * Reads the bound framebuffer from the origin, flips the rows because GL rows start at the
	 * bottom, encodes a JPEG at quality 75 and logs how long each stage took.
	 */
	private void saveFrameEx(File filePath, int nWidth, int nHeight)
	{  
		OutputStream bos = null;

		int[] out = new int[nWidth * nHeight];

		IntBuffer ib = IntBuffer.allocate(nWidth * nHeight);

		long start = System.currentTimeMillis();

		GLES20.glReadPixels(0, 0, nWidth, nHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib);

		long readPixels = System.currentTimeMillis();
		int width = nWidth;
		int height = nHeight;
		int[] argb = ib.array();

		// 上下翻转
		for (int j = 0; j < height; ++j)
		{
			for (int i = 0; i < width; ++i)
			{
				// Example with height 4: source row 0 becomes output row 3 and row 3 becomes row
				// 0.
				out[(height - j - 1) * width + i] = argb[j * width + i];
			}
		}

		long convert = System.currentTimeMillis();
		Bitmap bmp = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
		bmp.copyPixelsFromBuffer(IntBuffer.wrap(out));

		long copyPixel = System.currentTimeMillis();
		long compress;
		long recycle;
		try
		{
			try
			{
				bos = new BufferedOutputStream(new FileOutputStream(filePath.toString()));
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			bmp.compress(Bitmap.CompressFormat.JPEG, 75, bos);
			compress = System.currentTimeMillis();
			bmp.recycle();
			recycle = System.currentTimeMillis();
		}
		finally
		{
			if (null != bos)
			{  
				try
				{  
					bos.close();  
				}
				catch (IOException e)
				{  
					e.printStackTrace();  
				}  
			}
		}

		LogDebug.e(TAG, "glReadPixels " + (readPixels - start) + " convert " + (convert - readPixels) + " copyPixelsFromBuffer " + (copyPixel - convert) + " compress " + (compress - copyPixel) + " recycle " + (recycle - compress));
	}
	
	@Override
	public int drawDst_child() { 
		int ret = 0;
		
		long begin = System.currentTimeMillis();
		// When the base reports no ready frame, nothing is drawn and 0 is returned.
		if (super.IsFrameReady())
		{
			GLES20.glViewport(m_dst_offx, m_dst_offy, m_dst_width, m_dst_height);
			LogDebug.i(TAG, "20170509 VIEWPORT width " + m_dst_width + " height " + m_dst_height);

			// Lazy creation needs the GL context current on this thread; an empty model path
			// returns -1 and the creation is retried on the next frame.
			if (m_gpubeauty == null && m_bUseAcademia)
			{
				if (m_beautyModelPath.equals(""))
				{
					LogDebug.e(TAG, "m_beautyModelPath empty");
					return -1;
				}
				
				m_gpubeauty = new GPUImageFilterQhSoften(m_beautyModelPath);
				mBlurRender = new GaussianBlurRender();
				if (getShaderStyle() == 0)// OES外部纹理输入
				{
					m_gpubeauty.set_use_oes(1);
					mBlurRender.init(true);
				}
				else
				{
					m_gpubeauty.set_use_oes(0);
					mBlurRender.init(false);
				}
					
				mTextureIds = new int[1];
				GLES20.glGenTextures(1, mTextureIds, 0);  
				BaseGLUtils.checkGLError("glGenTextures()");  
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureIds[0]);
				BaseGLUtils.checkGLError("glBindTexture()");
				// The blur texture is sized from the dimensions at creation time; later set_param
				// calls reallocate m_tex_list and m_shape_fbo but not this texture.
				GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, m_nRealWidth, m_nRealHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
				BaseGLUtils.checkGLError("glTexImage2D()");
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
				BaseGLUtils.checkGLError("glTexParameterf()");
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
				BaseGLUtils.checkGLError("glTexParameterf()");
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
				BaseGLUtils.checkGLError("glTexParameterf()");
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
				BaseGLUtils.checkGLError("glTexParameterf()");
				
				mFramebuffers = new int[1];
				GLES20.glGenFramebuffers(1, mFramebuffers, 0);
				BaseGLUtils.checkGLError("glGenFramebuffers()");
				
				// The current binding is saved and restored so that creating the blur framebuffer
				// leaves the caller's target untouched; an incomplete framebuffer throws instead
				// of returning an error.
				int[] pre_frame_buffers = new int[1];
				GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, pre_frame_buffers, 0);
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffers[0]);
				BaseGLUtils.checkGLError("glBindFramebuffer()");
				GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mTextureIds[0], 0);
				BaseGLUtils.checkGLError("glFramebufferTexture2D()");
				int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
				BaseGLUtils.checkGLError("glCheckFramebufferStatus()");
				if (status != GLES20.GL_FRAMEBUFFER_COMPLETE)
				{
					throw new RuntimeException("glCheckFramebufferStatus, status: " + status);
				}
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, pre_frame_buffers[0]);
				BaseGLUtils.checkGLError("glBindFramebuffer(0)");
			}

			// The transform comes from the SurfaceTexture if present, else from mTextureInterface;
			// with neither, the frame fails with -1.
			SurfaceTexture st = super.getSurfaceTexture();
			if (st != null)
			{
				st.getTransformMatrix(mSTMatrix);
			}
			else
			{
				if (mTextureInterface != null)
				{
					mTextureInterface.getTransformMatrix(mSTMatrix);
				}
				else
				{
					return -1;
				}
			}
			
			// super.getTextureId() is the base input texture, not this class's output texture.
			ret = effect_draw(st, super.getTextureId(), mSTMatrix);
			if (ret < 0)
			{
				return ret;
			}

			long end = System.currentTimeMillis();
			LogDebug.i(TAG, "20170508 effect draw time " + (end - begin));
		}
		
		return ret;
    }
	
	/**
	 * Returns the output of the last pass: the shape target when face shaping is on, otherwise the
	 * effect target; set_param must have run or these targets are null.
	 */
	@Override
	public int getTextureId() {
		if(IsUseFaceShape()){
			return m_shape_fbo.get_tex_id(0);
		}
		else{
			return m_tex_list.get_tex_id(0);
		}
    }
	
	/**
	 * Each call releases and recreates both targets at the new size, while the copy and shape
	 * shaders are created only once; the first negative init result is returned and later steps
	 * are skipped.
	 */
	public int set_param(int realWidth, int realHeight, int scale_dec)
	{
		m_nRealWidth      = realWidth;
		m_nRealHeight     = realHeight;
		m_scale_dectect   = scale_dec;

		if(m_tex_list != null){
			m_tex_list.release();
			m_tex_list = null;
		}
		m_tex_list = new FBOCtrl(5);
		int ret = m_tex_list.init(1, m_nRealWidth, m_nRealHeight);
		if(ret < 0){
			return ret;
		}
		
		if (m_copy_shader == null)
		{
			m_copy_shader = new CopyShaderEx(1);
			m_copy_shader.setShaderListener(null);
			ret = m_copy_shader.init(getShaderStyle(), 10);
			if (ret < 0){
				return ret;
			}
		}
		
		if(m_shape_fbo != null){
			m_shape_fbo.release();
			m_shape_fbo = null;
		}
		m_shape_fbo = new FBOCtrl(5);
		ret = m_shape_fbo.init(1, m_nRealWidth, m_nRealHeight);
		if(ret < 0){
			return ret;
		}
		
		if (m_shape_shader == null)
		{
			m_shape_shader = new FaceShapeFatShader(1);
			m_shape_shader.setShaderListener(null);
			ret = m_shape_shader.init(1, 10);
			if (ret < 0){
				return ret;
			}
		}

		return ret;
	}
	
	/**
	 * Null or empty turns face shaping off and any other path turns it on, even if the reload
	 * fails; the result is 0 when the shape shader does not exist yet.
	 */
	public int reloadLiquifyShader(String file_path){
		int ret = 0;
		if(file_path == null || file_path.equals("")){
			m_bUseFaceShape = false;
		}
		else{
			m_bUseFaceShape = true;
		}
		
		if(m_shape_shader != null){
			ret = m_shape_shader.reloadLiquifyShader(file_path);
		}
		return ret;
	}
	
	/**
	 * Params are mapped by index: 0 to 9 are the effect levels and 11 and 12 are flips, truncated
	 * to int; a null argument changes nothing.
	 */
	public void setEffectParams(EffectParams params){
		if(params != null){
			imgRotate = params.getImgRotate();
			makeupMode 					= params.get_makeup_mode();
			flipX               	  	= (int)params.get_effect_param(11);
			flipY               	  	= (int)params.get_effect_param(12);
			ratioLevel                  = params.get_effect_param(0);
			softLevel                   = params.get_effect_param(1);
			whiteLevel                  = params.get_effect_param(2);
			saturateLevel               = params.get_effect_param(3);
			contrastLevel               = params.get_effect_param(4);
			slLevel                     = params.get_effect_param(5);
			xlLevel                     = params.get_effect_param(6);
			sbLevel                     = params.get_effect_param(7);
			eyeLevel                    = params.get_effect_param(8);
			cubeLevel                   = params.get_effect_param(9);
			
			LogDebug.i(TAG, "setEffectParams mode " + makeupMode + " ratioLevel " + ratioLevel + " softLevel " + softLevel + " whiteLevel " + whiteLevel +
					" saturateLevel " + saturateLevel + " contrastLevel " + contrastLevel + " slLevel " + slLevel +
						" xlLevel " + xlLevel + " sbLevel " + sbLevel + " eyeLevel " + eyeLevel + " cubeLevel " + cubeLevel);
		}
	}
	
	/**
	 * The callback is stored with the flag and is notified on transitions in effect_draw.
	 */
	public void setUseGaussianBlur(boolean useGaussianBlur, RenderManager.GaussianBlurCallback callback)
	{
		mUseGaussianBlur = useGaussianBlur;
		mGaussianBlurCallback = callback;
	}
	
	/**
	 * GL objects are deleted here, so the context must be current; the landmark arrays and
	 * callback are dropped and the base class releases last.
	 */
	@Override
	public void release_child() {
		if (m_gpubeauty != null)
		{
			m_gpubeauty.onDestroy();
			m_gpubeauty = null;
		}
		if (mBlurRender != null)
		{
			mBlurRender.release();
			mBlurRender = null;
		}
		if (mTextureIds != null)
		{
			GLES20.glDeleteTextures(1, mTextureIds, 0);
			BaseGLUtils.checkGLError("glDeleteTextures()");
			mTextureIds = null;
		}
		if (mFramebuffers != null)
		{
			GLES20.glDeleteFramebuffers(1, mFramebuffers, 0);
			BaseGLUtils.checkGLError("glDeleteFramebuffers()");
			mFramebuffers = null;
		}
		
		if (m_tex_list != null)
		{
			m_tex_list.release();
			m_tex_list = null;
		}

		if (m_copy_shader != null)
		{
			m_copy_shader.release();
			m_copy_shader = null;
		}
		if (m_shape_fbo != null)
		{
			m_shape_fbo.release();
			m_shape_fbo = null;
		}
		if (m_shape_shader != null)
		{
			m_shape_shader.release();
			m_shape_shader = null;
		}

		if (mPointFace != null)
		{
			for (int i = 0; i < mPointFace.length; i++)
			{
				mPointFace[i] = null;
			}
			mPointFace = null;
		}
		mBeautyPt = null;
		m_face_cb = null;
		
		super.release_child();
	}
}
