/*
 * Turns frames written to a SurfaceTexture into encoded video through a native encoder, with the
 * GL and native work queued on one private render thread. init synchronously creates the thread,
 * an EGL context, an external OES texture and its SurfaceTexture. It then queues the building of
 * an offscreen framebuffer, a color-converting filter and the JSON encoder settings that go to
 * nativeInit. Each available frame is drawn into the framebuffer and handed to the native side
 * with a millisecond timestamp, an ROI string and any pending bitrate. Encoded packets come back
 * through onDataAvaiable and errors through objectNotify, and both are passed on to the
 * video_cap_interf callback; release tears everything down on the same thread before stopping it.
 */
package com.lorriro.media;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.hw.gles.EglCoreProxy;
import com.hw.gles.IEGLProxy;
import com.interf.video_cap_interf;
import com.ralrito.utils.LogDebug;
import com.bribenor.BaseFilter.BaseFilter2;
import com.bribenor.BaseGLUtils;
import com.bribenor.FramebufferCore;
import com.lorriro.base.SLObjectNotify;
import com.lorriro.media.json.SLRawPusherInfo;
import com.utils.thread.BaseThread2;

import java.nio.ByteBuffer;

public class LorriRoCodec extends SLBaseDataUpload implements SLObjectNotify, SurfaceTexture.OnFrameAvailableListener {
    final private static String TAG = LorriRoCodec.class.getSimpleName();

    /**
     * Values passed to the callback's onErr: -1 is raised by init itself when nativeInit fails,
     * while -3 and -4 are the only native codes objectNotify forwards.
     */
    public static final int NOTIFY_ERROR_INIT = -1;
    public static final int NOTIFY_ERROR_ENCODE = -3;
    public static final int NOTIFY_ERROR_LICENSE = -4;
    public static final int MSG_ID_NORMAL = 0;

    /**
     * Set once in init and never cleared; every path that uses it checks for null first.
     */
    private video_cap_interf m_callback;
    private LorriRoRoiInterface m_roiInterface;
    /**
     * Pending bitrate that adjustBitrate writes on the render thread; the next frame passes it to
     * nativeSetVideoData and then resets it to 0.
     */
    private int m_bitrate = 0;


    private BaseThread2 mRenderThread;
    private IEGLProxy mEglProxy;

    private int[] mTextures;
    private SurfaceTexture mSurfaceTexture;

    /**
     * mVertexMatrix is built once in init as a vertical flip, while mTextureMatrix is refreshed
     * from the SurfaceTexture on every frame.
     */
    private final float[] mVertexMatrix = new float[16];
    private final float[] mTextureMatrix = new float[16];

    private FramebufferCore mFramebuffer;
    private BaseFilter2 mFilter;

    private int mWidth;
    private int mHeight;

