/*
 * Wraps a SurfaceTexture together with its GL texture, a lazily created Surface and a
 * frame-available flag, on top of MTThreadHandler. Two constructors generate a texture name and
 * then build the SurfaceTexture synchronously through runSyncTask; the third adopts one supplied
 * by the app and never releases it. Producers draw into getSurface(); the frame callback sets a
 * flag under a lock, and updateTexImage latches an image only once that flag is set. Ownership
 * flags decide what release and detachFromGLContextEx free: the SurfaceTexture only if it was
 * created here, the texture only if it was generated here.
 */
package com.welsatix.view;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.view.Surface;

import com.renroza.GlUtil;
import com.welsatix.thread.MTThreadHandler;
import com.welsatix.utils.MTSize;
import com.ralrito.utils.LogDebug;

@SuppressLint("NewApi")
public class MTSurfaceTextureEx extends MTThreadHandler {

    private  static final String TAG = "MTSurfaceTextureEx";

    private SurfaceTexture mSurfaceTexture = null;
    private Surface mSurface ;
    private boolean mIsReleaseSurfaceTexture = true;

    private int mTextureId = -1;
    private boolean mIsReleaseTextureId = false;
    private MTSize mTextureSize = null;
    // guards m_IsFrameUpdate between the frame callback and updateTexImage
    private Object m_LockObj = new Object();
    // set once a frame has been signalled
    private boolean m_IsFrameUpdate = false;
    // set when the first frame arrives
    private boolean m_IsFirstFrameAvailable = false;
    /**
     * Only stored and returned to callers; nothing in this class acts on it.
     */
    private boolean m_IsCanMirror =false;
    private OnFrameAvailableListener m_Listener = null;


    /**
     * m_LockObj is copied into a local so that a release() that nulls the field does not leave
     * this callback locking on null. The flag is set before the user listener runs, so a listener
     * that calls updateTexImage sees it.
     */
    private SurfaceTexture.OnFrameAvailableListener m_OnFrameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            LogDebug.i(TAG, "onFrameAvailable entry m_IsFirstFrameAvailable:" + m_IsFirstFrameAvailable);
            Object lockObj = m_LockObj;
            if (lockObj != null) {
                synchronized (lockObj) {
                    m_IsFrameUpdate = true;
                }
            }

            // Set outside the lock and never cleared afterwards.
            if (!m_IsFirstFrameAvailable) m_IsFirstFrameAvailable = true;

            if (null != m_Listener) {
                m_Listener.onFrameAvailable(surfaceTexture);
            }

