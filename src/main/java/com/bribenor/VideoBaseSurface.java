/*
 * Plays a local video into a SurfaceTexture-backed surface and places its frames on a target
 * surface. init(path, playNum, listener) checks the directory and initializes the base surface
 * with a texture listener. It then reads the gift config (image size, video name, repeat count),
 * builds the .webm path, queues media items into an SGEntry player and starts it. The texture
 * listener and the player listener each hand the player a Surface when their side is ready,
 * because either side can come first. setViewportOnTarget sizes and places the frame from the same
 * config, and release tears everything down, only on the work thread.
 */
package com.bribenor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;

import com.welsatix.image.MTGiftInfoManager;
import com.welsatix.utils.MTFileUtils;
import com.aldania.entry.SGEntry;
import com.aldania.player.SGPlayerInfo;
import com.aldania.player.SGPlayerListen;
import com.ralrito.utils.LogDebug;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * 视频表面接口类
 *
 */
public class VideoBaseSurface extends SurfaceTextureBaseSurface {

    private static final String TAG = "BaseRender.VideoBaseSurface";

    private static final String FILE_SEPARATOR = "/";

    /** 错误代码：初始化错误 */
    public static final int VIDEO_ERROR_CODE_INIT_ERROR = -1;
    /** 错误代码：OK */
    public static final int VIDEO_ERROR_CODE_OK = 0;
    /** 错误代码：文件不存在 */
    public static final int VIDEO_ERROR_CODE_FILE_NOT_EXIST = -101;
    /** 错误代码：bat配置有误 */
    public static final int VIDEO_ERROR_CODE_BAT_CONFIG = -102;
    /** 错误代码：播放器错误 */
    public static final int VIDEO_ERROR_CODE_PLAYER_ERROR = -103;

    /** 视频状态：播放结束 */
    public static final int VIDEO_STATE_EOF = 0;
    /** 视频状态：视频播放错误 */
    public static final int VIDEO_STATE_ERROR = -1;

    /** 视频接口 */
    public interface VideoBaseSurfaceListener {

        /**
         * 视频状态更改回调接口
         *
         * @param sender    视频表面对象
         * @param state     当前状态
         * @param arg1      附带参数1
         */
        void onVideoStateChanged(VideoBaseSurface sender, int state, int arg1);

        /** 视频第一帧回调接口 */
        void onFirstFrame();
    }

    /**
     * The base class calls this on texture lifecycle events: creation wraps the texture in a
     * Surface for the player, and destruction detaches and frees that Surface.
     */
    private SurfaceTextureBaseSurface.SurfaceTextureListener mSurfaceTextureListener = new SurfaceTextureBaseSurface.SurfaceTextureListener() {

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        @Override
        public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
            mSurface = surfaceTexture;
            // Sizes the producer buffer to the current surface size, which init sets to the video
            // image size with setSurfaceSize.
            mSurface.setDefaultBufferSize(getSurfaceWidth(), getSurfaceHeight());
            mPlayerSurface = new Surface(mSurface);

            // The player may not exist yet; in that case onSegPrepared or onQuerySurface attaches
            // the Surface later.
            if (null != mPlayer) {
                mPlayer.setSurface(mPlayerSurface);
            }
        }

