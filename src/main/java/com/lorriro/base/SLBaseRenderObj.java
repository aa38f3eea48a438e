/*
 * Manages one video render target: a SurfaceTexture from SurfaceTextureManager drawn into a fixed
 * GL viewport. start copies the viewport rectangle and callbacks out of an SLBaseRenderObjInfo,
 * creates and initialises the texture manager, and increments a counter shared by all instances.
 * close decrements that counter and releases the manager. draw needs a successful start first and
 * must run on the GL thread: it latches the newest frame, passes its transform matrix to the
 * shader and draws the texture into the stored rectangle. GetViewPort is a static helper that
 * computes grid cell rectangles without touching any instance.
 */
package com.lorriro.base;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.ralrito.utils.LogDebug;
import com.alberen.shader.SurfaceTextureManager;
import com.alberen.utils.CopyShaderEx;
import com.lorriro.media.SLPlayerListener;

import java.util.concurrent.atomic.AtomicInteger;

public class SLBaseRenderObj {
    private static  final String TAG = SLBaseRenderObj.class.getSimpleName();

    /**
     * Shared by every instance: start raises it and close lowers it, and the value before the
     * change is only logged as an index.
     */
    protected static AtomicInteger s_PlayerIdx = new AtomicInteger(0);

    public static final int UI_MSG_ID_VIDEO_FIRST_FRAME = 1000; //准备好第一帧

    public interface SLBaseRenderNotify {
        public  void onStatNotify(String store, int bufsize, String ctx);
    }

    /**
     * Keeps its 20x20 size at the origin when GetViewPort is given a non-positive video size.
     */
    public static class SLBaseRenderViewPort {
        public int m_offx = 0;
        public int m_offy = 0;
        public int m_width = 20;
        public int m_height = 20;
    }

    /**
     * Settings bundle read by start; start only copies the offsets, size, notify and player
     * listener from it, and defaults give a 720x1280 area at offset 100,100.
     */
    public static class SLBaseRenderObjInfo {
        private Context context;
        private SLBaseRenderNotify notify = null;
        private SLPlayerListener playerListener = null;

        private boolean PlayIsLive = true;
        private boolean PlayIsHardAccel = false;

        private boolean StateIsHaveTest = false; //是否需要验证
        private boolean StateIsUpload = false; //是否需要上传数据

        private String PlayUrl = "";
        private int offx = 100;
        private int offy = 100;
        private int width = 720;
        private int height = 1280;


