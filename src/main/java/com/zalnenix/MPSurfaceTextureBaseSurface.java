/*
 * Copies each drawn SurfaceTexture image into one of two RGBA 2D textures and hands it to a
 * MediaPipe TextureFrameConsumer as an AppTextureFrame with a monotonic microsecond timestamp.
 * init wraps the caller's listener so its callbacks can be reposted to a work handler, builds the
 * quad buffers, and links the copy program if an EGL context is current. onInitGLResource builds
 * the program and the framebuffers, and setSurfaceSize rebuilds the framebuffers at the new size.
 * onDrawSurface renders the external texture through an OES shader into a free framebuffer slot.
 * The release paths wait for the consumer to return frames before deleting the GL objects they
 * point at.
 */
package com.zalnenix;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Build.VERSION_CODES;
import android.os.Handler;

import androidx.annotation.RequiresApi;

import com.google.mediapipe.components.TextureFrameConsumer;
import com.google.mediapipe.components.TextureFrameProducer;
import com.google.mediapipe.framework.AppTextureFrame;
import com.hw.gles.EglCoreProxy;
import com.ralrito.utils.LogDebug;
import com.bribenor.BaseGLUtils;
import com.bribenor.SurfaceTextureBaseSurface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class MPSurfaceTextureBaseSurface  extends SurfaceTextureBaseSurface implements TextureFrameProducer
{
    /**
     * Number of texture, framebuffer and frame slots; two lets the draw path render into one slot
     * while the consumer may still hold the other.
     */
    private static final int PROC_FRAME_NUM = 2;
    /**
     * 顶点属性位置
     */
    private static final int POSITION_LOCATION = 6;
    /**
     * Fixed attribute indices, bound to the shader names by glBindAttribLocation before linking,
     * so onDrawSurface can use them without querying the program.
     */
    private static final int TEXTURE_COORD_LOCATION = 7;

    /**
     * When non-null, the wrapped listener posts its created, destroyed and updating callbacks here
     * instead of calling them directly.
     */
    private Handler mWorkHandler;
    private SurfaceTextureListener mExtraListener;
    /**
     * 2D纹理和帧缓存索引.
     * mTextureId[i] <-> mFrameBufferId[i] <-> mFrame[i]
     */
    private int[]     mTextureId;
    /**
     * Stays null until setupFramebuffers succeeds and again after deletion; onDrawSurface skips
     * the copy while it is null.
     */
    private int[]     mFrameBufferId;
    /**
     * Slots are filled lazily by onDrawSurface and cleared by releaseFrames.
     */
    private AppTextureFrame mFrame[]   = new AppTextureFrame[PROC_FRAME_NUM];
    /**
     * 渲染2D纹理的着色程序句柄以及顶点相关变量句柄
     */
    private int  mProgramHandle;
    /**
     * Uniform location of textureMatrix, filled in initGLResource.
     */
    private int  mTextureTransformHandle;

    /**
     * Full-screen quad corners in triangle-strip order: bottom-left, bottom-right, top-left,
     * top-right.
     */
    private FloatBuffer mVertexBuffer;
    /**
     * Texture coordinates with v inverted relative to the vertices: the clip-space corner (-1,-1)
     * samples (0,1).
     */
    private FloatBuffer mTextureBuffer;

    /**
     * Reused every frame to receive the SurfaceTexture transform without allocating.
     */
    private float[] mTextureTransform = new float[16];
    /**
     * These three overrides only delegate to the base surface, whose texture ID is bound as an
     * external OES texture when copying.
     */
    @Override
    public int getTextureID()
    {
        return super.getTextureID();
    }
    @Override
    public int getTextureMatrix(float matrix[])
    {
        return super.getTextureMatrix(matrix);
    }
    @Override
    public BaseGLUtils.TextureType getTextureType()
    {
        return super.getTextureType();
    }

    /**
     * Passes positions through unchanged and transforms each texture coordinate by textureMatrix,
     * which receives the SurfaceTexture transform on each copy.
     */
    private static final String FLAT_DEFAULT_VERTEX_SHADER =
            "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    "uniform mat4 textureMatrix;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "void main() {\n" +
                    "    gl_Position = position;\n" +
                    "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
                    "}";
    /**
     * Samples the external OES texture; the sampler is pointed at texture unit 0 once in
     * initGLResource.
     */
    private static final String FRAG_DEFAULT_OES_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform samplerExternalOES inputImageTexture;\n" +
                    "void main() {\n" +
                    "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}";

    /**
     * Given to the base class in place of the caller's listener; each event is forwarded to
     * mExtraListener, through mWorkHandler when one is set.
     */
    private SurfaceTextureListener mListener = new SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureCreated(SurfaceTexture st)
        {
            if(mExtraListener != null)
            {
                if(mWorkHandler != null)
                {
                    // The local copy is what the posted lambda captures, so the callback still
                    // runs if release nulls the field before the message is handled.
                    SurfaceTextureListener listener = mExtraListener;
                    mWorkHandler.post(()-> listener.onSurfaceTextureCreated(st));
                }
                else
                    mExtraListener.onSurfaceTextureCreated(st);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture st)
        {
            // The texture is released here only when there is no extra listener or it returns
            // true; the method returns false in every path.
            if(mExtraListener != null)
            {
                if(mWorkHandler != null)
                {
                    SurfaceTextureListener listener = mExtraListener;
                    mWorkHandler.post(()-> {
                        if(listener.onSurfaceTextureDestroyed(st))
                            st.release();
                    });
                }
                else
                {
                    if(mExtraListener.onSurfaceTextureDestroyed(st))
                        st.release();
                }
            }
            else
                st.release();
            return false;
        }

        @Override
        public void onSurfaceTextureUpdating(SurfaceTexture st)
        {
            if(mExtraListener != null)
            {
                if(mWorkHandler != null)
                {
                    SurfaceTextureListener listener = mExtraListener;
                    mWorkHandler.post(()-> listener.onSurfaceTextureUpdating(st));
                }
                else
                {
                    mExtraListener.onSurfaceTextureUpdating(st);
                }
            }
        }

        @Override
        public void onFrameAvailable(SurfaceTexture st)
        {
            // Unlike the other events, this one is always called directly, even when a work
            // handler is set.
            if(mExtraListener != null)
                mExtraListener.onFrameAvailable(st);
        }
    };

    /**
     * onDrawSurface copies only every mDrawFrameInterval-th frame; with the value 1 the counter
     * resets on every call.
     */
    private int mDrawFrameInterval = 1, mDrawFrameCount;
    private TextureFrameConsumer mConsumer;

    /**
     * mBaseTimestamp shifts output stamps so they keep rising; mTimestampOffsetNs is added to the
     * SurfaceTexture stamp before conversion to microseconds.
     */
    private long              mBaseTimestamp = 0;//us
    private long              mTimestampOffsetNs = 0;//ns
    private long              mLastTimestamp = 0;//us
    private boolean           mHasBaseTimestamp = false;

    /**
     * The base is given a null handler and mListener, so the base calls the wrapper and only the
     * wrapper uses mWorkHandler.
     */
    @Override
    public int init(Handler handler, SurfaceTextureListener listener)
    {
        mWorkHandler = handler;
        mExtraListener = listener;
        int result = super.init(null, mListener);
        // On failure the saved handler and listener are cleared and the negative code returned;
        // any non-negative result becomes 0.
        if(result < 0)
        {
            mExtraListener = null;
            mWorkHandler = null;
            return result;
        }else
            result = 0;
        // 8 floats of 4 bytes in a direct native-order buffer, as glVertexAttribPointer needs for
        // client-side arrays.
        mVertexBuffer = ByteBuffer.allocateDirect(8*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mVertexBuffer.put(new float[]{-1, -1,  1, -1,  -1, 1,  1,  1});
        mVertexBuffer.position(0);
        mTextureBuffer = ByteBuffer.allocateDirect(8*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mTextureBuffer.put(new float[]{0, 1,  1, 1,  0, 0,  1,  0});
        mTextureBuffer.position(0);

        // Without a current context the program is built later by onInitGLResource; framebuffers
        // are never set up here.
        if(EglCoreProxy.haveEGLContext())
        {
            initGLResource();
        }
        return result;
    }

    /**
     * Calls from any thread other than the work thread are ignored without notice.
     */
    public void setConsumer(TextureFrameConsumer consumer)
    {
        if(getWorkThread() == Thread.currentThread())
        {
            mConsumer = consumer;
        }
    }

    @RequiresApi(api = VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    @Override
    protected int onDrawSurface(long pts)
    {
        // The base draw runs first; a non-zero result is passed back unchanged and no copy is
        // made.
        int n = super.onDrawSurface(pts);
        mDrawFrameCount++;
        // The counter advances even when the base draw failed; with an interval of 3, calls one
        // and two return early and call three resets and proceeds.
        if(mDrawFrameCount < mDrawFrameInterval)
            return n;
        mDrawFrameCount = 0;
        if(n != 0) return n;
        if(mConsumer != null && mFrameBufferId != null)
        {
            /*查找未被使用的帧*/
            int idx;
            // Takes the first empty slot, creating its frame, or the first slot not in use; if
            // both are in use idx ends at 2 and n becomes 1.
            for(idx = 0; idx < PROC_FRAME_NUM; ++idx)
            {
                if(mFrame[idx] == null)
                {
                    mFrame[idx] = new MyTextureFrame(mTextureId[idx], getSurfaceWidth(), getSurfaceHeight());
                    break;
                }
                if(mFrame[idx].getInUse())
                    continue;
                // Blocks until the frame reports it was released, so its texture is not
                // overwritten while still being read.
                waitForFrameRelease(idx);
                // The wrapper is rebuilt when the surface size changed, so the reported frame size
                // matches the surface.
                if (mFrame[idx].getWidth() != getSurfaceWidth() || mFrame[idx].getHeight() != getSurfaceHeight())
                {
                    mFrame[idx] = new MyTextureFrame(mTextureId[idx], getSurfaceWidth(), getSurfaceHeight());
                }
                break;
            }
            if(idx < PROC_FRAME_NUM)
            {
                /***
                 * 设置缓存区
                 * 加载顶点坐标和纹理坐标
                 */
                GLES20.glViewport(0, 0, getSurfaceWidth(), getSurfaceHeight());
                BaseGLUtils.checkGLError("glViewport()");
                GLES20.glEnableVertexAttribArray(POSITION_LOCATION);
                BaseGLUtils.checkGLError("glEnableVertexAttribArray(position location)");
                GLES20.glVertexAttribPointer(POSITION_LOCATION, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
                BaseGLUtils.checkGLError("glVertexAttribPointer(position location)");
                GLES20.glEnableVertexAttribArray(TEXTURE_COORD_LOCATION);
                BaseGLUtils.checkGLError("glEnableVertexAttribArray(inputTextureCoordinate location)");
                GLES20.glVertexAttribPointer(TEXTURE_COORD_LOCATION, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer);
                BaseGLUtils.checkGLError("glVertexAttribPointer(inputTextureCoordinate location)");
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);//激活纹理通道
                BaseGLUtils.checkGLError("glActiveTexture()");
                // Unit 0 matches the sampler value set in initGLResource.
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, super.getTextureID());//绑定SurfaceTexture Image
                BaseGLUtils.checkGLError("glBindTexture()");
                /***
                 * 将surfacetexture数据渲染到2D texture
                 */
                int[] bound_framebuffer = new int[1];
                // The current framebuffer binding is saved and restored after the copy, so the
                // base surface's target stays bound.
                GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, bound_framebuffer, 0);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBufferId[idx]);
                BaseGLUtils.checkGLError("glBindFramebuffer()");
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);  // 清除颜色缓存
                BaseGLUtils.checkGLError("glClear()");
                GLES20.glUseProgram(mProgramHandle);
                BaseGLUtils.checkGLError("glUseProgram(programOes)");
                // The SurfaceTexture transform is applied in the vertex shader to orient and crop
                // the image.
                super.getTextureMatrix(mTextureTransform);
                GLES20.glUniformMatrix4fv(mTextureTransformHandle, 1, false, mTextureTransform, 0); // 设置纹理变换矩阵的值
                BaseGLUtils.checkGLError("glUniformMatrix4fv(textureMatrix location)");
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                BaseGLUtils.checkGLError("glDrawArrays()");
                // Submits the copy commands before the texture is handed to the consumer.
                GLES20.glFlush(); //强制执行刷新缓存
                GLES20.glUseProgram(0);
                BaseGLUtils.checkGLError("glUseProgram(0)");
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, bound_framebuffer[0]);
                BaseGLUtils.checkGLError("glBindFramebuffer(0)");
                //发送纹理帧, 仅当没有帧在使用中时
                boolean frameInUse = false;
                // A frame is sent only when no slot is in use, so at most one frame is with the
                // consumer; the slot was still rendered into when nothing is sent.
                for(int i = 0; i < PROC_FRAME_NUM; ++i)
                {
                    if(mFrame[i] != null && mFrame[i].getInUse())
                    {
                        frameInUse = true;
                        break;
                    }
                }
                if(!frameInUse)
                {
                    /*计算时间戳*/
                    long ts = (mSurfaceTexture.getTimestamp() + mTimestampOffsetNs);
                    ts /= 1000;//convert nano seconds to us.
                    if(mHasBaseTimestamp)
                    {//保证时间戳单调递增
                        // Example: last 5000, ts 4000, base 0 gives 4000 <= 5000, so base becomes
                        // 5000 + 1 - 4000 = 1001 and the frame gets 5001; the new base stays for
                        // later frames.
                        if(ts + mBaseTimestamp <= mLastTimestamp)
                        {
                            mBaseTimestamp = mLastTimestamp + 1 - ts;
                        }
                    }
                    mFrame[idx].setTimestamp(ts + mBaseTimestamp);
                    mLastTimestamp = mFrame[idx].getTimestamp();
                    mHasBaseTimestamp = true;
                    // Marked in use before the consumer sees it, so later draws skip this slot
                    // until the consumer releases it.
                    mFrame[idx].setInUse();
                    LogDebug.d(TAG, "[MediaPipe Input TS:"+mFrame[idx].getTimestamp()+"]");
                    mConsumer.onNewFrame(mFrame[idx]);
                }
            }
            else
                n = 1;//没有空闲帧了
        }
        return n;
    }

    private static final String TAG = "MediaPipe.MPSurfaceTextureBaseSurface";

    /**
     * 初始化纹理和帧缓存
     */
    private void setupFramebuffers()
    {
        int w = getSurfaceWidth(), h = getSurfaceHeight();
        if(w <= 0 || h <= 0)
            return;
        mTextureId = new int[PROC_FRAME_NUM];
        GLES20.glGenTextures(PROC_FRAME_NUM, mTextureId, 0);
        BaseGLUtils.checkGLError("glGenTextures()");
        mFrameBufferId = new int[PROC_FRAME_NUM];
        GLES20.glGenFramebuffers(PROC_FRAME_NUM, mFrameBufferId, 0);
        BaseGLUtils.checkGLError("glGenFramebuffers()");

        int[] bound_framebuffer = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, bound_framebuffer, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        BaseGLUtils.checkGLError("glActiveTexture()");
        for(int i = 0; i < PROC_FRAME_NUM; ++i)
        {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId[i]);
            BaseGLUtils.checkGLError("glBindTexture()");
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            BaseGLUtils.checkGLError("glTexParameteri()");
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            BaseGLUtils.checkGLError("glTexParameteri()");
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            BaseGLUtils.checkGLError("glTexParameteri()");
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            BaseGLUtils.checkGLError("glTexParameteri()");

            // Passing null allocates storage for w by h pixels without uploading data.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            BaseGLUtils.checkGLError("glTexImage2D()");
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBufferId[i]);
            BaseGLUtils.checkGLError("glBindFramebuffer()");
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                    GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mTextureId[i], 0);
            BaseGLUtils.checkGLError("glFramebufferTexture2D()");
            int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
            BaseGLUtils.checkGLError("glCheckFramebufferStatus()");
            if(status != GLES20.GL_FRAMEBUFFER_COMPLETE)
                throw new RuntimeException("glCheckFramebufferStatus, status: "+status);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, bound_framebuffer[0]);
        BaseGLUtils.checkGLError("glBindFramebuffer(0)");
    }

    /**
     * Attribute locations are bound before linking because GL applies them only at link time. On a
     * zero handle or link failure the program is deleted and the method returns with
     * mProgramHandle 0. The sampler uniform is set once and kept by the program.
     */
    private void initGLResource()
    {
        mProgramHandle = GLES20.glCreateProgram();
        BaseGLUtils.checkGLError("glCreateProgram()");
        if(mProgramHandle == 0)
        {
            releaseGLResource();
            return;
        }
        GLES20.glBindAttribLocation(mProgramHandle, POSITION_LOCATION, "position");
        BaseGLUtils.checkGLError("glBindAttribLocation(program, position location)");
        GLES20.glBindAttribLocation(mProgramHandle, TEXTURE_COORD_LOCATION, "inputTextureCoordinate");
        BaseGLUtils.checkGLError("glBindAttribLocation(program, inputTextureCoordinate location)");
        int ret = BaseGLUtils.linkProgram(mProgramHandle, FLAT_DEFAULT_VERTEX_SHADER, FRAG_DEFAULT_OES_SHADER);
        if(ret < 0)
        {
            releaseGLResource();
            return;
        }
        mTextureTransformHandle = GLES20.glGetUniformLocation(mProgramHandle, "textureMatrix");
        BaseGLUtils.checkGLError("glGetUniformLocation(program, textureMatrix location)");
        int texLoc = GLES20.glGetUniformLocation(mProgramHandle, "inputImageTexture");
        BaseGLUtils.checkGLError("glGetUniformLocation(program, inputImageTexture)");
        GLES20.glUseProgram(mProgramHandle);
        BaseGLUtils.checkGLError("glUseProgram(program)");
        GLES20.glUniform1i(texLoc, 0);
        BaseGLUtils.checkGLError("glUniform1i(program, inputImageTexture location)");
        GLES20.glUseProgram(0);
        BaseGLUtils.checkGLError("glUseProgram(0)");
    }
    /**
     * glGetError clears a pending GL error flag left by the failed steps.
     */
    private void releaseGLResource()
    {
        if(mProgramHandle != 0)
        {
            GLES20.glDeleteProgram(mProgramHandle);
            mProgramHandle = 0;
        }
        GLES20.glGetError();
    }
    /**
     * 删除纹理和帧缓存
     */
    private void deleteFramebuffersAndTextures()
    {
        if(mFrameBufferId != null)
        {
            GLES20.glDeleteFramebuffers(PROC_FRAME_NUM, mFrameBufferId, 0);
            BaseGLUtils.checkGLError("glDeleteFramebuffers()");
            mFrameBufferId = null;
        }
        if(mTextureId != null)
        {
            GLES20.glDeleteTextures(PROC_FRAME_NUM, mTextureId, 0);
            BaseGLUtils.checkGLError("glDeleteTextures()");
            mTextureId = null;
        }
    }

    /**
     * Waits for each frame the consumer may hold before dropping it, which must happen before the
     * textures behind the frames are deleted.
     */
    private void releaseFrames()
    {
        for(int i = 0; i < PROC_FRAME_NUM; ++i)
        {
            waitForFrameRelease(i);
            mFrame[i] = null;
        }
    }

    /**
     * Adds nothing to AppTextureFrame; it only binds a slot texture and size.
     */
    static class MyTextureFrame extends AppTextureFrame
    {
        MyTextureFrame(int mTextureId, int width, int height)
        {
            super(mTextureId, width, height);
        }
    }

    /**
     * On interruption the interrupt flag is restored and the exception rethrown unchecked, ending
     * the caller's work.
     */
    private void waitForFrameRelease(int index)
    {
        // If the consumer has not yet released this frame, wait for it to do so.
        if(mFrame[index] != null)
        {
            try
            {
                mFrame[index].waitUntilReleased();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Initializes the GL context.
     */
    @Override
    protected void onInitGLResource()
    {
        // Base resources first, then the copy program, then framebuffers sized from the current
        // surface.
        super.onInitGLResource();;
        initGLResource();
        setupFramebuffers();
    }

    @Override
    protected void onReleaseGLResource()
    {
        // Teardown runs in the reverse order: frames, framebuffers and textures, program, then the
        // base.
        releaseFrames();;
        deleteFramebuffersAndTextures();
        releaseGLResource();
        super.onReleaseGLResource();
    }

    @Override
    public void release()
    {
        // Calls from other threads are logged and ignored; the listener, handler and consumer are
        // cleared only after the base release.
        if(getWorkThread() != Thread.currentThread())
        {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        releaseFrames();;
        deleteFramebuffersAndTextures();
        releaseGLResource();
        super.release();;

        mExtraListener = null;
        mWorkHandler = null;
        mConsumer = null;
    }

    @Override
    public int setSurfaceSize(int width, int height)
    {
        // A base failure is returned as is; with a context, frames are released before their
        // textures are deleted and rebuilt at the new size.
        int ret = super.setSurfaceSize(width, height);
        if(ret != 0)
            return ret;
        if(EglCoreProxy.haveEGLContext())
        {
            releaseFrames();
            deleteFramebuffersAndTextures();
            setupFramebuffers();
        }
        return 0;
    }
}
