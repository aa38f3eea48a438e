/*
 * Runs a fast transcode from a source URL to a muxed output: native code decodes, a render encoder
 * re-encodes the video through a Surface, and a muxer writes the result. init() queues the setup
 * on m_thread. That task builds the SLRenderEncoder, wraps its SurfaceTexture in m_surface, and
 * hands the Surface and a JSON copy of the fast-conversion settings to native through nativeInit
 * and nativeLoad. Native callbacks arrive through onNotify, onVideoDraw and onDataAvail.
 * Notifications are reposted to m_thread, so priNotifyProc, the setup task, the EOF task and the
 * release teardown all run on that one thread. Native id 1 configures and starts the muxer, native
 * id 6 ends encoding, and the muxer's own id 6 is passed on to m_baseListener as completion.
 */
package com.lorriro.media;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.interf.video_cap_interf;
import com.ralrito.utils.LogDebug;
import com.lorriro.base.SLFastConversionListener;
import com.lorriro.base.LorriRoBaseListener;
import com.lorriro.base.LorriRoInfo;
import com.lorriro.media.json.LorriRoJsonInfo;
import com.utils.thread.BaseThreadEx;

import java.nio.ByteBuffer;

public class LorriRoFastConversion extends LorriRoRecordBase implements  SLFastConversionListener, LorriRoBaseListener{
    private final static String TAG = LorriRoScreenRecord.class.getSimpleName();
    private int m_size = 0;          //屏幕录制写入m_buffer数据大小
    private long m_pts = 0;           //屏幕录制write PTS
    private int m_flag = 0;           //屏幕录制写入 falg
    /**
     * Assigned only inside the task that init() queues on m_thread and cleared in release, so it
     * stays null until that task runs; priNotifyProc, onVideoDraw and the id 6 branch each check
     * it for null.
     */
    private SLRenderEncoder m_renderEncoder = null;
    /**
     * Capture callbacks handed to the render encoder in init(). Encoded video goes to onCapVideo
     * of the base class, end of stream schedules the muxer EOF, and the other callbacks do nothing
     * and return 0.
     */
    protected video_cap_interf m_interf = new video_cap_interf() {
        @Override
        public int onCapEs(ByteBuffer buff, int len, long ptsk, long usTimer, int fun_ret) {
            return onCapVideo(buff, len, ptsk, usTimer, fun_ret);
        }
        @Override
        public void onPreEncodeNotify(long usTimerPts) {

        }
        @Override
        public int  onFlag(int rottion) {
            return 0;
        }
        @Override
        public int onErr(int errcode) {
            return 0;
        }
        @Override
        public int onEof() {
            final String strTag = TAG ;
            LogDebug.i(strTag,"mediacodec video eof") ;
            if (m_thread != null) {
                // The EOF is queued on m_thread rather than set here, so it is ordered after any
                // muxer work already queued there, such as the setup done by priNotifyProc.
                m_thread.AsyncQueueEvent(0x00, new Runnable() {
                    public void run() {
                        if (null != m_muxer) {
                            LogDebug.i(strTag,"muxer set eof") ;
                            m_muxer.setEOF();
                        }
                    }
                });
            }
            return 0;
        }
    };

