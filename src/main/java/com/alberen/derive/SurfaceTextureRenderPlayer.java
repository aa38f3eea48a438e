/*
 * Plays a media URL into a Surface built over the parent's SurfaceTexture, so decoded video frames
 * land on that texture. loadResource stores the URL, makes the Surface if needed, then releases
 * any old player and creates a new one. Player creation and release run as events queued on a
 * worker thread started in the constructor. The player, URL and Surface are shared between the
 * caller and that thread. The listener restarts playback on completion so the clip loops; on error
 * it notifies the registered callback with fixed codes and queues the player's release.
 */
package com.alberen.derive;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.ralrito.utils.LogDebug;
import com.alberen.utils.RenderErrCb;
import com.utils.base.BasePlayer;
import com.utils.base.UrlAttr;
import com.utils.thread.BaseThreadEx;

import java.nio.ByteBuffer;

// 用来解码出来的VideoCodec的输出设置到Tex上

public class SurfaceTextureRenderPlayer extends SurfaceTextureRender {
    static private final String TAG = "SurfaceTextureRenderPlayer";


// Message
    static private final int MSG_PLAYER_BEGIN 		= 0;
    static private final int MSG_PLAYER_RELEASE		= 1;
    static private final int MSG_PLAYER_ERR		    = 2;


// data of member
private BasePlayer      m_player_ctrl = null;
private Surface         m_surface     = null;
private String          m_url         = "";
private BaseThreadEx    m_player_thread = null;
private UrlAttr         m_url_attr    = null;
private RenderErrCb     m_err_cb      = null;
// end

// method
public
    SurfaceTextureRenderPlayer(int copy_style)
{
    super(copy_style);
    m_url_attr = new UrlAttr();

    // The worker thread lives for the whole object: every create and release runnable is queued on
    // it, and release_child stops it.
    m_player_thread = new BaseThreadEx();
    m_player_thread.start();
}

@Override
public boolean IsReady()
{
    return super.IsReady();
}

@Override
public void enable(boolean bEnable)
{
    super.enable(bEnable);

    if (!bEnable) {
        syncReleasePlayer();
    }
}

@Override
public int  loadResource(String url)
{
    // A null or empty URL returns -1 without touching the current player.
    if ((null == url) || url.equals("")) {
        return -1;
    }

    m_url = url;

    // The Surface is made once here and reused; syncReleasePlayer replaces it whenever a player
    // existed.
    if (null == m_surface) {
        SurfaceTexture surface = super.getSurfaceTexture();
        m_surface = new Surface(surface);
    }

    // Release comes before create so only one player holds the Surface.
    syncReleasePlayer();
    syncCreatePlayer();
    return 0;
}

@Override
public void release_child()
{
    // The player is released before its thread is stopped and before the Surface it renders into
    // is released.
    syncReleasePlayer();

    if (null != m_player_thread) {
        m_player_thread.release();
        m_player_thread = null;
    }

    m_url = "";

    if (null != m_surface) {
        m_surface.release();
        LogDebug.i(TAG, "surface null");
        m_surface = null;
    }

    m_url_attr = null;
    super.release_child();
}

public void setErrCb(RenderErrCb cb)
{
    m_err_cb = cb;
}

private int pri_begin()
{
    // An empty URL, as left by release_child, skips begin and returns -1.
    if (m_url.equals("")) {
        return -1;
    }
// utils url attr
    UrlAttr.Url_Attr_Info info = m_url_attr.query_info();
    // The attribute info is refilled before each begin: silence flag 1, the current URL, and 0 for
    // media, codec and cache level. The codec style also goes as begin's first argument.
    info.m_bIsSilence=1;
    info.m_nMediaStyle = 0;
    info.m_nCodecStyle = 0;
    info.m_pUrl       = m_url;
    info.m_nCacheLevel = 0;
    m_url_attr.Invalid();
// end
    int iRet = m_player_ctrl.begin(info.m_nCodecStyle,
                                   m_surface,       // 渲染到创建之后的Surface
                                   m_url_attr);
    // A negative result fires the error callback; the value is returned, but syncCreatePlayer and
    // onPlayerComplete ignore it.
    if (iRet < 0) {
        pri_err_cb();
    }
    return iRet;
}

private void pri_err_cb()
{
    if (null != m_err_cb) {
        // The same two codes are sent whatever the cause.
        m_err_cb.onErr(-900, -901);
    }
}

private void syncCreatePlayer()
{
    if (null != m_player_thread) {
        m_player_thread.SyncQueueEvent(MSG_PLAYER_BEGIN, new Runnable() {
            @Override
            public void run() {
                m_player_ctrl = new BasePlayer();
                if (null != m_player_ctrl) {
                    if (m_player_ctrl.init() < 0) {
                        pri_err_cb();
                        return;
                    }

                    // The listener is attached before begin so that completion, error and info
                    // events from this run reach m_CtrlListen.
                    m_player_ctrl.set_listen(m_CtrlListen);
                    pri_begin();
                }
            }
        });
    }
}

private void syncReleasePlayer()
{
    // Captured before the release is queued, so it records whether a player existed when this was
    // called.
    boolean bHadRelease = (null != m_player_ctrl)?true:false;

    if (null != m_player_thread) {
        m_player_thread.SyncQueueEvent(MSG_PLAYER_RELEASE, new Runnable() {
            @Override
            public void run() {
                if (null != m_player_ctrl) {
                    m_player_ctrl.release();
                    m_player_ctrl = null;
                }
            }
        });
    }

    // When a player existed, the parent is reset and the Surface is rebuilt over the same
    // SurfaceTexture. Example: on the first loadResource no player exists, so the Surface made at
    // the start of loadResource is kept; on the second, it is replaced.
    if (bHadRelease) {
        super.reset();
        if (null != m_surface) {
            m_surface.release();
            LogDebug.i(TAG, "surface null");
            m_surface = null;
        }

        SurfaceTexture surface = super.getSurfaceTexture();
        m_surface = new Surface(surface);
    }
}

/**
 * One listener instance is shared by every player created.
 */
private BasePlayer.player_listen m_CtrlListen = new BasePlayer.player_listen() {

    @Override
    public void onQuerySurface() {

    }

    @Override
    public void onPlayerPrepared(int src_w, int src_h)
    {
        LogDebug.i(TAG, "onPlayerPrepared width "+src_w+" height "+src_h);

    }

    @Override
    public void onPlayerComplete()
    {
// simple we loop
        if (null != m_player_ctrl) {
            m_player_ctrl.reset();
            pri_begin();
        }

        LogDebug.i(TAG, "complete seekTo 0");
    }

    @Override
    public void onPlayerErr(int arg1, int arg2)
    {
        LogDebug.i(TAG, "onPlayerErr");
        // The callback runs first; the release is queued without waiting, under MSG_PLAYER_ERR.
        pri_err_cb();

        m_player_thread.AsyncQueueEvent(MSG_PLAYER_ERR, new Runnable() {
            @Override
            public void run() {
                LogDebug.i(TAG, "onPlayerErr release player");
                if (null != m_player_ctrl) {
                    m_player_ctrl.release();
                    m_player_ctrl = null;
                }
            }
        });
    }

    @Override
    public void onRendVideoData(ByteBuffer buf, int format, int width, int height) {

    }

    @Override
    public void onPlayerInfo(int what, int extra) {
        // On info code 19 the player is handed the current Surface.
        if (what == 19) {
            if (null != m_player_ctrl) {
                m_player_ctrl.setSurface(m_surface);
            }
        }
    }

    @Override
    public void onPlayerBuffering(int iIsBegin) {

    }

};
}