        @Override
        public void onSurfaceTextureUpdating(SurfaceTexture surfaceTexture) {}

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {}

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {

            // Detaches the Surface from the player before releasing it, so the player is not left
            // holding a freed Surface.
            if (null != mPlayer) {
                mPlayer.setSurface(null);
            }

            if (null != mPlayerSurface) {
                mPlayerSurface.release();
                mPlayerSurface = null;
            }

            mSurface = null;

			return true;
        }
    };

    /**
     * Texture received from the base class; it is cleared when the texture is destroyed and in
     * release.
     */
    private SurfaceTexture mSurface;

    /**
     * Surface wrapping mSurface that is given to the player; it is owned here and released when
     * the texture is destroyed.
     */
    private Surface mPlayerSurface;

    /**
     * Stays null until init has passed every file and config check.
     */
    private SGEntry mPlayer;

    /**
     * Gift config read by init and setViewportOnTarget, so setViewportOnTarget needs a successful
     * init first.
     */
    private MTGiftInfoManager mGiftInfoManager;

    private VideoBaseSurfaceListener mListener;

    private SGPlayerListen mPlayerListener = new SGPlayerListen() {

        @Override
        public void onErr(int playerId, int errCode, int errParam) {}

        // Only player id 0 is handled, and only info type 3 (first frame rendered) is forwarded to
        // the listener.
        @Override
        public void onSegInfo(int playerId, int type, int arg) {

            if (0 == playerId) {
                switch (type) {
                    // 开始渲染第一帧
                    case 3:
                        if (null != mListener) {
                            mListener.onFirstFrame();
                        }
                        break;

                    default:
                        break;
                }
            }
        }

        /**
         * 区域渲染缓冲区数据
         *
         * @param playerId      播放器ID
         * @param buffer        缓冲区
         * @param width         缓冲区宽度
         * @param height        缓冲区高度
         * @param stride        缓冲区单行字节
         */
		@Override
        public void onRendVideoData(int playerId, ByteBuffer buffer, int width, int height, int stride) {}

        @Override
        public void onSegPrepared(int playerId, int arg1, int arg2) {

            // Covers the case where the texture already existed before the player was created.
            if (null != mPlayer && null != mPlayerSurface) {
                mPlayer.setSurface(mPlayerSurface);
            }
        }

        /** 完整文件播放完毕回调*/
		@Override
        public void onSegTotalComplete() {

            // Reports EOF with arg1 0 once the whole queued media list has finished.
            if (null != mListener) {
                mListener.onVideoStateChanged(VideoBaseSurface.this, VIDEO_STATE_EOF, 0);
            }
        }

        /** 单节点播放完毕 */
		@Override
        public void onSegComplete(int playerId) {}

        /** 缓冲中*/
		@Override
        public void onPlayerBuffering(int playerId) {}

        /** 拖到另外一个节点回调*/
		@Override
        public void onSeekAnotherSeg(int playerId) {}

        /** 需要Surface时回调*/
		@Override
        public void onQuerySurface(int playerId) {

            if (null != mPlayer && null != mPlayerSurface) {

                mPlayer.setSurface(mPlayerSurface);
            }
        }
    };

    /**
     * The handler-based overload always returns -1 here; the video must be started through
     * init(String, int, listener), which calls super.init itself.
     */
    @Override
    public int init(Handler handler, SurfaceTextureListener listener) {

        return -1;
    }

    @Override
    public void release() {

        // On any thread other than the work thread this only logs, and all state is left
        // untouched.
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        super.release();

        mListener = null;
        mSurface = null;

        // The null checks let release run after a partial init, freeing only what was actually
        // created.
        if (null != mPlayer) {
            mPlayer.release();
            mPlayer = null;
        }

        if (null != mGiftInfoManager) {
            mGiftInfoManager.release();
            mGiftInfoManager = null;
        }
    }

    /**
     * 初始化视频表面
     *
     * @param videoPath     视频路径
     * @param playNum       播放次数
     * @param listener      视频表面接口
     * @return              VIDEO_ERROR_CODE_OK             初始化成功
     *                      VIDEO_ERROR_CODE_INIT_ERROR     初始化失败
     *                      VIDEO_ERROR_CODE_FILE_NOT_EXIST 文件不存在
     *                      VIDEO_ERROR_CODE_BAT_CONFIG     bat配置有误
     *                      VIDEO_ERROR_CODE_PLAYER_ERROR   播放器错误
     */
    @SuppressLint("NewApi")
    public int init(String videoPath, int playNum, VideoBaseSurfaceListener listener) {

        // Fails before any state changes, so there is nothing to release.
        if (null == videoPath || null == listener) {
            LogDebug.e(TAG, "init() error! videoUrl = " + videoPath + ", listener = " + listener);
            return VIDEO_ERROR_CODE_INIT_ERROR;
        }

        // 该路径不存在
        if (!MTFileUtils.isPathExists(videoPath)) {
            LogDebug.e(TAG, "init() error! (!MTFileUtils.isPathExists())");
            return VIDEO_ERROR_CODE_FILE_NOT_EXIST;
        }

        // A failure here also needs no cleanup, because the listener has not been stored yet.
        if (super.init(null, mSurfaceTextureListener) < 0) {
            return VIDEO_ERROR_CODE_INIT_ERROR;
        }

        mListener = listener;

        mGiftInfoManager = new MTGiftInfoManager();
        int result = mGiftInfoManager.initWithLocalVideoConfig(videoPath);
        if (0 != result) {

            LogDebug.e(TAG, "init() error! mGiftInfoManager.initWithLocalConfig() = " + result);

            // Config result -23 maps to FILE_NOT_EXIST and any other nonzero result to BAT_CONFIG;
            // both paths release first.
            if (-23 == result) {
                result = VIDEO_ERROR_CODE_FILE_NOT_EXIST;
            }
            // bat配置有误
            else {
                result = VIDEO_ERROR_CODE_BAT_CONFIG;
            }

            release();
            return result;
        }

        // 获取视频宽高
        int imageWidth = mGiftInfoManager.getGiftImageWidth(0);
        int imageHeight = mGiftInfoManager.getGiftImageHeight(0);
        // An image size that is zero or negative counts as a config error, and it would also break
        // the aspect-ratio division in setViewportOnTarget.
        if (imageWidth <= 0 || imageHeight <= 0) {

            release();
            return VIDEO_ERROR_CODE_BAT_CONFIG;
        }

        // 设置表面尺寸
        setSurfaceSize(imageWidth, imageHeight);

        // The texture may already exist at this point, with a buffer sized before setSurfaceSize,
        // so it is resized here.
        if (null != mSurface) {
            mSurface.setDefaultBufferSize(imageWidth, imageHeight);
        }

        // 获取视频播放路径
        String videoName = mGiftInfoManager.getVideoName(0);
        if (null == videoName || videoName.equals("")) {

            release();
            return VIDEO_ERROR_CODE_BAT_CONFIG;
        }

        // For example, path "/sdcard/gift" and name "rose" give "/sdcard/gift/rose.webm".
        String videoUrl = videoPath + FILE_SEPARATOR + videoName + ".webm";

        // 检查视频文件是否存在
        File videoFile = new File(videoUrl);
        if (!videoFile.exists()) {

            release();
            return VIDEO_ERROR_CODE_FILE_NOT_EXIST;
        }

        // The player is created only after every check, so the earlier failure paths have no
        // player to release.
        mPlayer = new SGEntry(0);
        mPlayer.set_listen(mPlayerListener);

        // 获取要播放的总次数
        playNum = Math.max(playNum, 0) * Math.max(mGiftInfoManager.getRepeatNum(0, 0), 0);
        playNum = playNum > 100 ? 0 : playNum;

        // At least one item is always added. With playNum 6 the loop adds 6 copies; with 0 or 1 it
        // adds a single copy.
        for (int i = 0; ; i++)
        {
            SGPlayerInfo mpi = new SGPlayerInfo();
            mpi.setUrl(videoUrl);  // 设置播放连接字符串
            mpi.setRangeStart(0);   // 设置媒体文件播放起始时间
            mpi.setRangeEnd(0);      // 设置媒体文件播放结束时间
            mpi.setCodecStyle(0);
            mPlayer.addMedia(mpi);

            if (i + 1 >= playNum) {
                break;
            }
        }

        mPlayer.set_mainref(true);  // 是主播放引用
        mPlayer.set_time_off(0L);    // 时间戳偏移
        // A count of 0 plays the single queued item in a loop.
        if (playNum == 0) {
            mPlayer.setLooping(true);
        }

        // A negative begin result is reported as PLAYER_ERROR after release.
        if (mPlayer.begin(0) < 0) {
            release();
            return VIDEO_ERROR_CODE_PLAYER_ERROR;
        }

        return VIDEO_ERROR_CODE_OK;
    }

	@Override
    public int setViewportOnTarget(BaseSurface target, BaseRender.DisplayMode mode, int x, int y, int width, int height) {

        // Returns -1 without touching the viewport when called off the work thread.
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setViewportOnTarget() error! (getWorkThread() != Thread.currentThread())");
            return -1;
        }

        // 顶格对齐区域后的起始坐标和宽高
        int dstX = x;
        int dstY = y;
        int dstWidth = width;
        int dstHeight = height;

        // Only LANDSCAPE and PORTRAIT are recomputed; any other mode passes x, y, width and height
        // straight to super.
        if (mode == BaseRender.DisplayMode.LANDSCAPE || mode == BaseRender.DisplayMode.PORTRAIT) {

            int imageWidth = mGiftInfoManager.getGiftImageWidth(0);
            int imageHeight = mGiftInfoManager.getGiftImageHeight(0);
            int imageType = mGiftInfoManager.getGiftImageType(0);

            double imageStartY = 0;

            if (BaseRender.DisplayMode.LANDSCAPE == mode) {
                // Type 0 in landscape fits the height and scales the width by the image aspect.
                // For example, a 720x1280 image at height 1920 gives width 1920*720/1280 = 1080.
                if (0 == imageType) {
                    imageStartY = mGiftInfoManager.getGiftImageStartY(0);
                    dstWidth = height * imageWidth / imageHeight;
                    dstHeight = height;
                }
                else {
                    imageStartY = mGiftInfoManager.getGiftLandscapeStartY(0);
                }
            }
            else {
                // Type 0 in portrait fits the width. For example, width 1080 with a 720x1280 image
                // gives height 1080*1280/720 = 1920.
                if (0 == imageType) {
                    imageStartY = mGiftInfoManager.getGiftImageStartY(0);
                    dstWidth = width;
                    dstHeight = width * imageHeight / imageWidth;
                }
                else {
                    imageStartY = mGiftInfoManager.getGiftPortraitStartY(0);
                }
            }

            // Types 1 and 2 take the width from the smaller or larger target side and then derive
            // the height from the aspect; any other nonzero type returns -1. For example, type 1
            // on 1080x1920 with a 720x1280 image gives 1080x1920.
            if (0 != imageType) {
                switch (imageType) {
                    // 取宽高中较大者作为宽度
                    case 2:
                        dstWidth = Math.max(width, height);
                        break;

                    // 取宽高中较小者作为宽度
                    case 1:
                        dstWidth = Math.min(width, height);
                        break;

                    default:
                        return -1;
                }
                dstHeight = imageHeight * dstWidth / imageWidth;
            }

            // Centers the frame horizontally within the target width; the result is negative when
            // the frame is wider than the target. The x and y arguments are not used in this
            // branch.
            dstX = (width - dstWidth) / 2;
            // With inverse 0, the frame's bottom edge sits at height*(1-startY); otherwise its top
            // edge sits at height*startY. For example, height 1920, startY 0.1 and frame height
            // 960 give 1728-960 = 768 with inverse 0, or 192 otherwise.
            dstY = (int)(mGiftInfoManager.getGiftImageInverse(0) == 0 ? (height * (1.0 - imageStartY)) - dstHeight : height * imageStartY);

            // The rectangle is already computed, so super receives it under FULL rather than the
            // original orientation mode.
            mode = BaseRender.DisplayMode.FULL;
        }

        return super.setViewportOnTarget(target, mode, dstX, dstY, dstWidth, dstHeight);
    }
}
