/*
 * Runs a cocos2d-x renderer on its own handler thread. Public methods check their input, then wrap
 * the real work in runnables passed to runSyncTask or queueEvent; the private onHandle* methods do
 * that work on the handler thread. They own the EGL context, the window surfaces built from caller
 * SurfaceTextures, the native renderer and the frame executor. The expected order is initRender,
 * then runGames, with pauseRender, resumeRender and stopGames in between and stopRender last.
 * m_RunState and m_GamesRunState are written from both threads and gate drawing, scripts and
 * texture creation, while the inner listener sits between the native engine and the caller's
 * weakly held listener.
 */
package org.cocos2dx.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.welsatix.face.MTFaceInfo;
import com.welsatix.glesutils.MTGLESManager;
import com.welsatix.glesutils.WindowSurface;
import com.welsatix.thread.MTExecutor;
import com.welsatix.thread.MTThreadHandler;
import com.welsatix.utils.MTArea;
import com.welsatix.utils.MTAreaF;
import com.welsatix.utils.MTFileUtils;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTRunState;
import com.welsatix.utils.MTSize;
import com.welsatix.utils.MTStringUtils;
import com.welsatix.utils.MTSystemInfo;
import com.welsatix.utils.MTUtils;
import com.welsatix.view.MTSurfaceTextureEx;
import com.ralrito.utils.LogDebug;
import com.utils.base.SScaleProc;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MTCocos2dxRender
        extends MTThreadHandler
        implements MTThreadHandler.HandleMessageListener {
    private static final String TAG = "MTCocos2dxRender";
    // 消息标识
    private static final int MSG_NONE = 0;
    /**
     * Message ids for the handler thread. onHandleMessage acts only on MSG_DRAW_FRAME, and
     * MSG_RUN_GAMES is also compared with the engine event id in onRunStatusNotify.
     */
    private static final int MSG_INIT_RENDER = 0x01;
    private static final int MSG_STOP_RENDER = 0x02;
    private static final int MSG_RUN_GAMES = 0x03;
    private static final int MSG_STOP_GAMES = 0x04;
    private static final int MSG_PAUSE_GAMES = 0x05;
    private static final int MSG_RESUME_GAMES = 0x06;
    private static final int MSG_DRAW_FRAME = 0x07;
    private static final int MSG_RENDER_SCRIPT = 0x08;

    // 运行状态
    private int m_RunState = 0;
    /**
     * Games-level state, separate from m_RunState. It is set to 2 after init, 4 on run or resume,
     * 5 on pause and 6 on stop. isGamesRunning, isGamesPausing, onHandleDoRunScript and
     * onHandleResumeGames read it.
     */
    private int m_GamesRunState = 0;

    // 屏幕渲染参数值
    private MTArea mEngineRegion;
    /**
     * Fallback logical resolution for touch mapping when no listener is set. It is taken from the
     * engine region in initRender and is not updated by onHandleSurfaceChange.
     */
    private MTSize mResolutionSize;
    /**
     * Set only by loadStartupScript after its JSON parses, and cleared by onHandleStopGames.
     */
    private String mStartupScript;

    // 全局锁
    private Object mLockObj = new Object();

    // 同步标识
    private boolean mIsSync = false;

    // 加载
    private boolean mIsLoadLibraryOk = false;

    // 驱动对象
    private MTExecutor mExecutor;

    // SurfaceTexture对象
    private Object mWindow;
    /**
     * Hands a texture from the handler thread to the caller. onHandleCreateSurfaceTexture fills it
     * and createInputSurfaceTexture reads it and resets it to null.
     */
    private MTSurfaceTextureEx mTempSurfaceTexture;
    // 用于cocos2d渲染的SurfaceTexture对象列表
    private ArrayList<MTSurfaceTextureEx> mSurfaceTextureList = new ArrayList<MTSurfaceTextureEx>();

    // 游戏运行次数
    private int mGamesIndex = 0;

    // 渲染对象
    private MTGLESManager mGLESManager; // opengl E上下文管理对象
    /**
     * Created in onHandleInitRender and nulled in onHandleStopRender. Queued touch and key
     * runnables check it for null because they may run after a stop.
     */
    private Cocos2dxRenderer mCocos2dxRenderer;
    // 游戏渲染窗口列表
    private ArrayList<WindowSurface> mEglWindowSurfaceList;
    /**
     * Running counter across frames, reset to 0 on each run and resume. Taken modulo the surface
     * count, it picks the FBO that onHandleDrawFrame draws into each surface.
     */
    private int mEglWindowSurfaceIndex = 0;
    /**
     * Passed unchanged to SScaleProc.s_sceen_img_scale in computeMapXY, and changed only through
     * setScaleMode.
     */
    private int m_scale_mode = 2;
    /**
     * The bridge object handed to the native renderer. onHandleStopRender nulls it and
     * onHandleInitRender recreates it, so a restart after stopRender still has a listener to
     * register.
     */
    private MTCocos2dxRenderListenerEx mCocos2dxRenderListener = new MTCocos2dxRenderListenerEx();

    // 回调监听
    private WeakReference<MTCocos2dxRenderListener> mWeakListener = new WeakReference<MTCocos2dxRenderListener>(null);
    /**
     * Held weakly, so initRender returns -16 and getSystemInfo gets a null context once the
     * Context has been collected.
     */
    private WeakReference<Context> mWeakContext;
    // 附加rendercallback对象
    private ArrayList<MTCocos2dxRenderListener> mListenerList = new
            ArrayList<MTCocos2dxRenderListener>();

    // 图层相关的信息
    private int m_LayerCount = 0;

    /**
     * Per-layer settings read from a game's config file. A freshly built instance is layer 0 with
     * mirroring on.
     */
    public class MTCocos2dxLayerInfo {
        public int mLayerId = 0;
        public boolean mLayerMirror = true;
    }

    /**
     * Filled by loadGameConfig and loadStartupScript and cleared by onHandleStopGames.
     * getLayerInfoList returns this same list, not a copy.
     */
    private ArrayList<MTCocos2dxLayerInfo> mLayerInfoList = new
            ArrayList<MTCocos2dxLayerInfo>();

    // 游戏handler
    private volatile Handler mHandler;
    /**
     * Static counters shared by every instance. They are handed out through the synchronized
     * static getters below, so concurrent callers get distinct values.
     */
    private static int mGameIndex = 0;
    private static int mLayerIndex = 0;
    // 引擎底层的驱动间隔,单位纳秒
    private static long sAnimationInterval = 33333333L;

    /**
     * Stores only a weak reference to the context. No thread, handler or GL object exists until
     * initRender.
     */
    public MTCocos2dxRender(Context context) {
        // 保存上下文
        mWeakContext = new WeakReference<Context>(context);
    }

    /**
     * Post-increment, so the first call returns 0, the next 1, and so on.
     */
    public static synchronized int getGameIndex()
    {
        return mGameIndex++;
    }

    /**
     * Same pattern as getGameIndex, with its own counter.
     */
    public static synchronized int getLayerIndex()
    {
        return mLayerIndex++;
    }

    // 设置驱动间隔,单位秒
    public static void setAnimationInterval(float i_fInterval) {
        // Converts seconds to nanoseconds, so 1/30 s gives 33333333. The value is read only when
        // onHandleRunGames or onHandleResumeGames schedules the executor, so a change takes effect
        // at the next run or resume.
        sAnimationInterval = (long) (i_fInterval * 1E09F);
        MTLog.i(TAG, "setAnimationInterval:" + sAnimationInterval);
    }

    /**
     * Callback object registered with the native renderer. It answers texture-list and system-info
     * queries itself and forwards everything else to the weakly held primary listener.
     */
    public class MTCocos2dxRenderListenerEx implements MTCocos2dxRenderListener {

        // 获取公共通知
        @Override
        public String onCommonNotify(String i_pStrMsg, int i_nFlag) {
            String ret = null;
            MTCocos2dxRenderListener listener = mWeakListener.get();
            MTLog.i(TAG, "OnCommonNotify strMsg:"+i_pStrMsg + " , flags:"+i_nFlag);
            // Flags 48 and 64 are answered locally even if a listener exists. Any other flag goes
            // to the listener, and the result is null when there is none.
            switch (i_nFlag) {
                case 48: // 纹理列表
                    ret = getPackedTextures();
                    break;
                case 64: // 系统信息
                    ret = getSystemInfo();
                    break;
                default:
                    if(null != listener)
                    {
                        ret = listener.onCommonNotify(i_pStrMsg, i_nFlag);
                    }
                    break;
            }
            return ret;
        }

        // 公共过程回调
        @Override
        public int onCommonProcessCallback(String i_pStrMsg, int i_nFlag) {
            MTCocos2dxRenderListener listener = mWeakListener.get();
            if(null != listener)
            {
                // With no primary listener the engine receives 0.
                return listener.onCommonProcessCallback(i_pStrMsg, i_nFlag);
            }
            return 0;
        }

        // 获取人脸信息
        @Override
        public MTFaceInfo onGetFaceInfo(int i_nFlags) {
            MTCocos2dxRenderListener listener = mWeakListener.get();
            LogDebug.i(TAG, "onGetFaceInfo flags:"+i_nFlags);
            if(null != listener)
            {
                // Returns null when the listener is gone, so the engine must accept a missing
                // face.
                return listener.onGetFaceInfo(i_nFlags);
            }
            return null;
        }

        // 获取人脸特征点
        @Override
        public float[] onGetFacePoints(int i_nFlags) {
            MTCocos2dxRenderListener listener = mWeakListener.get();
            LogDebug.i(TAG, "onGetFacePoints flags:"+i_nFlags);
            if(null != listener)
            {
                return listener.onGetFacePoints(i_nFlags);
            }
            return null;
        }

        // 获取引擎渲染的逻辑分辨率
        @Override
        public MTSize onGetResolutionSize() {
            MTCocos2dxRenderListener listener = mWeakListener.get();
            if (null != listener) {
                return listener.onGetResolutionSize();
            }
            return null;
        }

        /**
         * Maps single flag values 1, 2 and 8 to Cocos2dxHelper readings. Any other value,
         * including combinations such as 3, yields null.
         */
        @Override
        public float[] onGetSensorValues(int i_nFlags) {
            float[] RetValue = null;
            LogDebug.i(TAG, "onGetSensorValues flags:"+i_nFlags);
            switch (i_nFlags) {
                case 1:
                    RetValue = Cocos2dxHelper.getGyroscopeValue();
                    break;
                case 2:
                    RetValue = Cocos2dxHelper.getAccelValue();
                    break;
                case 8:
                    RetValue = Cocos2dxHelper.getCompassValue();
                    break;
                default:
                    break;
            }
            return RetValue;
        }

        // 引擎运行状态通知
        @Override
        public int onRunStatusNotify(int nEvent, int nCode, String strDescr) {
            MTCocos2dxRenderListener listener = mWeakListener.get();
            MTLog.i(TAG, "onRunStatusNotify msgId:"+nEvent + " , msgValue:"+nCode+", msgDesc:"+strDescr);
            // When the engine reports the MSG_RUN_GAMES event, the games state becomes 4, the
            // value onHandleResumeGames also sets. This happens before any listener is notified.
            if(nEvent == MSG_RUN_GAMES) {
                m_GamesRunState = 0x04;
            }
            // Only the primary listener's return value reaches the engine; the extra listeners'
            // results are ignored.
            int ret  = 0x00;
            if(null != listener) {
                ret = listener.onRunStatusNotify(nEvent, nCode, strDescr);
            }

            // 通知渲染外部的业务
            synchronized (mListenerList) {
                for(int i=0; i<mListenerList.size(); i++)
                {
                    MTCocos2dxRenderListener lis = mListenerList.get(i);
                    if(null != lis) {
                        lis.onRunStatusNotify(nEvent, nCode, strDescr);
                    }
                }
            }

            return ret;
        }

        // 处理设置驱动间隔
        public void setAnimationInterval(final long intervalNs) {
            // Writes the same static interval as the outer static setter. It affects only the next
            // schedule made in run or resume.
            sAnimationInterval = intervalNs;
            MTLog.i(TAG, "listener setAnimationInterval:"+sAnimationInterval);
        }

        // 打包纹理列表信息
        private String getPackedTextures() {
            // Builds {"texList":[{texId,width,height},...]} from input textures that have
            // delivered a first frame. A JSONException makes the result null.
            String strPackedTextures = null;
            try {
                JSONObject jsObj = new JSONObject();
                JSONArray texListArray = new JSONArray();
                int iSize = mSurfaceTextureList.size();
                for (int i = 0; i < iSize; i++) {
                    MTSurfaceTextureEx surfaceTex = mSurfaceTextureList.get(i);
                    if (null == surfaceTex
                            || !surfaceTex.isFirstFrameAvailable()) {
                        continue;
                    }
                    JSONObject textureObject = new JSONObject();
                    // Each entry is put at its index in mSurfaceTextureList, not appended, so
                    // entries keep list positions.
                    textureObject.putOpt("texId", surfaceTex.getTextureId());
                    textureObject.putOpt("width", surfaceTex.getTextureSize()
                            .getWidth());
                    textureObject.putOpt("height", surfaceTex.getTextureSize()
                            .getHeight());
                    texListArray.put(i, textureObject);
                }
                jsObj.putOpt("texList", texListArray);
                strPackedTextures = jsObj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return strPackedTextures;
        }

        // 获取系统信息
        private String getSystemInfo() {
            // Returns the serialized system info with the resolution replaced by the listener's
            // value when a listener exists. Any exception results in null.
            String strSystemInfo = null;

            try {
                MTSystemInfo sysInfo = MTSystemInfo.getInstance(mWeakContext
                        .get());
                if (null != sysInfo) {
                    // Works on a copy, so overriding the resolution does not change the shared
                    // instance returned by getInstance.
                    MTSystemInfo copySysInfo = new MTSystemInfo();
                    copySysInfo.set(sysInfo);

                    MTCocos2dxRenderListener lis = mWeakListener.get();
                    if (null != lis) {
                        // 设置分辨率信息
                        copySysInfo.resolution.set(lis.onGetResolutionSize());
                    }
                    strSystemInfo = MTSystemInfo.serialInfo(copySysInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return strSystemInfo;
        }
    }

    // 获取游戏状态
    public boolean isGamesRunning() {
        // True only when both the render state and the games state count as running.
        if(MTRunState.isRunning(m_RunState) &&
                MTRunState.isRunning(m_GamesRunState))
        {
            return true;
        }

        return false;
    }

    public boolean isGamesPausing() {
        // Pausing also requires the native renderer to report a non-null startup script, so a
        // pause before any game was started reports false.
        if(MTRunState.isPause(m_GamesRunState)) {
            if(null != mCocos2dxRenderer) {
                String script = mCocos2dxRenderer.getStartupScript();
                if(null != script) {
                    return true;
                }
            }

        }

        return false;
    }

    /**
     * Maps normalized points into an area as x' = x0 + x*w and y' = y0 + y*h. For area (100, 50,
     * 200, 400), point (0.5, 0.25) becomes (200, 150). The result interleaves x and y, with length
     * 2n for n points.
     */
    public float[] mapFacePointToLocalArea(PointF[] i_pPoints,
                                           MTAreaF i_pLocalArea) {
        if (null == i_pPoints || i_pPoints.length <= 0) {
            return null;
        }
        float[] pointCoord = new float[i_pPoints.length * 2];
        for (int i = 0; i < i_pPoints.length; i++) {
            pointCoord[2 * i] = i_pLocalArea.getX() + (i_pPoints[i].x * i_pLocalArea.getWidth());
            pointCoord[2 * i + 1] = i_pLocalArea.getY() +
                    (i_pPoints[i].y * i_pLocalArea.getHeight());
        }
        return pointCoord;
    }

    /**
     * Same mapping for an array already interleaved as x,y pairs. For a full area it returns the
     * very same array instance, so writes to the result also change the input.
     */
    public float[] mapFacePointToLocalArea(float[] i_pPoints,
                                           MTAreaF i_pLocalArea) {
        if (null == i_pPoints || i_pPoints.length <= 0) {
            return null;
        }
        if(i_pLocalArea.isFullArea())
        {
            return i_pPoints;
        }
        float[] pointCoord = new float[i_pPoints.length];
        for (int i = 0; i < i_pPoints.length/2; i++) {
            pointCoord[2 * i] = i_pLocalArea.getX() + (i_pPoints[2 * i] * i_pLocalArea.getWidth());
            pointCoord[2 * i + 1] = i_pLocalArea.getY() +
                    (i_pPoints[2 * i + 1] * i_pLocalArea.getHeight());
        }
        return pointCoord;
    }

    public PointF mapSinglePointToLocalArea(PointF i_pPoint,
                                            MTAreaF i_pLocalArea) {
        // Same formula as the array versions, for one point, returning a new PointF.
        float _x = i_pLocalArea.getX() + (i_pPoint.x * i_pLocalArea.getWidth());
        float _y = i_pLocalArea.getY() + (i_pPoint.y * i_pLocalArea.getHeight());
        return new PointF(_x, _y);
    }

    /**
     * Asks SScaleProc.s_sceen_img_size for a size, passing mode 0, the local size and the engine
     * region size, and wraps the returned point as an MTSize.
     */
    public MTSize MapPhysicalSize(MTSize i_pLocalSize) {
        int iLogicWidth = mEngineRegion.getWidth();
        int iLogicHeight = mEngineRegion.getHeight();

        Point scaleRet = SScaleProc.s_sceen_img_size(
                0, i_pLocalSize.getWidth(),
                i_pLocalSize.getHeight(), iLogicWidth, iLogicHeight);

        MTLog.i(TAG, "map physicalsize x " + scaleRet.x + " y " + scaleRet.y);

        MTSize physicalSize = new MTSize(scaleRet.x, scaleRet.y);

        return physicalSize;
    }

    // 坐标映射,mapPhysicalWidth和mapPhysicalHeight为物理分辨率
    public PointF computeMapXY(float i_MapWidth, float i_MapHeight,
                               int mapPhysicalWidth, int mapPhysicalHeight) {
        // Converts a physical touch position into engine logical coordinates using the current
        // engine region and m_scale_mode.
        int iLogicWidth = mEngineRegion.getWidth();
        int iLogicHeight = mEngineRegion.getHeight();
        float _x = 0.0f;
        float _y = 0.0f;

        // Any non-positive size returns (0, 0) instead of dividing by zero below.
        if (mapPhysicalWidth <= 0 || mapPhysicalHeight <= 0 ||
                iLogicWidth <= 0 || iLogicHeight <= 0) {
            MTLog.e(TAG, "computeMapXY param fail");
            return new PointF(0.0f, 0.0f);
        }

        PointF scale = SScaleProc.s_sceen_img_scale(m_scale_mode,
                mapPhysicalWidth, mapPhysicalHeight, iLogicWidth, iLogicHeight);
        // A zero scale also yields (0, 0), written into the returned scale object itself.
        if (scale.x == 0.0f || scale.y == 0.0f) {
            scale.set(_x, _y);
            return scale;
        }

        // The offset is half the difference between the scaled logical size and the physical size.
        // For logic 720x1280, physical 1080x1920 and scale 1.6: 720*1.6 = 1152, fix_x =
        // (1152-1080)/2 = 36, and x 540 maps to (540+36)/1.6 = 360.
        int fix_x = (((int) (iLogicWidth * scale.x)) - mapPhysicalWidth) / 2;
        int fix_y = (((int) (iLogicHeight * scale.y)) - mapPhysicalHeight) / 2;

        _x = i_MapWidth + fix_x;
        _x = _x / scale.x;
        _y = i_MapHeight + fix_y;
        _y = _y / scale.y;
        scale.set(_x, _y);
        return scale;
    }

    /**
     * Static. It packs a JSON object with method, errcode and, when non-empty, errmsg and params,
     * then passes it with nFlag to the native common procedure and returns the native result.
     */
    public static int callCommonProc(String strMsg, int nAtom,
                                     String strCather, String strInParam, int nFlag) {
        int nRet = 0;
        String strCommon = null;

        // An empty method gives -19 and a JSON failure -16, before native code is reached.
        if (!MTUtils.isValidString(strMsg))
            return -19;
        try {
            JSONObject object = new JSONObject();
            object.put("method", strMsg);
            object.put("errcode", nAtom);
            if(MTUtils.isValidString(strCather)) {
                object.put("errmsg", strCather);
            }
            if(MTUtils.isValidString(strInParam)) {
                object.put("params", strInParam);
            }
            strCommon = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // 设置错误码
            return -16;
        }
        nRet = Cocos2dxRenderer.callNativeCommonProc(strCommon, nFlag);
        return nRet;
    }

    // 创建输入纹理
    public final MTSurfaceTextureEx createInputSurfaceTexture() {
        // Returns null unless the render state passes MTRunState.isInit. The texture is created on
        // the handler thread, and the read of mTempSurfaceTexture right after runSyncTask depends
        // on that task having finished.
        MTLog.i(TAG, "createInputSurface entry");
        if (!MTRunState.isInit(m_RunState)) {
            return null;
        }

        runSyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = onHandleCreateSurfaceTexture();
                if (ret != 0) {
                    onHandleError(ret, "onHandleCreateSurfaceTexture failed");
                }
            }
        });

        // 取出渲染线程中创建的临时纹理
        MTSurfaceTextureEx surTex = mTempSurfaceTexture;
        // Clears the handoff field so a later call that fails cannot return this same texture
        // again; after a failure the result is null.
        if (null != surTex) {
            mTempSurfaceTexture = null;
        }
        return surTex;
    }

    // 销毁输入纹理
    public int destroyInputSurfaceTexture(final MTSurfaceTextureEx i_pSurfaceTexture) {
        // Returns 0 whenever the init check passes. A failure inside the handler only reaches the
        // listener through onHandleError.
        MTLog.i(TAG, "destroyInputSurfaceTexture entry");
        if (!MTRunState.isInit(m_RunState)) {
            return -21;
        }

        runSyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = onHandleDestroySurfaceTexture(i_pSurfaceTexture);
                if (ret != 0) {
                    onHandleError(ret, "onHandleDestroySurfaceTexture failed");
                }
            }
        });
        return 0;
    }

    // 暂停渲染
    public int pauseRender() {
        return pauseRender(true);
    }

    // 暂停渲染(i_isBack为true时释放渲染窗口)
    public int pauseRender(boolean i_isBack) {
        // Sets m_RunState to 5 and pauses Cocos2dxHelper on the caller thread before the engine
        // pause runs on the handler thread. With i_isBack true the window surfaces are released,
        // so the resume must supply textures again.
        MTLog.i(TAG, "pauseRender entry");
        m_RunState = 5;
        Cocos2dxHelper.onPause();
        runSyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = onHandlePauseGames(i_isBack);
                if (ret != 0) {
                    onHandleError(ret, "init pause games failed");
                }
            }
        });
        return 0;
    }

    // 恢复渲染
    public int resumeRender(MTSurfaceTextureEx i_pSurfaceTexture) {
        // Wraps one texture in a list; the list is never null, so the null check in the main
        // overload cannot reject it.
        ArrayList<MTSurfaceTextureEx> surTexList = new ArrayList<MTSurfaceTextureEx>();
        surTexList.add(i_pSurfaceTexture);
        return resumeRender(surTexList, true);
    }

    // 恢复渲染
    public int resumeRender(ArrayList<MTSurfaceTextureEx> i_pSurfaceTextureList) {
        return resumeRender(i_pSurfaceTextureList, true);
    }

    // 恢复渲染
    public int resumeRender(final ArrayList<MTSurfaceTextureEx> i_pSurfaceTextureList,
                             final boolean i_isBack)
    {
        // Resumes on the handler thread, synchronously or queued depending on mIsSync. m_RunState
        // becomes 4 right after the request is handed over, so in queued mode it can read 4 before
        // the resume has run.
        MTLog.i(TAG, "resumeRender entry");

        if (null == i_pSurfaceTextureList) {
            MTLog.e(TAG, "resumeRender invalid surfacetexture");
            return -19;
        }
        Cocos2dxHelper.onResume();

        // 进行请求运行
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                int ret = onHandleResumeGames(i_pSurfaceTextureList,
                        i_isBack);
                if(ret != 0) {
                    onHandleError(ret, "init resume games failed");
                }
            }
        };

        if(mIsSync) {
            runSyncTask(runner);
        } else {
            queueEvent(runner);
        }
        m_RunState = 4;

        return 0;
    }

    // 请求运行引擎
    public int runGames(final String i_pStartupScript, MTSurfaceTextureEx i_pSurfaceTexture) {
        ArrayList<MTSurfaceTextureEx> surTexList = new ArrayList<MTSurfaceTextureEx>();
        surTexList.add(i_pSurfaceTexture);
        return runGames(i_pStartupScript, surTexList);
    }

    // 请求运行引擎
    public int runGames(final String i_pStartupScript, final ArrayList<MTSurfaceTextureEx> i_pSurfaceTextureList) {
        // Needs a non-empty script and a list. It returns 0 once the work is handed over; creation
        // or engine errors are reported only through onHandleError.
        if(!MTUtils.isValidString(i_pStartupScript) || null == i_pSurfaceTextureList) {
            MTLog.e(TAG, "runGames invalid surfacetexture or startupScirpt");
            return -19;
        }
        MTLog.i(TAG, "runGames entry, startupScript:"+i_pStartupScript);

        // 进行请求运行
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                int ret = onHandleRunGames(i_pStartupScript, i_pSurfaceTextureList);
                if(ret != 0) {
                    onHandleError(ret, "init run games failed");
                }
            }
        };

        if(mIsSync) {
            runSyncTask(runner);
        } else {
            queueEvent(runner);
        }
        // As in resumeRender, m_RunState is set right after the run is submitted, not after it
        // succeeds.
        m_RunState = 4;

        return 0;
    }


    // 请求停止游戏
    public int stopGames()
    {
        // Always returns 0. The stop runs through runSyncTask, and failures go to onHandleError.
        int retCode = 0;
        MTLog.i(TAG, "stopGames entry");

        runSyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = onHandleStopGames();
                if (ret != 0) {
                    onHandleError(ret, "init stop games failed");
                }
            }
        });

        MTLog.i(TAG, "stopGames end");

        return retCode;
    }


    // 设置渲染的目的窗口
    public int setRenderWindow(Object i_pWindow) {
        // Only stores the window object. A null window gives -19, and the type checks below have
        // no effect.
        int retCode = 0;

        if(null == i_pWindow) {
            return -19;
        }

        mWindow = i_pWindow;
        if(i_pWindow instanceof SurfaceTexture) {
        } else if(i_pWindow instanceof Surface) {
        } else {
        }

        return retCode;
    }

    public int doRunScript(final String i_pRunScript) {
        // Always queued, whatever mIsSync is, and 0 means only that it was queued. The handler
        // rejects the script unless the games state is running.
        if(!MTUtils.isValidString(i_pRunScript))
        {
            MTLog.e(TAG, "doRunScript invalid runScript");
            return -19;
        }
        MTLog.i(TAG, "doRunScript entry, runScript:"+i_pRunScript);

        // 进行请求运行
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                int ret = onHandleDoRunScript(i_pRunScript);
                if(ret != 0) {
                    onHandleError(ret, "init stop games failed");
                }
            }
        };
        queueEvent(runner);

        return 0;
    }

    // 设置渲染监听
    public void setMTCocos2dxRenderListener(MTCocos2dxRenderListener i_pListener) {
        // Held only weakly. The caller must keep its own strong reference, or callbacks, touch
        // resolution and error reports stop without notice.
        mWeakListener = new WeakReference<MTCocos2dxRenderListener>(i_pListener);
    }

    // 追加监听接口
    public void addMTCocos2dxRenderListener(MTCocos2dxRenderListener i_pListener) {
        // Extra listeners are held strongly until removed. onHandleStopGames clears them all,
        // which also happens when runGames restarts a running game, so they must be added again
        // afterwards.
        synchronized (mListenerList) {
            mListenerList.add(i_pListener);
        }
    }

    // 移除监听
    public int removeMTCocos2dxRenderListener(MTCocos2dxRenderListener i_pListener) {
        synchronized (mListenerList) {
            mListenerList.remove(i_pListener);
        }
        return 0;
    }

    // 设置缩放模式
    public void setScaleMode(int i_ScaleMode) {
        m_scale_mode = i_ScaleMode;
    }

    // 直接渲染引擎驱动
    public int drawFrame(final long i_frameTimeNs) {
        // Renders one frame through runSyncTask with the caller's timestamp. This is the drawing
        // path when mIsSync is true, because the executor is then never scheduled.
        MTLog.i(TAG, "drawFrame time:" + i_frameTimeNs);
        // 重新渲染
        runSyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = onHandleDrawFrame(i_frameTimeNs);
                if(ret != 0) {
                    onHandleError(ret, "drawFrame games failed");
                }
            }
        });

        return 0;
    }

    /**
     * Resizes the engine region and the native renderer on the handler thread, and only when the
     * renderer exists. Surfaces created later get the new buffer size, and computeMapXY uses the
     * new logical size.
     */
    public void onHandleSurfaceChange(final int i_nWidth, final int i_nHeight) {
        runSyncTask(new Runnable() {
            @Override
            public void run() {
                if (null != mCocos2dxRenderer) {
                    // 更新引擎大小
                    mEngineRegion.setSize(i_nWidth, i_nHeight);
                    mCocos2dxRenderer.handleSurfaceChanged(i_nWidth,
                            i_nHeight);
                }

                MTLog.i(TAG, "onHandleSurfaceChange, width:" + i_nWidth
                        + " height " + i_nHeight);
            }
        });
    }

    // 初始化
    public int initRender(MTArea i_engineRegion, final boolean i_isSync, int i_nFlags) {
        // Starts the handler thread via super.begin and returns its error code unchanged. The
        // engine region, sync flag, handler and message listener are set next, and only then does
        // GL and engine setup run on the handler thread.
        final Context context = mWeakContext.get();

        MTLog.i(TAG, "initRender entry, isSync:"+i_isSync+", version:1.0.5.015");

        // 开始
        int retCode = super.begin();
        if (retCode != 0) {
            return retCode;
        }

        // 设置引擎大小
        mEngineRegion = i_engineRegion;
        mResolutionSize = mEngineRegion.getSize();

        // 保存同步标识
        mIsSync = i_isSync;

        // 获取handler
        mHandler = super.getHandler();
        // A missing handler or a collected context gives -16 before any library or GL work.
        if (null == mHandler || null == context) {
            return -16;
        }

        // 设置消息监听
        super.setHandleMessageListener(this);

        long initStartTime = System.currentTimeMillis();

        // Helper setup happens on the caller thread before the GL setup is queued.
        Cocos2dxHelper.init(context);
        mIsLoadLibraryOk = true;

        runSyncTask(new Runnable() {
            @Override
            public void run() {
                int ret = onHandleInitRender();
                if(ret != 0) {
                    onHandleError(ret, "init cocos render failed");
                }
            }
        });

        // 改变状态
        m_RunState = 1;

        MTLog.i(TAG, "initRender end, time:"
                + (System.currentTimeMillis() - initStartTime));

        return 0;
    }

    // 停止渲染引擎
    public int stopRender() {
        // Refuses with -21 when the state already counts as stopped. Sensors and the helper are
        // shut down on the caller thread, then all GL and engine objects are released on the
        // handler thread.
        MTLog.i(TAG, "stopRender entry, " + "m_RunState:" + m_RunState);

        if (MTRunState.isStop(m_RunState)) {
            return -21;
        }

        Cocos2dxHelper.disableAccelerometer();
        Cocos2dxHelper.end();
        runSyncTask(new Runnable() {
            @Override
            public void run() {
                onHandleStopRender();
            }
        });
        MTLog.i(TAG, "stopRender end");

        return 0;
    }

    // 释放
    @Override
    public void release() {
        // Adds nothing to the base release; the GL and engine teardown is done by stopRender.
        super.release();
    }

    // 获取引擎的区域大小
    public MTArea getEngineRegion() {
        return mEngineRegion;
    }

    public Cocos2dxRenderer getCocos2dxRenderer() {
        return mCocos2dxRenderer;
    }

    public int getLayerCount() {
        return m_LayerCount;
    }

    public ArrayList<MTCocos2dxLayerInfo> getLayerInfoList() {
        // Returns the live list, which later config loads and stops clear and refill.
        return mLayerInfoList;
    }

    public String getStartupScript() {
        return mStartupScript;
    }


    // 等待状态完成
    private int waitForRunState(int run_state)
    {
        // Polls every millisecond until m_RunState equals the requested value. An interrupt
        // returns -131074.
        try {
            while (!(run_state == m_RunState)) {
                Thread.sleep(1);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return -131074;
        }

        return 0;
    }

    private WindowSurface creatEglSurface(SurfaceTexture aready_surText)
    {
        WindowSurface eglSurface = null;
        
        if(null == aready_surText) {
            MTLog.e(TAG, "creatEglSurface aready surface texture");
            return null;
        }
        MTLog.i(TAG, "creatEglSurface entry");
        // 设置尺寸
        aready_surText.setDefaultBufferSize(mEngineRegion.getWidth(),
                mEngineRegion.getHeight());

        // 创建渲染窗口(Surface)
        Surface surface = new Surface(aready_surText);

        // 创建egl窗口
        eglSurface = new WindowSurface(mGLESManager.getEglCore(), surface, true);
        eglSurface.makeCurrent();

        return eglSurface;
    }

    /**
     * All or nothing: if any texture fails, the surfaces already made are released and null is
     * returned. An empty input gives an empty list, not null.
     */
    private ArrayList<WindowSurface> creatEglSurfaceList(ArrayList<MTSurfaceTextureEx> aready_surTextures)
    {
        ArrayList<WindowSurface> eglArrSurface = new ArrayList<WindowSurface>();
        WindowSurface eglSurface = null;

        if(null == aready_surTextures)
        {
            return null;
        }
        for(int i=0; i<aready_surTextures.size(); i++) {
            MTSurfaceTextureEx sur_obj = aready_surTextures.get(i);
            SurfaceTexture aready_surText = sur_obj.getSurfaceTexture();
            eglSurface = creatEglSurface(aready_surText);
            if(null == eglSurface)
            {
                MTLog.e(TAG, "creatEglSurfaceList create surface failed");
                destroyEglSurfaceList(eglArrSurface);
                return null;
            }
            eglArrSurface.add(eglSurface);
        }
        return eglArrSurface;
    }

    /**
     * Releases one EGL window surface; null is ignored and the result is always 0.
     */
    private int destroyEglSurface(WindowSurface eglSurface)
    {
        if(null != eglSurface) {
            MTLog.i(TAG, "destroyEglSurface entry");
            eglSurface.release();
        }

        return 0;
    }

    /**
     * Releases every surface and empties the list in place, while callers still drop their own
     * reference to it.
     */
    private int destroyEglSurfaceList(ArrayList<WindowSurface> eglArrSurface){
        if(null == eglArrSurface) {
            return 0;
        }

        for(int i=0; i<eglArrSurface.size(); i++) {
            WindowSurface eglSurface = eglArrSurface.get(i);
            if(null != eglSurface) {
                destroyEglSurface(eglSurface);
            }
        }
        eglArrSurface.clear();

        return 0;
    }


    // /////////////////////////////
    // 以下是queueevent的渲染引擎操作接口(底层同步)
    // /////////////////////////////
    private int onHandleInitRender() {
        // A non-null EGL manager means init already ran, so a second call returns -20 without
        // touching existing objects.
        if (null != mGLESManager) {
            return -20;
        }

        MTLog.i(TAG, "onHandleInitRender entry");

        // 创建egl上下文
        mGLESManager = new MTGLESManager();
        mGLESManager.createEglContext(null, mEngineRegion.getSize());

        // 初始化native对象
        mCocos2dxRenderer = new Cocos2dxRenderer();

        // 初始化引擎
        mCocos2dxRenderer.handleInit(mEngineRegion.getWidth(),
                mEngineRegion.getHeight());

        // 设置回调
        if (null == mCocos2dxRenderListener) {
            mCocos2dxRenderListener = new MTCocos2dxRenderListenerEx();
        }
        if (null == mSurfaceTextureList) {
            mSurfaceTextureList = new ArrayList<MTSurfaceTextureEx>();
        }
        mCocos2dxRenderer.setCocos2dxRenderListerner(mCocos2dxRenderListener);

        // 进入onresume状态
        mCocos2dxRenderer.handleOnResume();

        int ret = 0;

        // The executor drives async frames. The states become 2 only when it initializes;
        // otherwise its error is returned and the GL and engine objects stay allocated.
        mExecutor = new MTExecutor(3, 1);
        ret = mExecutor.init();


        if (ret != 0) {
            MTLog.e(TAG, "new MTExecutor err:" + ret);
        }
        else
        {
            m_RunState = 2; // 初始化完成
            m_GamesRunState = 2;
        }

        return ret;
    }

    /**
     * Tears down in dependency order: games and listeners first, then the executor, native
     * renderer, input textures and window surfaces. The EGL context they were made from is
     * released last, after which m_RunState is 6.
     */
    private int onHandleStopRender() {
        int retCode = 0;

        MTLog.i(TAG, "onHandleStopRender entry");

        // 停止游戏
        onHandleStopGames();

        // 停止实例
        if (null != mExecutor) {
            mExecutor.release();
            mExecutor = null;
        }

        // 停止引擎
        if (null != mCocos2dxRenderer) {
            mCocos2dxRenderer.handleStop();
            mCocos2dxRenderer = null;

            // 删除回调
            mCocos2dxRenderListener = null;
        }


        // 释放临时SurfaceTexture
        if (null != mSurfaceTextureList) {
            for (int i = 0; i < mSurfaceTextureList.size(); i++) {
                MTSurfaceTextureEx surTex = mSurfaceTextureList.get(i);
                if (null != surTex) {
                    surTex.release();
                }
            }

            mSurfaceTextureList.clear();
            mSurfaceTextureList = null;
        }

        // 释放渲染窗口
        if(null != mEglWindowSurfaceList)
        {
            destroyEglSurfaceList(mEglWindowSurfaceList);
            mEglWindowSurfaceList = null;
        }

        // 释放egl上下文
        if (null != mGLESManager) {
            mGLESManager.release();
            mGLESManager = null;
        }

        m_RunState = 6; // 停止完成
        MTLog.i(TAG, "onHandleStopRender end");

        return retCode;
    }

    private int onHandleDoRunScript(String i_pRunScript)
    {
        int retCode = 0;

        // A missing renderer or script, or a games state that is not running, gives -19; otherwise
        // the engine's own return code comes back.
        if(!MTUtils.isValidString(i_pRunScript)|| null == mCocos2dxRenderer) {
            return -19;
        }

        if(!MTRunState.isRunning(m_GamesRunState)) {
            return -19;
        }
        MTLog.i(TAG, "onHandleDoRunScript entry");

        // 设置到引擎
        retCode = mCocos2dxRenderer.handleRunScript(i_pRunScript);
        if(retCode != 0) {
            MTLog.e(TAG, "onHandleDoRunScript err:"+retCode);
        }

        return retCode;
    }


    /**
     * Stops the games without destroying the engine or EGL context. It cancels executor tasks and
     * every pending handler message and callback, stops native games, releases window surfaces and
     * clears layers, the startup script and all extra listeners.
     */
    private int onHandleStopGames() {
        int retCode = 0;

        MTLog.i(TAG, "onHandleStopGames entry");
        // 停止引擎
        m_GamesRunState = 6;

        // 停止驱动
        if (null != mExecutor) {
            mExecutor.unScheduleAllTask();
        }

        // 停止handler
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (null != mCocos2dxRenderer) {
            mCocos2dxRenderer.handleStopGames();
        }

        // 释放渲染窗口
        if(null != mEglWindowSurfaceList) {
            destroyEglSurfaceList(mEglWindowSurfaceList);
            mEglWindowSurfaceList = null;
        }

        // 清空图层
        m_LayerCount = 0;
        if(null != mLayerInfoList) {
            mLayerInfoList.clear();
        }

        // 清空启动脚本
        mStartupScript = null;

        // 清空回调
        if(null != mListenerList) {
            synchronized (mListenerList) {
                mListenerList.clear();
            }
        }

        MTLog.i(TAG, "onHandleStopGames end");

        return retCode;
    }

    /**
     * Expects JSON such as {"game_list":[{"game_path":"..."}]}. It loads the first game's config
     * and ensures at least one layer, id 0 and not mirrored. The script is stored only if parsing
     * succeeds, and the result is 0 even on a parse error.
     */
    public int loadStartupScript(final String i_pParams)
    {
        int retCode = 0;
        JSONArray gameList;
        JSONObject game_agent;

        if(!MTUtils.isValidString(i_pParams))
        {
            return -19;
        }

        try {
            JSONObject jsStartup = new JSONObject(i_pParams);
            gameList = jsStartup.optJSONArray("game_list");
            if(null != gameList && gameList.length() > 0) {
                game_agent = gameList.optJSONObject(0);
                if(null != game_agent)
                {
                    String game_path = game_agent.optString("game_path");

                    // 加载配置
                    loadGameConfig(game_path);

                    if(null != mLayerInfoList && mLayerInfoList.size() <= 0)
                    {
                        MTCocos2dxLayerInfo layer = new MTCocos2dxLayerInfo();
                        layer.mLayerId = 0;
                        layer.mLayerMirror = false;
                        mLayerInfoList.add(layer);
                    }
                }
            }
            mStartupScript = i_pParams;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retCode;
    }

    // 加载游戏配置
    public int loadGameConfig(final String gamePath) {
        int retCode = 0;
        String config_str = "";

        if(!MTUtils.isValidString(gamePath))
        {
            return -19;
        }

        String spec_path = MTStringUtils.appendUrlString(gamePath, "config");
        if(!MTFileUtils.isFileExists(spec_path))
        {
            return -23;
        }
        // 读取配置文件
        InputStream instream = null;
        try {
            instream = new FileInputStream(spec_path);

            InputStreamReader inputreader = null;
            inputreader = new InputStreamReader(instream);
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line = "";
            // 分行读取
            while ((line = buffreader.readLine()) != null) {
                // Lines are joined with no separator, which is harmless for JSON but joins text
                // split across lines.
                config_str += line;
            }
            // Closing the buffered reader also closes the underlying streams, so only the error
            // path closes instream directly.
            buffreader.close();
            inputreader.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (null != instream) {
                try {
                    instream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            return -65537;
        }

        // 解析配置
        if(MTUtils.isValidString(config_str))
        {
            // 清空图层
            if(null != mLayerInfoList) {
                // The list is cleared only when the file has content; an empty file leaves the
                // previous layers.
                mLayerInfoList.clear();
            }
            JSONArray gameList;
            JSONObject gameObj;
            // 解析json
            try {
                JSONObject jsConfig = new JSONObject(config_str);
                gameList = jsConfig.optJSONArray("game_list");
                if(null != gameList && gameList.length() > 0)
                {
                    gameObj = gameList.optJSONObject(0);
                    if(null != gameObj)
                    {
                        if(gameObj.has("layer_count"))
                        {
                            // layer_count is used only when there is no layer_list; a present list
                            // overrides it with its own length.
                            m_LayerCount = gameObj.optInt("layer_count");
                        }
                        JSONArray layerList = gameObj.optJSONArray("layer_list");
                        if (null != layerList) {
                            for (int i = 0; i < layerList.length(); i++) {
                                JSONObject layerObj = layerList.optJSONObject(i);
                                MTCocos2dxLayerInfo layerInfo = new MTCocos2dxLayerInfo();
                                if (null != layerObj) {
                                    layerInfo.mLayerId = layerObj.optInt("layer_id");
                                    layerInfo.mLayerMirror = layerObj.optBoolean("layer_mirror");
                                    mLayerInfoList.add(layerInfo);
                                }
                            }
                            // The count is the array length even when some entries are not objects
                            // and were skipped.
                            m_LayerCount = layerList.length();
                        }

                        // 容错配置的layer_count> 0 ,而layer_list没有配置的
                        if(m_LayerCount > 0 && mLayerInfoList.size() <= 0)
                        {
                            // 填充配置
                            for(int i=0; i<m_LayerCount; i++)
                            {
                                MTCocos2dxLayerInfo layerInfo = new MTCocos2dxLayerInfo();
                                layerInfo.mLayerId = i;
                                layerInfo.mLayerMirror = (i == 0) ? true : false;
                                mLayerInfoList.add(layerInfo);
                            }
                        }
                        else if(m_LayerCount <= 0)
                        {
                            MTCocos2dxLayerInfo layerInfo = new MTCocos2dxLayerInfo();
                            layerInfo.mLayerId = 0;
                            layerInfo.mLayerMirror = false;
                            mLayerInfoList.add(layerInfo);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return retCode;
    }

    private int onHandleCreateSurfaceTexture() {
        // Needs a renderer and an init-state m_RunState, otherwise -21. The frame listener only
        // logs and is registered with mHandler.
        if((null == mCocos2dxRenderer) ||
                !MTRunState.isInit(m_RunState)) {
            return -21;
        }
        // 创建临时SurfaceTexture
        MTSurfaceTextureEx surTex = new MTSurfaceTextureEx(1);

        int retCode = surTex
                .setOnFrameAvailableListener(
                        new MTSurfaceTextureEx.OnFrameAvailableListener() {
                            @Override
                            public void onFrameAvailable(SurfaceTexture surface) {
                                MTLog.i(TAG, "Input SurfaceTexture onFrameAvailable");
                            }
                        }, mHandler);
        if (retCode == 0) {
            surTex.setIsCanMirror(true);
            // Tracked in mSurfaceTextureList so getPackedTextures can report it and
            // onHandleStopRender can release it.
            mSurfaceTextureList.add(surTex);
            // 临时变量,由createInputSurfaceTexture取出
            mTempSurfaceTexture = surTex;
        }

        if (retCode != 0) {
            // On failure the texture is released and never tracked, and mTempSurfaceTexture keeps
            // its previous value.
            surTex.release();
            return retCode;
        }

        return 0;
    }

    // 销毁纹理
    private int onHandleDestroySurfaceTexture(MTSurfaceTextureEx surTex) {
        int retCode = 0;

        if((null == mCocos2dxRenderer) ||
                !MTRunState.isInit(m_RunState)) {
            return -21;
        }
        if (null != surTex) {
            // A texture that was not in the list is still released.
            mSurfaceTextureList.remove(surTex);
            surTex.release();
        }

        return retCode;
    }

    // 处理初始运行
    private int onHandleRunGames(final String i_pStartupScript,
                                   final ArrayList<MTSurfaceTextureEx> i_pSurfaceTextureList)
    {
        // Starts a game on the handler thread. It needs a script and a renderer, otherwise -19,
        // and -16 when a window surface cannot be built; otherwise it returns the engine's code.
        int retCode = 0;

        if(!MTUtils.isValidString(i_pStartupScript) ||
                null == mCocos2dxRenderer) {
            return -19;
        }
        MTLog.i(TAG, "onHandleRunGames entry");
        // 释放输入渲染窗口
        if(null != mEglWindowSurfaceList) {
            onHandleStopGames();
        }
        // 需要在底层pause处理中删除
        mEglWindowSurfaceList = creatEglSurfaceList(i_pSurfaceTextureList);
        if(null == mEglWindowSurfaceList) {
            retCode = -16;
            MTLog.e(TAG,"creatEglSurface err:"+retCode);
        } else {
            // 设置到引擎
            retCode = mCocos2dxRenderer.handleRunGames(i_pStartupScript);
            if(retCode != 0) {
                MTLog.e(TAG, "handleRunGames err:"+retCode);
            } else {
                // 设置创建完成后的执行驱动,配置
                if(mIsSync == false) {
                    // 需要先设置时间,再调度
                    mExecutor.setTaskPeriod(sAnimationInterval);
                    mExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            if (null != mHandler) {
                                // Dropping any pending draw message first keeps at most one
                                // queued, so frames do not pile up when drawing is slower than the
                                // period.
                                mHandler.removeMessages(MSG_DRAW_FRAME);
                                Message msg = mHandler.obtainMessage(MSG_DRAW_FRAME);
                                mHandler
                                        .sendMessage(msg);
                            }
                        }
                    });
                }

                // mGamesIndex counts successful runs only; the surface index restarts at 0 for the
                // new surfaces.
                mEglWindowSurfaceIndex = 0;
                mGamesIndex++;
            }
        }

        MTLog.i(TAG, "onHandleRunGames end, mGamesIndex:"+mGamesIndex);
        return retCode;
    }

    private int onHandlePauseGames(boolean i_isBack) {
        // Sets the games state to 5 first, then cancels scheduled frames and all pending handler
        // messages before pausing the engine. Surfaces are released only when i_isBack is true.
        int retCode = 0;

        // 状态设置到底层缓存状态
        m_GamesRunState = 5;

        MTLog.i(TAG, "onHandlePauseGames entry");
        // 停止驱动
        if (null != mExecutor) {
            mExecutor.unScheduleAllTask();
        }

        // 停止handler
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (null != mCocos2dxRenderer) {
            mCocos2dxRenderer.handleOnPause();
        }

        if(i_isBack)
        {
            if(null != mEglWindowSurfaceList) {
                destroyEglSurfaceList(mEglWindowSurfaceList);
                mEglWindowSurfaceList = null;
            }
        }

        return retCode;
    }

    private int onHandleResumeGames(ArrayList<MTSurfaceTextureEx> i_pSurfaceTextureList,
                                      boolean i_isBack) {
        // 运行中不需要处理
        if (MTRunState.isRunning(m_GamesRunState)) {
            return 0;
        }

        int retCode = 0;

        MTLog.i(TAG, "onHandleResumeGames entry");

        // With i_isBack the old surfaces are replaced by ones built from the given textures.
        // Without it the existing surfaces are reused and the texture list is ignored.
        if(i_isBack) {
            if(null != mEglWindowSurfaceList) {
                destroyEglSurfaceList(mEglWindowSurfaceList);
            }
            mEglWindowSurfaceList = creatEglSurfaceList(i_pSurfaceTextureList);
            if (null == mEglWindowSurfaceList) {
                MTLog.e(TAG, "onHandleResumeGames create surface err:");
                return -16;
            }
        }

        if (null != mCocos2dxRenderer) {
            // 先执行底层的resume
            mCocos2dxRenderer.handleOnResume();
        }

        if (mIsSync == false) {
            // 需要先设置时间,再调度
            mExecutor.setTaskPeriod(sAnimationInterval);
            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    if (null != mHandler) {
                        mHandler.removeMessages(MSG_DRAW_FRAME);
                        Message msg = mHandler.obtainMessage(MSG_DRAW_FRAME);
                        mHandler.sendMessage(msg);
                    }
                }
            });
        }

        mEglWindowSurfaceIndex = 0;
        m_GamesRunState = 4;

        return retCode;
    }

    /**
     * Reports a failure as event 4096 to the primary listener only and returns its answer, or 0
     * without a listener; extra listeners are not told.
     */
    private int onHandleError(int retCode, String errmsg) {
        MTCocos2dxRenderListener lis = null;
        if (null != mWeakListener) {
            lis = (MTCocos2dxRenderListener) mWeakListener.get();
        }

        if (null != lis) {
            return lis.onRunStatusNotify(4096,
                    retCode, errmsg);
        }
        return 0;
    }

    private int onHandleDrawFrame(long time) {
        // Needs surfaces, a renderer and a running m_RunState, otherwise -21. Each surface is made
        // current, the engine draws FBO mEglWindowSurfaceIndex % size into it and the buffers are
        // swapped.
        if(null == mEglWindowSurfaceList || null == mCocos2dxRenderer) {
            return -21;
        }
        // 判断状态
        if(!MTRunState.isRunning(m_RunState)) {
            return -21;
        }

        MTLog.i(TAG, "onHandleDrawFrame entry, mEglWindowSurfaceIndex:"+mEglWindowSurfaceIndex);

        long start = System.currentTimeMillis();

        int iSize = mEglWindowSurfaceList.size();

        for(int i=0; i<iSize; i++)
        {
            WindowSurface surface = mEglWindowSurfaceList.get(i);
            if(null == surface)
            {
                continue;
            }
            surface.makeCurrent();
            // With two surfaces the index goes 0, 1 on the first frame and 2 % 2 = 0, 3 % 2 = 1 on
            // the next, so each surface keeps its FBO. A null surface is skipped without advancing
            // the index, which shifts the pairing.
            mCocos2dxRenderer.CocosDrawFBO(mEglWindowSurfaceIndex%iSize, time);
            surface.swapBuffers();
            mEglWindowSurfaceIndex++;
        }

        long end = System.currentTimeMillis();
        MTLog.i(TAG, "onHandleDrawFrame end: time:"+(end-start));

        return 0;
    }

    // 处理消息
    @Override
    public int onHandleMessage(Message msg) {
        switch (msg.what) {
            case MSG_DRAW_FRAME: {
                // Timer-driven frames pass -1 as the time, while drawFrame passes the caller's
                // timestamp.
                onHandleDrawFrame(-1);
                break;
            }
            default: {
                MTLog.i(TAG, "onHandleMessage unkown, msg.what:" + msg.what);
                break;
            }
        }

        return 0;
    }

    // /////////////////////////////
    // 以下是上层回调的接口
    // /////////////////////////////

    // 渲染窗口主处理函数(外部调用)
    public boolean onTouchEvent(MotionEvent event, MTMotionInfo i_pMotionInfo) {

        // Arrays are sized by the event's pointer count, so i_pMotionInfo must hold at least that
        // many ids and coordinates.
        final int[] ids = new int[event.getPointerCount()];
        final float[] xs = new float[event.getPointerCount()];
        final float[] ys = new float[event.getPointerCount()];
        
        // 获取game分辨率
        MTCocos2dxRenderListener lis = mWeakListener.get();
        MTSize resolutionSize;
        if(null != lis)
        {
            resolutionSize = lis.onGetResolutionSize();
        }
        else
        {
            resolutionSize = mResolutionSize;
        }

        for (int i = 0; i < ids.length; i++) {
            ids[i] = i_pMotionInfo.ids[i];
            PointF xymap = computeMapXY(i_pMotionInfo.xs[i], i_pMotionInfo.ys[i], resolutionSize.mWidth,
                    resolutionSize.mHeight);
            xs[i] = xymap.x;
            ys[i] = xymap.y;
            MTLog.i(TAG, "onTouchEvent points x:"+xs[i]+"y:"+ys[i]);
        }

        final int idPointerDown;
        final int idPointerUp;
        final float xPointerDown;
        final float yPointerDown;
        final float xPointerUp;
        final float yPointerUp;

        // The low byte is the action and the upper bits hold the pointer index. 0x0105 masks to 5,
        // ACTION_POINTER_DOWN, and shifts to pointer index 1.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        MTLog.i(TAG, "onTouchEvent entry, id:"+action + ", pointerNumber:"+ids.length);
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                final int idPointerIndexDown = event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                // With multi-touch off, secondary pointers are ignored here. Down and up ids come
                // from event.getPointerId, while move and cancel use the ids from i_pMotionInfo.
                if (!i_pMotionInfo.mMultipleTouchEnabled && idPointerIndexDown != 0) {
                    break;
                }
                idPointerDown = event.getPointerId(idPointerIndexDown);
                xPointerDown = xs[idPointerIndexDown];
                yPointerDown = ys[idPointerIndexDown];
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mCocos2dxRenderer) {
                            mCocos2dxRenderer.handleActionDown(idPointerDown, xPointerDown,
                                    yPointerDown);
                        }
                    }
                });
                break;
            case MotionEvent.ACTION_DOWN:
                idPointerDown = event.getPointerId(0);
                xPointerDown = xs[0];
                yPointerDown = ys[0];
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mCocos2dxRenderer) {
                            mCocos2dxRenderer.handleActionDown(idPointerDown, xPointerDown,
                                    yPointerDown);
                        }
                    }
                });
                break;
            case MotionEvent.ACTION_POINTER_UP:
                final int idPointerIndexUp = event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                if (!i_pMotionInfo.mMultipleTouchEnabled && idPointerIndexUp != 0) {
                    break;
                }
                idPointerUp = event.getPointerId(idPointerIndexUp);
                xPointerUp = xs[idPointerIndexUp];
                yPointerUp = ys[idPointerIndexUp];
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mCocos2dxRenderer) {
                            mCocos2dxRenderer.handleActionUp(idPointerUp, xPointerUp, yPointerUp);
                        }
                    }
                });
                break;
            case MotionEvent.ACTION_UP:
                idPointerUp = event.getPointerId(0);
                xPointerUp = xs[0];
                yPointerUp = ys[0];
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mCocos2dxRenderer) {
                            mCocos2dxRenderer.handleActionUp(idPointerUp, xPointerUp, yPointerUp);
                        }
                    }
                });
                break;
            case MotionEvent.ACTION_MOVE:
                if (i_pMotionInfo.mMultipleTouchEnabled) {
                    queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            if (null != mCocos2dxRenderer) {
                                mCocos2dxRenderer.handleActionMove(ids, xs, ys);
                            }
                        }
                    });
                } else {
                    // Process only touch of first finger
                    int pointCount = ids.length;
                    for (int i = 0; i < pointCount; i++)
                    {
                        // Get the first finger
                        if (0 == ids[i])
                        {
                            final int[] idsMove =
                                    new int[]
                                            {
                                                    0
                                            };
                            final float[] xsMove =
                                    new float[]
                                            {
                                                    xs[i]
                                            };
                            final float[] ysMove =
                                    new float[]
                                            {
                                                    ys[i]
                                            };
                            if (mHandler != null)
                            {
                                queueEvent(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != mCocos2dxRenderer) {
                                            mCocos2dxRenderer.handleActionMove(
                                                    idsMove, xsMove, ysMove);
                                        }
                                    }
                                });
                            }
                            break;
                        }
                    }

                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (i_pMotionInfo.mMultipleTouchEnabled) {
                    queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            if (null != mCocos2dxRenderer) {
                                mCocos2dxRenderer.handleActionCancel(ids, xs, ys);
                            }
                        }
                    });
                } else {
                    // Process only touch of first finger
                    int pointCount = ids.length;
                    for (int i = 0; i < pointCount; i++)
                    {
                        // Get the first finger
                        if (0 == ids[i])
                        {
                            final int[] idsCancel =
                                    new int[]
                                            {
                                                    0
                                            };
                            final float[] xsCancel =
                                    new float[]
                                            {
                                                    xs[i]
                                            };
                            final float[] ysCancel =
                                    new float[]
                                            {
                                                    ys[i]
                                            };
                            queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != mCocos2dxRenderer) {
                                        mCocos2dxRenderer.handleActionCancel(idsCancel, xsCancel, ysCancel);
                                    }
                                }
                            });
                            break;
                        }
                    }
                }
                break;
        }

        return true;
    }

    // 重力感应处理函数
    public void queueAccelerometer(final float x, final float y, final float z, final long timestamp) {
        MTLog.i(TAG, "queueAccelerometer entry");
        // Queued so that Cocos2dxCore receives the sensor values on the handler thread, with the
        // values captured at call time.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                Cocos2dxCore.onSensorChanged(x, y, z, timestamp);
            }
        });
    }

    public boolean onKeyDown(final int keyCode, KeyEvent keyEvent) {
        // Only the listed navigation and media keys are forwarded and reported as handled. Any
        // other key returns false, so normal key handling still gets it.
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mCocos2dxRenderer) {
                            mCocos2dxRenderer.handleKeyDown(keyCode);
                        }
                    }
                });

                return true;
            }
        }

        return false;
    }

    public boolean onKeyUp(final int keyCode, KeyEvent keyEvent) {
        // Mirrors onKeyDown for the same key set, so every forwarded press has a matching release.
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mCocos2dxRenderer) {
                            mCocos2dxRenderer.handleKeyUp(keyCode);
                        }
                    }
                });

                return true;
            }
        }
        return false;
    }
}
