/*
 * Plays a media URL through SGEntry players onto an Android Surface and passes player events on to
 * a RenderListener. initWithInfo builds the main player and then either queues repeat copies of
 * the media or, when a cache URL is valid and nTimes is 0, prepares a second looping player that
 * takes over once the main one has fully completed. mCurPlayer tracks whichever player was last
 * begun, and pause, resume, seekTo and setSurface act only on it, doing nothing before init or
 * after release. The shared callback object reattaches the stored surface whenever a segment is
 * prepared or a surface is requested, so a surface change carries over when the player switches.
 */
package com.welsatix.media;

import android.view.Surface;

import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTUtils;
import com.aldania.entry.SGEntry;
import com.aldania.player.SGPlayerInfo;
import com.aldania.player.SGPlayerListen;

import java.nio.ByteBuffer;

public class MTWebMRender {
    private static final String TAG = "MTWebMRender";

    /**
     * Main player, built from m_Url with m_CacheUrl as its cache and begun in initWithInfo.
     */
    private SGEntry mPlayer;
    /**
     * Created only when a valid cache URL is given and nTimes is 0; it loops the cached file after
     * the main player reports total completion.
     */
    private SGEntry mLocalPlayer;
    /**
     * Player most recently begun; set by beginPlayer and cleared in release, and every control
     * method routes through it.
     */
    private SGEntry mCurPlayer;
    /**
     * Last non-null surface passed in, kept so it can be reattached after pause clears it or when
     * mCurPlayer changes.
     */
    private Surface mPlayerSurface;
    private String m_Url;
    private String m_CacheUrl;
    private RenderListener m_Listener;
    /**
     * Time at which begin returned, used to log the preparation delay in onSegPrepared.
     */
    private long m_InitTime;

    /**
     * Set true after the switch to mLocalPlayer, so a later total-completion callback reaches
     * onComplete instead of starting the switch again.
     */
    private boolean mIsLocalPlayerBegin = false;

    //渲染主状态回调接口
    public interface RenderListener {
        //主控的状态回调
        void onComplete();                //全部播放完成
        void onReady(int nWidth, int nHeight);               //准备资源完毕，可以进行视频播放
        void onFirstFrame();              //第一帧播放
        void onError(int nSegIdx, int nErrCode, int nLocalErrCode);  //分片编号,错误代码,本地错误代码
        void onBuffering(int nPercent);        //缓冲百分比
    }

    //添加Entry
    public int initWithInfo(String sUrl, String sCacheUrl, Surface surface, int nTimes, RenderListener listener){
        // An invalid URL is rejected before any field is assigned.
        if (!MTUtils.isValidString(sUrl)) return -19;

        MTLog.i(TAG, "initWithInfo entry, url:" + sUrl + ", repeatTimes:" + nTimes);
        long begTime = System.currentTimeMillis();
        int ret = 0;
        try {
            m_Url = sUrl;
            m_CacheUrl = sCacheUrl;
            mPlayerSurface = surface;
            m_Listener = listener;

            mPlayer = createNewPlayer(m_Url, m_CacheUrl);
            //有缓存且无限循环时，主播放器结束后由本地播放器循环播放
            if(MTUtils.isValidString(m_CacheUrl) && 0 == nTimes){
                mLocalPlayer = createNewPlayer(m_CacheUrl, "");
                mLocalPlayer.setLooping(true);
                mIsLocalPlayerBegin = false;
            }else {
                //按重复次数追加媒体
                for (int nIdx = 1; nIdx < nTimes; nIdx++) {
                    SGPlayerInfo player = new SGPlayerInfo();
                    // Repeats use the cache URL when it is valid, otherwise the original URL
                    // again.
                    String sUrl1 = m_Url;
                    if (MTUtils.isValidString(m_CacheUrl))
                        sUrl1 = m_CacheUrl;

                    //添加一个媒体
                    player.setUrl(sUrl1);
                    player.setRangeStart(0);
                    player.setRangeEnd(0);
                    player.setCodecStyle(0);
                    player.setCacheLevel(1);
                    mPlayer.addMedia(player);
                }

                // Reached with nTimes 0 only when the cache URL is not valid, so the single main
                // media loops instead.
                if (0 == nTimes) {
                    mPlayer.setLooping(true);
                }
            }

            // The begin code is returned as is; a non-zero code does not throw.
            ret = beginPlayer(mPlayer);
            m_InitTime = System.currentTimeMillis();
        }catch (Exception e){
            e.printStackTrace();
            // Any exception during setup returns this fixed code, and fields assigned before the
            // throw stay set.
            return -266242;
        }
        MTLog.i(TAG, "initWithInfo end, time:" + (m_InitTime - begTime));
        return ret;
    }

    public void release(){
        MTLog.i(TAG, "release entry");

        //回收资源
        if (null != mPlayer) {
            mPlayer.setSurface(null);
            mPlayer.release();
            mPlayer = null;
        }
        if (null != mLocalPlayer) {
            mLocalPlayer.setSurface(null);
            mLocalPlayer.release();
            mLocalPlayer = null;
        }

        // With mCurPlayer null, pause, resume, seekTo and setSurface do nothing until initWithInfo
        // runs again.
        mCurPlayer = null;
        mPlayerSurface = null;
    }

