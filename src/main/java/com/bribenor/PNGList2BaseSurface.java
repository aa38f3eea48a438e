package com.bribenor;

import com.ralrito.utils.LogDebug;

/**
 * 基于BaseSurface扩展, 用来渲染PNG图片序列
 */
public class PNGList2BaseSurface extends PicturesBaseSurface {
    private static final String TAG = "BaseRender.PNGList2BaseSurface";

    public interface PNGList2BaseSurfaceListener {
        void onPicturesStateChanged(int state, int currentPictureIndex);
        String onGetNextPictureUrl();
    }

    private PNGList2BaseSurfaceListener mListener;

    @Override
    protected String getNextPictureUrl() {
        // Each frame's picture path comes from the listener.
        return mListener.onGetNextPictureUrl(); // 事件 - 播放PNG序列时，获取下一张PNG图片
    }

    /**
     * 初始化
     * @param pngListWidth      PNG列表的宽度
     * @param pngListHeight     PNG列表的高度
     * @param fps               PNG列表中每张PNG图片的刷新频率
     * @param listener          事件监听器
     * @return 成功返回0，失败返回错误码
     */
    public int init(int pngListWidth, int pngListHeight, int fps, PNGList2BaseSurfaceListener listener) {
        if (pngListWidth <= 0 || pngListHeight <= 0 || fps <= 0 || listener == null) {
            LogDebug.e(TAG, "init() error! (pictureWidth <= 0 || pictureHeight <= 0 || frameRate <= 0 || listener == null)");
            return -1;
        }

        //First: call super.init(), 首先: 调用super.init()
        int ret = super.init(new PicturesBaseSurfaceListener() {
            @Override
            public void onPicturesStateChanged(PicturesBaseSurface picturesSurface, int state, int index) {
                // Forwards state changes without the surface argument.
                mListener.onPicturesStateChanged(state, index); // 事件 - 监听 PicturesBaseSurface 的改变
            }
        });
        if (ret < 0) {
            return ret;
        }

        //Second: setup, 其次: 安装资源
        mListener = listener;

        //Third: start decode thread, 最后: 启动解码线程
        if (startDecodeThread(pngListWidth, pngListHeight, fps) < 0) {
            // Undoes super.init() when the decode thread cannot start. -102 tells this failure
            // apart from a super.init() error.
            release();
            return -102;
        }

        return 0;
    }

    @Override
    public void release() {
        super.release();

        // mListener stays set while super.release() runs and is cleared only once it has released
        // (the work thread is then null); a release refused off the work thread leaves the decode
        // thread running, which still needs it.
        if (getWorkThread() == null) {
            mListener = null;
        }
    }
}