    /**
     * Runs on m_thread for each native notification. Id 1 carries a JSON description of the
     * source; it fills the muxer settings, initializes the muxer and starts native processing,
     * returning -1 or the failing call's negative result. Id 6 tells the encoder to finish. Other
     * ids return 0 without action.
     */
    private int priNotifyProc(int id, int value, String desc)
    {
        int iRet = 0 ;
        if(id == 1) {
            LorriRoJsonInfo jsontInfo = LorriRoJsonInfo.deserialInfo(desc) ; //反序列化
            if(null == m_muxer) {
                LogDebug.e(TAG,"muxer is null error") ;
                iRet = -1 ;
                return iRet;
            }
            if(null == m_renderEncoder) {
                LogDebug.e(TAG,"render encoder is null error") ;
                iRet = -1 ;
                return iRet;
            }

            // Video size, frame rate, bitrate and codec, plus audio rate and channels, come from
            // the destination settings; only the audio bitrate and the encoder's source size come
            // from the JSON sent by native.
            LorriRoInfo.SLMuxerInfo  muxerInfo = m_muxer.getMediaInfo().getMuxerInfo() ;
            muxerInfo.setVidWidth(m_mediaInfo.getDstVideoInfo().getVideoWidth());
            muxerInfo.setVidHeight(m_mediaInfo.getDstVideoInfo().getVideoHeight());
            muxerInfo.setVidFrameRt(m_mediaInfo.getDstVideoInfo().getVideoFrameRate());
            muxerInfo.setVidBitRt(m_mediaInfo.getDstVideoInfo().getVideoBPS());
            muxerInfo.setVidCodecStyle(m_mediaInfo.getDstVideoInfo().getVideoEncType());
            muxerInfo.setAudSampleRate(m_mediaInfo.getDstAudioInfo().getAudSampleRate());
            muxerInfo.setAudChannels(m_mediaInfo.getDstAudioInfo().getAudChannels());
            muxerInfo.setAudBitRt(jsontInfo.getAudBitRt());

            m_renderEncoder.setSrcWidthHeight(jsontInfo.getWidth(),jsontInfo.getHeight());

            // Track choice: audio and video gives 0, audio only gives 2, video only gives 1; with
            // neither flag set, the muxer's existing track value is left as is.
            if(jsontInfo.isHaveAudio() && jsontInfo.isHaveVideo())
            {
                muxerInfo.setMuxTrack(0);
            }
            else if(jsontInfo.isHaveAudio())
            {
                muxerInfo.setMuxTrack(2);
            }
            else if(jsontInfo.isHaveVideo()
            )
            {
                muxerInfo.setMuxTrack(1);
            }
            muxerInfo.setAudStyle(m_mediaInfo.getFastCvsInfo().getAudStyle());
            muxerInfo.setDstUrl(m_mediaInfo.getDstUrl());
            //设置muxer listener
            m_muxer.setBaseListener(new LorriRoBaseListener() {
                @Override
                public int onNotify(final int id, int value, String desc) {
                    m_thread.AsyncQueueEvent(0x00, new Runnable() {
                        @Override
                        public void run() {
                            if(id == 6)
                            {
                                LogDebug.i(TAG,"muxer notify complete") ;
                                if(null != m_baseListener)
                                {
                                    m_baseListener.onNotify(6,0,"fase cvt complete") ;
                                }
                            }
                        }
                    });
                    return 0;
                }
            });
            // A failure in initMuxer or nativeStart is reported as id 4 with value -1 before the
            // negative code is returned. With an invalid handle, nativeStart is skipped and
            // initMuxer's result is returned.
            iRet = initMuxer() ;
            if(iRet < 0)
            {
                if(null != m_baseListener)
                {
                    m_baseListener.onNotify(4,-1,"initMuxer error") ;
                }
                return iRet;
            }

            LogDebug.i(TAG,"create Muxer enter") ;
            //启动muxer
            if(isHandleValid()) {
                iRet = nativeStart(mHandle) ;
                if(iRet < 0)
                {
                    if(null != m_baseListener)
                    {
                        m_baseListener.onNotify(4,-1,"start error") ;
                    }
                    return iRet;
                }
            }
        }
        else if(id == 6)
        {
            LogDebug.i(TAG,"fast cvt eof") ;
            if(null != m_renderEncoder)
            {
                m_renderEncoder.setEncoderEOF() ;
            }
        }
        return iRet ;
    }
    @Override
    public int init() {

        int iRet = super.init() ;
        if(iRet < 0) {
            return iRet;
        }
        if(null == m_thread) {
            return iRet ;
        }
        //media codec encode 编码线程
        m_thread.AsyncQueueEvent(0x00, new Runnable() {
            public void run() {
                m_renderEncoder = new SLRenderEncoder() ;
                final  LorriRoInfo.SLRenderInfo  renderInfo = m_mediaInfo.getRenderInfo() ;
                renderInfo.setPresentTimeType(2) ; //设置render encoder除了至本身时间戳
                renderInfo.setUseSurfaceTexture(true); //使用SurfaceTexture
                renderInfo.setUseTimer(false);
                 // The destination width and height set both the render view and the
                 // SurfaceTexture buffer size, so the view and the frames native draws into
                 // m_surface share one resolution.
                 final int encwidth =  m_mediaInfo.getDstVideoInfo().getVideoWidth() ;
                final  int encHeight =  m_mediaInfo.getDstVideoInfo().getVideoHeight() ;
                renderInfo.setViewWidth(encwidth);
                renderInfo.setViewHeight(encHeight);
                int iVal = m_renderEncoder.init(m_mediaInfo,m_interf,m_bFormal) ;
                if(iVal < 0) {
                    if(null != m_baseListener) { m_baseListener.onNotify(4,-1,"render encoder init error") ; }
                    return ;
                }
                //获取编码器的SurfaceTexture
                SurfaceTexture surfaceTexture = m_renderEncoder.getSurfaceTexture() ;
                surfaceTexture.setDefaultBufferSize(encwidth, encHeight);
                m_surface = new Surface(surfaceTexture) ;

                // This object is passed as both listeners, so native callbacks such as onNotify,
                // onVideoDraw and onDataAvail land here.
                iVal = nativeInit(m_bFormal,LorriRoFastConversion.this,LorriRoFastConversion.this) ;
                if(iVal < 0)
                {
                    if(null != m_baseListener) { m_baseListener.onNotify(4,-1,"native init error") ; }
                    return ;
                }

                // The source URL and the destination audio style, channels and sample rate are
                // copied into the fast-conversion settings, serialized to JSON and passed with the
                // Surface to nativeLoad; with an invalid handle, loading is skipped without any
                // notification.
                if(isHandleValid()) {
                    LorriRoInfo.SLFastConversionInfo fastCvsInfo = m_mediaInfo.getFastCvsInfo() ;
                    fastCvsInfo.setUrl(m_mediaInfo.getSrcUrl());
                    fastCvsInfo.setAudStyle(m_mediaInfo.getDstAudioInfo().getAudStyle());
                    fastCvsInfo.setAudDstChannels(m_mediaInfo.getDstAudioInfo().getAudChannels());
                    fastCvsInfo.setAudDstSampleRate(m_mediaInfo.getDstAudioInfo().getAudSampleRate());
                    //将SLMediaInfo数据序列化(json字符串)
                    String strLastInfo = LorriRoInfo.SLFastConversionInfo.serialInfo(fastCvsInfo);
                    iVal = nativeLoad(mHandle, m_surface,strLastInfo) ;
                    if(iVal < 0)
                    {
                        if(null != m_baseListener) { m_baseListener.onNotify(4,-1,"native load error") ; }
                        return ;
                    }
                }
                LogDebug.i(TAG,"load end====") ;
            }
        });

        return iRet;
    }