    public int pause(){
        MTLog.i(TAG, "pause entry");
        int ret = 0;
        if (null != mCurPlayer) {
            // The surface is detached on pause; resume reattaches mPlayerSurface.
            mCurPlayer.setSurface(null);
            ret = mCurPlayer.pause();
        }

        return ret;
    }

    public int resume(Surface surface){
        MTLog.i(TAG, "resume entry");
        int ret = 0;
        if (null != mCurPlayer) {
            // A null argument keeps the stored surface, so resume(null) reuses the last one.
            if (null != surface)
                mPlayerSurface = surface;
            mCurPlayer.setSurface(mPlayerSurface);
            ret = mCurPlayer.resume();
        }
        return ret;
    }

    public void seekTo(int nSeek){
        MTLog.i(TAG, "seekTo entry");
        if (null != mCurPlayer) {
            mCurPlayer.seekTo(nSeek);
        }
    }

    public int setSurface(Surface surface){
        MTLog.i(TAG, "setSurface entry");
        if (mCurPlayer != null) {
            if (null != surface)
                mPlayerSurface = surface;
            mCurPlayer.setSurface(mPlayerSurface);
        }

        // Returns 0 in every case, including when no player is active.
        return 0;
    }

    //SGPlayer回调接口对象
    private SGPlayerListen mPlayerListener = new SGPlayerListen() {
        @Override
        public void onSegInfo(int nIdx, int what, int extra) {
            //3: 视频开始渲染
            if (nIdx == 0 && 3 == what) {
                // Only segment 0 triggers onFirstFrame, so repeated entries do not fire it again.
                if (null != m_Listener)
                    m_Listener.onFirstFrame();
            }
        }

        @Override
        public void onSegPrepared(int nIdx, int w, int h) {
            MTLog.i(TAG, "onSegPrepared entry, time:" + (System.currentTimeMillis() - m_InitTime));

            // Reattaching here lets a surface stored before preparation reach the player.
            if (null != mCurPlayer && null != mPlayerSurface)
                mCurPlayer.setSurface(mPlayerSurface);

            if (null != m_Listener)
                m_Listener.onReady(w, h);
        }

        @Override
        public void onSegTotalComplete()      //全部播放完成
        {
            MTLog.i(TAG, "onSegTotalComplete entry");

            // On the first total completion with a local player, the main player is reset and the
            // looping local player starts instead of reporting completion.
            if (null != mLocalPlayer && false == mIsLocalPlayerBegin) {
                mPlayer.reset();
                mPlayer.setSurface(null);
                int ret = beginPlayer(mLocalPlayer);
                if (ret != 0)
                    MTLog.e(TAG, "start local player error:" + ret);

                mIsLocalPlayerBegin = true;
            } else {
                //直接回调全部完成
                if (null != m_Listener)
                    m_Listener.onComplete();
                MTLog.i(TAG, "onSegTotalComplete entry, notify ui");
            }
        }

        @Override
        public void onSegComplete(int nIdx)        //当前分片播放完成
        {
            MTLog.i(TAG, "onSegComplete entry");
        }

        @Override
        public void onSeekAnotherSeg(int nSegIndex) {
        }

        @Override
        public void onPlayerBuffering(int nPercent) {
            MTLog.i(TAG, "onPlayerBuffering entry: percent:" + nPercent);
            if (null != m_Listener)
                m_Listener.onBuffering(nPercent);
        }

        @Override
        public void onRendVideoData(int nIdx, ByteBuffer data, int nLen, int w, int h) {
            //do nothing
        }

        @Override
        public void onQuerySurface(int nIdx) {
            // A surface is supplied only when one has been stored.
            if (mCurPlayer != null && mPlayerSurface != null)
                mCurPlayer.setSurface(mPlayerSurface);
        }

        @Override
        public void onErr(int nSegIdx, int nErrCode, int nLocalErrCode) {
            MTLog.i(TAG, "onErr entry: i_nIdx:" + nSegIdx + ", what:" + nErrCode + ", extra:" + nLocalErrCode);
            if (null != m_Listener)
                m_Listener.onError(nSegIdx, nErrCode, nLocalErrCode);
        }
    };


    /**
     * Builds a player with the shared callback object and a single media entry; cacheUrl is set
     * only when valid, so the local player gets none, and the range, codec and cache settings
     * match the repeat entries in initWithInfo.
     */
    private SGEntry createNewPlayer(String url, String cacheUrl) {
        SGEntry player = new SGEntry(0);
        player.set_listen(mPlayerListener);

        SGPlayerInfo p = new SGPlayerInfo();
        p.setUrl(url);
        if (MTUtils.isValidString(cacheUrl)) {
            p.setCacheUrl(cacheUrl);
        }

        p.setRangeStart(0);
        p.setRangeEnd(0);
        p.setCodecStyle(0);
        p.setCacheLevel(1);

        //添加一个媒体
        player.addMedia(p);

        player.set_mainref(true);
        player.set_time_off(0L);
        return player;
    }

    /**
     * The parameter shadows the field; the given player becomes mCurPlayer and gets the stored
     * surface even if begin returned an error.
     */
    private int beginPlayer(SGEntry mPlayer) {
        int ret = mPlayer.begin(0);
        if (ret != 0) {
            MTLog.e(TAG, "player begin err:" + ret);
        }
        if (null != mPlayerSurface)
            mPlayer.setSurface(mPlayerSurface);
        mCurPlayer = mPlayer;
        return ret;
    }
}