            return;
        }
    };

    /**
     * If texture generation fails, begin() is not called and mSurfaceTexture stays null, so the
     * methods that check it return -21 or do nothing.
     */
    public MTSurfaceTextureEx(){
        mTextureId = GlUtil.genTextureID(0);
        if( mTextureId > -1) {
            begin();
            // the SurfaceTexture is created on the handler thread
            this.runSyncTask(new Runnable() {
                @Override
                public void run() {
                    mSurfaceTexture = new SurfaceTexture(mTextureId);
                }
            });
            // Marks the generated texture as owned, so release and detach will delete it.
            mIsReleaseTextureId = true;
        }
    }

    /**
     *  SurfaceTexture created by app
     */
    public MTSurfaceTextureEx(SurfaceTexture sft){
        // A null argument leaves mSurfaceTexture null; begin() is not called on this path.
        if(sft != null){
            mSurfaceTexture = sft;
            mIsReleaseSurfaceTexture = false;
        }
    }

    /**
     * The argument goes to GlUtil.genTextureID; otherwise this matches the no-argument
     * constructor.
     */
    public MTSurfaceTextureEx(int singleBufferMode) {
        mTextureId = GlUtil.genTextureID(singleBufferMode);
        if( mTextureId > -1) {
            begin();
            // the SurfaceTexture is created on the handler thread
            this.runSyncTask(new Runnable() {
                @Override
                public void run() {
                    mSurfaceTexture = new SurfaceTexture(mTextureId);
                }
            });
            mIsReleaseTextureId = true;
        }

    }

    /**
     * A negative name asks for a new texture and returns -24577 if that fails; mSurfaceTexture
     * must be non-null here.
     */
    public int attachToGLContextEx(int texName) {
        if(texName < 0 ) {
            texName = GlUtil.genTextureID(0);
            if (texName < 0)
                return -24577;
            mSurfaceTexture.attachToGLContext(texName);

            mIsReleaseTextureId = true;
        }
        else{
            mSurfaceTexture.attachToGLContext(texName);
            mIsReleaseTextureId = false;
        }
        mTextureId = texName;
        return 0;
    }

    /**
     * Uses -1 as the empty marker, so after deletion a second call is a no-op.
     */
    public void deleteMember(){
        if(mTextureId >  -1) {
            int ids[] = {mTextureId};
            GLES20.glDeleteTextures(1, ids, 0);
            mTextureId = -1;
        }
    }

    /**
     * Detaches, then deletes the texture only when it was generated here; mTextureId is reset to
     * -1 either way.
     */
    public int detachFromGLContextEx() {
        mSurfaceTexture.detachFromGLContext();

        if(mIsReleaseTextureId) {
            deleteMember();
        }
        mTextureId = -1;
        return 0;
    }

    /**
     * Creates the Surface once and caches it; returns null while there is no SurfaceTexture.
     */
    public Surface getSurface(){
        if(mSurface != null){
            return  mSurface;
        }

        if(mSurfaceTexture != null) {
            mSurface = new Surface(mSurfaceTexture);
        }

        return  mSurface;
    }

    public SurfaceTexture getSurfaceTexture(){
        return mSurfaceTexture;
    }

    public int getTextureId(){
        return mTextureId;
    }

    public MTSize getTextureSize(){
        return mTextureSize;
    }

    /**
     * Returns -1 when there is no SurfaceTexture, otherwise the timestamp of the image latched by
     * the last updateTexImage.
     */
    public long getTimestamp(){
        if(mSurfaceTexture != null) {
            return mSurfaceTexture.getTimestamp();
        }
        return -1;
    }

    /**
     * Fills mtx with the 16-float transform and returns 0, or returns -21 without touching mtx
     * when no SurfaceTexture exists.
     */
    public int getTransformMatrix(float[] mtx){
        if(mSurfaceTexture != null) {
            mSurfaceTexture.getTransformMatrix(mtx);
        }
        else{
            return -21;
        }
        return 0;
    }

    public boolean isCanMirror() { return m_IsCanMirror; }

    public boolean isFirstFrameAvailable() { return m_IsFirstFrameAvailable; }

    @Override
    public void release() {
        super.release();
        if(mSurface != null){
            mSurface.release();
            mSurface = null;
        }

        if(mSurfaceTexture != null) {
            mSurfaceTexture.setOnFrameAvailableListener(null);
            if(true == mIsReleaseSurfaceTexture) { // 外面传入的SurfaceTexture，外面释放这个资源
                mSurfaceTexture.release();
            }
            mSurfaceTexture = null;
        }
        if(mIsReleaseTextureId) {
            deleteMember();
        }

        m_LockObj = null;
    }

    public void releaseTexImage(){
        if(mSurfaceTexture != null)
            mSurfaceTexture.releaseTexImage();
    }

    /**
     * Records the size that getTextureSize returns before applying it; returns -21 with no change
     * when there is no SurfaceTexture.
     */
    public int setDefaultBufferSize(int width, int height) {
        if (mSurfaceTexture == null)
            return -21;

        mTextureSize = new MTSize(width, height);
        mSurfaceTexture.setDefaultBufferSize(width, height);
        return 0;
    }

    public void setIsCanMirror(boolean isCanMirror) { m_IsCanMirror = isCanMirror; }

    public int setOnFrameAvailableListener(OnFrameAvailableListener listener) {
        return setOnFrameAvailableListener(listener, null);
    }

    /**
     * Latches only after at least one frame callback; the flag is never reset here, so after the
     * first frame every call latches.
     */
    public void updateTexImage() {
        if (null != mSurfaceTexture) {
            synchronized (m_LockObj) {
                if (m_IsFrameUpdate) {
                    mSurfaceTexture.updateTexImage();
                }
            }
        }
    }
    /**
     * A null listener unhooks the internal callback, so m_IsFrameUpdate stops changing; otherwise
     * the internal callback is installed and forwards to the listener. Returns -21 when there is
     * no SurfaceTexture.
     */
    public int setOnFrameAvailableListener(OnFrameAvailableListener listener, Handler handler) {

        if(mSurfaceTexture == null)
            return -21;
        m_Listener = listener;
        if (null == m_Listener) {
            mSurfaceTexture.setOnFrameAvailableListener(null, null);
        } else {
            mSurfaceTexture.setOnFrameAvailableListener(m_OnFrameAvailableListener, handler);
        }
        return 0;
    }

    public interface OnFrameAvailableListener {
        void onFrameAvailable(SurfaceTexture surfaceTexture);
    }
}