    /**
     * Each column of the mat4 is dotted with (r, g, b, 1), so its fourth entry adds a constant
     * offset; val.x, val.y and val.z come from the first, second and third rows as written, and
     * the output stores them swapped as blue, green and red, keeping the source alpha.
     */
    private final static String TOYUV601_FRAGMENT_OES_SHADER =
			"#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "const mat4 RGBATOYUV601 = mat4(\n" +
            "\t0.2569,  0.5044,  0.0979,  0.0627451092,\n" +
            "\t-0.1483, -0.2911, 0.4394,  0.501960754,\n" +
            "\t0.4394,  -0.3679, -0.0715, 0.501960814,\n" +
            "\t0,       0,       0,       1);\n" +
            "void main() {\n" +
            "    vec4 tr = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec4 val = vec4(tr.rgb,1.0) * RGBATOYUV601;\n" +
            "    gl_FragColor = vec4(val.b, val.g, val.r, tr.a);\n" +
            "}";

	/**
	 * Same layout and channel order as the shader above, with a different conversion matrix; init
	 * builds its filter from the other one.
	 */
	private final static String TOYUV709_FRAGMENT_OES_SHADER =
			"#extension GL_OES_EGL_image_external : require\n" +
			"precision mediump float;\n" +
			"varying vec2 textureCoordinate;\n" +
			"uniform samplerExternalOES inputImageTexture;\n" +
			"const mat4 RGBATOYUV709 = mat4(\n" +
			"    0.182585880,  0.614230573,  0.0620070584,  0.0627451092,\n" +
			"    -0.100643739, -0.338571936, 0.439215690,   0.501960754,\n" +
			"    0.439215690,  -0.398942143, -0.0402735248, 0.501960814,\n" +
			"    0,            0,            0,             1);\n" +
			"void main() {\n" +
			"    vec4 tr = texture2D(inputImageTexture, textureCoordinate);\n" +
			"    vec4 val = vec4(tr.rgb,1.0) * RGBATOYUV709;\n" +
			"    gl_FragColor = vec4(val.b, val.g, val.r, tr.a);\n" +
			"}";

	/**
	 * Polled once per frame in onFrameAvailable; the returned string goes unchanged to
	 * nativeSetVideoData as its ROI argument.
	 */
	public static interface LorriRoRoiInterface {
        String getRoi();
    }

    /**
     * Does nothing before init or after release, and returns 0 either way; the value only reaches
     * the encoder with the next frame.
     */
    public int adjustBitrate(final int bps){
        if(mRenderThread != null) {
            mRenderThread.AsyncQueueEvent(MSG_ID_NORMAL, new Runnable() {
                @Override
                public void run() {
                    m_bitrate = bps;
                }
            });
        }
        return 0;
    }

	/**
	 * Null until init's synchronous step has run, when texture creation returned null, and after
	 * release.
	 */
	public SurfaceTexture getSurface() {
        return mSurfaceTexture;
    }

    /**
     * Returns 0 once the thread exists and the setup is queued, not when the encoder is ready; a
     * nativeInit failure arrives later as onErr(NOTIFY_ERROR_INIT).
     */
    public int init(video_cap_interf callback,
                    final int w, final int h,
                    final int bps,
                    final int fps,
                    final int gopInS,
                    final int codecType,
                    final float vbvFactor,
                    final String cert,
                    final int debugFlags,
                    final boolean adaptiveCpuUsage) {
        // A second init returns 1 and changes nothing; release nulls mRenderThread, so init can
        // run again after it.
        if (mRenderThread != null) {
            return 1;
        }

        m_callback = callback;

        mRenderThread = new BaseThread2();
        mRenderThread.init(null, null);

        // SyncQueueEvent blocks until the context and SurfaceTexture exist, so getSurface returns
        // them as soon as init returns.
        mRenderThread.SyncQueueEvent(MSG_ID_NORMAL, new Runnable() {
            @Override
            public void run() {
                mWidth = w;
                mHeight = h;

                mEglProxy = new EglCoreProxy(null, 2);
                mEglProxy.makeCurrent(null);

                mTextures = BaseGLUtils.genTextures(1, BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES);
                if (mTextures != null) {
                    mSurfaceTexture = new SurfaceTexture(mTextures[0]);
                    mSurfaceTexture.setOnFrameAvailableListener(LorriRoCodec.this);
                }
            }
        });

        mRenderThread.AsyncQueueEvent(MSG_ID_NORMAL, new Runnable() {
            @Override
            public void run() {
                // Matching the producer buffer to the framebuffer keeps the draw at one source
                // pixel per framebuffer pixel.
                mSurfaceTexture.setDefaultBufferSize(mWidth, mHeight);

                mFramebuffer = new FramebufferCore();
                mFramebuffer.init(mWidth, mHeight);
                mFramebuffer.initGLResource();

				mFilter = new BaseFilter2(
						"attribute vec4 position;\n" +
						"attribute vec4 inputTextureCoordinate;\n" +
						"uniform mat4 vertexMatrix;\n" +
						"uniform mat4 textureMatrix;\n" +
						"varying vec2 textureCoordinate;\n" +
						"void main() {\n" +
						"    gl_Position = vertexMatrix * position;\n" +
						"    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
						"}",
						TOYUV601_FRAGMENT_OES_SHADER);
				mFilter.init();

                // 垂直翻转
                Matrix.setIdentityM(mVertexMatrix, 0);
                // Android matrices are column-major, so indices 1, 5, 9 and 13 form the row that
                // yields output y; negating it maps position y = 1 to -1, flipping the image
                // vertically.
                mVertexMatrix[1] *= -1;
                mVertexMatrix[5] *= -1;
                mVertexMatrix[9] *= -1;
                mVertexMatrix[13] *= -1;

				SLRawPusherInfo info = new SLRawPusherInfo();
				info.setVidWidth(w);
				info.setVidHeight(h);
				info.setVidFrameRt(fps);
				info.setVidBitRt(bps);
				info.setVidCodecType(codecType);
				info.setVidBFrameSize(3);
				info.setVidThreads(2);
				info.setDstUrl("");

				info.setVidVBVFactor(vbvFactor);
				info.setVidCert(cert);
				info.setVidDebugFlags(debugFlags);
				info.setVidAdaptiveCpuUsage(adaptiveCpuUsage);
				LogDebug.i(TAG, "cert " + (cert == null || cert.isEmpty() ? "empty" : "set"));

                // Example: gopInS 2 at 30 fps gives a GOP size of 2 * 30 * 2 = 120.
                info.setVidGopSize(gopInS * fps * 2);
                // Integer division: 25 fps gives a lookahead of 12.
                info.setVidLookahead(fps/2);
                info.setVidColorSpaceRectify(0);
                info.setVidPreset("veryfast");
                info.setVidProfile("high");
                info.setVidRC("ABR+VBV");
                info.setVidVBVFactor(vbvFactor);

                info.setTrackInfo(2);
				String jsonParam = SLRawPusherInfo.serialInfo(info);

				LogDebug.i(TAG, jsonParam);
				// Passing this as the notify object routes the native errors to objectNotify and
				// the encoded packets to onDataAvaiable.
				int ret = nativeInit(LorriRoCodec.this, jsonParam);
				if (ret < 0) {
					LogDebug.e(TAG, "init error " + ret);

					// 通知应用上层
					if (m_callback != null) {
						m_callback.onErr(NOTIFY_ERROR_INIT);
					}
				}

            }
        });
        return 0;
    }

	@Override
	public void objectNotify(String s, int errCode, int i, String s1) {
		// Only encode and license errors reach the callback; any other code returns here
		// unreported.
		switch(errCode) {
			case NOTIFY_ERROR_ENCODE:
				break;

			case NOTIFY_ERROR_LICENSE:
				LogDebug.i(TAG, "NOTIFY_ERROR_LICENSE");

				break;

			default:
				return;
		}

		// 通知应用上层
		if (m_callback != null) {
			m_callback.onErr(errCode);
		}
	}

	@Override
	public int onDataAvaiable(ByteBuffer byteBuffer, int size, long pts, long dts, int keyFrame) {
		// Without a callback the packet is dropped; the return value is 0 in both cases.
		if (m_callback != null) {
			LogDebug.i(TAG, "onDataAvaiable" +
					" size " + size +
					" pts " + pts +
					" dts " + dts +
					" flags " + keyFrame);
			m_callback.onCapEs(byteBuffer, size, pts, dts, keyFrame);
		}

		return 0;
	}

	@Override
    public void onFrameAvailable(final SurfaceTexture surfaceTexture) {
        // Latches the newest frame into mTextures[0]; it has to come before getTransformMatrix,
        // whose matrix belongs to the latched frame.
        mSurfaceTexture.updateTexImage();

        // Draws into the framebuffer from init rather than the default target, cleared to opaque
        // black at full frame size.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffer.getFramebufferID());
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glViewport(0, 0, mWidth, mHeight);

        mSurfaceTexture.getTransformMatrix(mTextureMatrix);
        mFilter.onDraw(mTextures[0], BaseGLUtils.getDefaultPosition(), mVertexMatrix,
                BaseGLUtils.getDefaultTextureCoordinate(), mTextureMatrix);

        // Wall-clock milliseconds, not the SurfaceTexture timestamp; the same value goes to
        // onPreEncodeNotify and nativeSetVideoData, so the app can pair the two.
        long t = System.currentTimeMillis();
        LogDebug.i(TAG, "onFrameAvailable t = " + t);

        String roiStr = "";

        // 获取ROI设置
        if (m_roiInterface != null) {
            roiStr = m_roiInterface.getRoi();
        }

        if (m_callback != null) {
			// 通知应用层编码时间戳
			m_callback.onPreEncodeNotify(t);
		}
		// 更新数据
        nativeSetVideoData(t, roiStr, m_bitrate);

        // Sends a bitrate change once: after adjustBitrate(800) the next frame passes 800 and
        // later frames pass 0 until another call.
        if(m_bitrate > 0) {
            // 清零
            m_bitrate = 0;
        }
    }

    @Override
    public void release() {

        if (mRenderThread != null) {
            // Runs synchronously on the render thread: the native encoder goes first, then the
            // filter, framebuffer and texture while the EGL context still exists, then the context
            // and SurfaceTexture.
            mRenderThread.SyncQueueEvent(MSG_ID_NORMAL, new Runnable() {
                @Override
                public void run() {
					nativeRelease();

				    if (mFilter != null) {
                        mFilter.release();
                        mFilter = null;
                    }
                    if (mFramebuffer != null) {
                        mFramebuffer.release();
                        mFramebuffer = null;
                    }
                    if(mTextures != null) {
                        BaseGLUtils.deleteTextures(mTextures);
                        mTextures = null;
                    }
                    if (mEglProxy != null) {
                        mEglProxy.release();
                        mEglProxy = null;
                    }
                    if (mSurfaceTexture != null) {
                        mSurfaceTexture.release();
                        mSurfaceTexture = null;
                    }
                }
            });

            // Stopped only after the queued teardown has finished; clearing the field makes the
            // class uninitialized again.
            mRenderThread.release();
            mRenderThread = null;
        }

    }

    /**
     * Queued on the render thread; does nothing when not initialized.
     */
    public void setEOF() {
        if (mRenderThread != null) {
            mRenderThread.AsyncQueueEvent(MSG_ID_NORMAL, new Runnable() {
                @Override
                public void run() {
                    nativeSetEOF();
                }
            });
        }
    }

    /**
     * Can be set or replaced at any time; the next frame reads the current listener.
     */
    public void setRoiListener(LorriRoRoiInterface listener) {
        m_roiInterface = listener;
    }

	private native int nativeInit(SLObjectNotify objectNotify, String jsonParam);
    private native void nativeRelease();
	private native int nativeSetVideoData(long time, String roiJsonStr, int bitrateInKbps);
	private native void nativeSetEOF();
}