        public Context getContext() {
            return context;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        public String getPlayUrl() {
            return PlayUrl;
        }

        public void setPlayUrl(String playUrl) {
            PlayUrl = playUrl;
        }


        public int getOffx() {
            return offx;
        }

        public void setOffx(int offx) {
            this.offx = offx;
        }

        public int getOffy() {
            return offy;
        }

        public void setOffy(int offy) {
            this.offy = offy;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public SLBaseRenderNotify getNotify() {
            return notify;
        }

        public void setNotify(SLBaseRenderNotify notify) {
            this.notify = notify;
        }

        public SLPlayerListener getPlayerListener(){
            return playerListener;
        }

        public void  setPlayerListener(SLPlayerListener listener){
            playerListener = listener;
        }

        public boolean isStateIsHaveTest() {
            return StateIsHaveTest;
        }

        public void setStateIsHaveTest(boolean stateIsHaveTest) {
            this.StateIsHaveTest = stateIsHaveTest;
        }

        public boolean isPlayIsHardAccel() {
            return PlayIsHardAccel;
        }

        public void setPlayIsHardAccel(boolean playIsHardAccel) {
            this.PlayIsHardAccel = playIsHardAccel;
        }

        public boolean isPlayIsLive() {
            return PlayIsLive;
        }

        public void setPlayIsLive(boolean playIsLive) {
            this.PlayIsLive = playIsLive;
        }

        public boolean isStateIsUpload() {
            return StateIsUpload;
        }

        public void setStateIsUpload(boolean stateIsUpload) {
            this.StateIsUpload = stateIsUpload;
        }

    }

    protected SLPlayerListener m_playerListern = null;

    protected SLBaseRenderNotify m_notify = null;

    private SurfaceTextureManager m_surfaceTexMgr;
    private int m_offx = 0;
    private int m_offy = 0;
    private int m_width = 0;
    private int m_height = 0;
    /**
     * Reused on each draw to receive the 4x4 texture transform, so no array is allocated per
     * frame.
     */
    private final float[] m_texMatrix = new float[16];


    /**
     * Divides the area into cellCol by cellRow cells and fits a fixed-ratio box in each, using
     * truncating integer math; a zero cellCol or cellRow throws ArithmeticException. With portrait
     * set on 1080x1920 in a 2x2 grid, cells are 540x960, tmpH is 303, so the box is 540x303; idx 3
     * gives col 1, row 1 and offset 540,303. Offsets step by the box size, not the cell size, so
     * boxes are packed edge to edge.
     */
    public static SLBaseRenderViewPort GetViewPort(int idx, int cellCol, int cellRow, int videoWidth, int videoHeight, boolean portrait){
        SLBaseRenderViewPort viewPort = new SLBaseRenderViewPort();
        if(videoWidth <= 0 || videoHeight <= 0){
            return viewPort;
        }

        int playWidth = videoWidth / cellCol;
        int playHeight = videoHeight / cellRow;

        if(portrait) {
            int tmpH = playWidth * 9 / 16;
            if(tmpH > playHeight){
                viewPort.m_width = playHeight * 16 / 9;
                viewPort.m_height = playHeight;
            }else{
                viewPort.m_width = playWidth;
                viewPort.m_height = tmpH;
            }
        }else{
            // Without portrait the box is tall (height = width*16/9); on 1920x1080 in 2x2, tmpW
            // 1706 exceeds 540, so the box becomes 303x540.
            int tmpW = playWidth * 16 / 9;
            if(tmpW > playHeight){
                viewPort.m_width = playHeight * 9 /16;
                viewPort.m_height = playHeight;
            }else{
                viewPort.m_width = playWidth;
                viewPort.m_height = tmpW;
            }
        }

        int col = idx % cellCol;
        int row = idx / cellCol;

        viewPort.m_offx = col * viewPort.m_width;
        viewPort.m_offy = row * viewPort.m_height;

        return viewPort;
    }

    public void close(){
        // getAndDecrement returns the value before the decrement, matching the index start logged.
        int curIdx = s_PlayerIdx.getAndDecrement();
        LogDebug.i(TAG,"close idx "+ curIdx);

        // The null check lets close run before start or twice without failing.
        if(m_surfaceTexMgr != null){
            m_surfaceTexMgr.release();
            m_surfaceTexMgr = null;
        }

    }

    public  void setMute(boolean value){

    }

    public void setAudioIdleSpeed(float speed){

    }

    public int setSuspend(boolean isSuspend){
        return 0;
    }

    public void  draw(CopyShaderEx ppShader) {

        // m_surfaceTexMgr is not null-checked, so draw called before start or after close throws
        // NullPointerException.
        if (!m_surfaceTexMgr.IsReady()) {
            return;
        }

        // updateTexImage latches the most recent frame into the texture and must run on the thread
        // whose GL context the SurfaceTexture is attached to.
        m_surfaceTexMgr.getSurfaceTexture().updateTexImage();
        m_surfaceTexMgr.getSurfaceTexture().getTransformMatrix(m_texMatrix);
        ppShader.setTextureMat(m_texMatrix);
        // drawBaseFramebuffer
        GLES20.glViewport(m_offx, m_offy, m_width, m_height);
        ppShader.draw(m_surfaceTexMgr.getTextureId());
    }

    /**
     * Returns null before start and after close.
     */
    public SurfaceTexture getSurfaceTexture(){
        if(m_surfaceTexMgr != null) {
            return m_surfaceTexMgr.getSurfaceTexture();
        }
        return null;
    }

    /**
     * Returns the texture manager's init result, with negative meaning failure; the viewport and
     * callbacks are stored even when init fails.
     */
    public int start(SLBaseRenderObjInfo info) {
        int curIdx = s_PlayerIdx.getAndIncrement();
        m_offx = info.getOffx();
        m_offy = info.getOffy();
        m_width = info.getWidth();
        m_height = info.getHeight();
        m_notify = info.getNotify();
        m_playerListern = info.getPlayerListener();

        m_surfaceTexMgr = new SurfaceTextureManager();
        int ret = m_surfaceTexMgr.init();

        if(ret < 0){
            LogDebug.e(TAG, "m_surfaceTexMgr.init() error");
        }else{
            LogDebug.i(TAG, "start idx " +curIdx);
        }

        return ret;
    }

    /**
     * Detaching releases the SurfaceTexture from the current GL context so it can be attached
     * elsewhere; attach binds it back to the stored texture id, and frames can only be latched
     * while attached.
     */
    public void testureAttachDetach(boolean isAttach){
        if(isAttach) {
            LogDebug.i(TAG, "testureAttachDetach attach id " + m_surfaceTexMgr.getTextureId());
            m_surfaceTexMgr.getSurfaceTexture().attachToGLContext(m_surfaceTexMgr.getTextureId());
        }else {
            LogDebug.i(TAG, "testureAttachDetach detach from glcontext");
            m_surfaceTexMgr.getSurfaceTexture().detachFromGLContext();
        }
    }
}