    @Override
    public int onDataAvail() {
        int iRet = -1 ;
        int size = 0 ;
        long pts = 0 ;
        int flag = 0 ;
        size = m_size ;
        pts = m_pts ;
        flag = m_flag ;
        if(size <= 0) {
            return iRet;
        }
       reTryCreateBuffer(size) ;

        iRet = 0;
        if(isHandleValid() ) {
            iRet = nativeGetData(mHandle,m_buffer,m_size) ;
            if(iRet >= 0) {
                iRet = super.onCapAudio(m_buffer, size, pts, flag);
            }
        }
        return iRet;
    }

    @Override
    public int onNotify(final int id, final int value, final String desc) {
        LogDebug.i(TAG,"fast conversion id "+id+" value "+value+" desc "+desc) ;
        if (m_thread != null) {
            m_thread.AsyncQueueEvent(0x00, new Runnable() {
                public void run() {
                    priNotifyProc(id, value,desc) ;
                }
            });
        }
        return 0;
    }
    @Override
    public int onVideoDraw(long timestamp) {
        final String  strTag = TAG ;
        LogDebug.i(strTag,"native call back draw "+timestamp) ;
        //此处阻塞
        int iRet = 0 ;
        if(null != m_renderEncoder) {
            iRet = m_renderEncoder.syncDraw(timestamp) ;
        }
        LogDebug.i(strTag,"native call back draw end "+timestamp) ;
        return iRet;
    }
    @Override
    public int release() {
        final String strTag = TAG ;
        LogDebug.i(strTag,"release enter") ;
        if (m_thread != null) {
            m_thread.SyncQueueEvent(0x00, new Runnable() {
                public void run() {
                    if( isHandleValid()) {
                        nativeDone(mHandle);
                    }
                    LogDebug.i(TAG,"release nativeDone end, begin release encoder") ;

                        if(null != m_renderEncoder) {
                            //native资源已经释放，则render释放
                            m_renderEncoder.release() ;
                            m_renderEncoder = null ;
                        }

                    m_thread.clearAllMsgs();
                }
            });
        }
        LogDebug.i(strTag,"release encoder end") ;
        super.release() ;
        LogDebug.i(strTag,"release ======end ") ;
        return 0;
    }
    //转码数据回调JNI接口
    private native int          nativeInit(int type, LorriRoBaseListener listener, SLFastConversionListener fastConListener) ;
    private native int          nativeLoad(long ptr, Surface surface, String desc) ;
    private native int          nativeStart(long ptr) ;
    private native int          nativeDone(long ptr) ;
    private native int          nativeGetData(long ptr,ByteBuffer buffer,int size) ;


}
