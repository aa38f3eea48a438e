/*
 * Shows a remote participant's video from an RTC engine on a SurfaceTexture, and passes the
 * engine's audio frames on to a callback. The engine is fetched from VideoRenderEngine.INSTANCE on
 * each use, and engine calls are skipped while it is null. setSurface wraps the texture in a
 * Surface and setRenderInfo stores which uid and sn to show; start binds both to the engine, and
 * stop unbinds using the stored uid and sn, so renderInfo must still be set when stop runs.
 * Binding and unbinding happen on the main thread and are posted there through JobWorker when
 * called from another thread. The started flag keeps stop from removing video that was never set
 * up.
 */
package com.bralefen.video_render;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;

import com.engine.logfile.LogManagerLite;
import com.bralefen.audio.SGPlayerInfoEx;
import com.bralefen.rtc.IRtcAudioCallBack;
import com.bralefen.rtc.IRtcEngine;
import com.bralefen.utils.JobWorker;
import com.bralefen.video_render.base.IBaseCameraControl;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bribenor.FaceUBaseSurface;

import java.util.List;
import java.util.Map;

public class LinkPlayerRender implements IVideoDoRenderItem, IRtcAudioCallBack {
    private RenderItemInfo renderInfo;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private int width = 0;
    private int height = 0;
    /**
     * True from the moment a binding is attempted, before any posted setup has run, so a stop()
     * issued in between still posts the removal; reset to false when setup throws and by stop().
     */
    private boolean started = false;
    private IVideoRenderItemCallback callback;

    /**
     * Looked up on every call rather than cached, so callers always see the engine's current
     * state, including null.
     */
    private IRtcEngine getRtcEngine(){
       return VideoRenderEngine.INSTANCE.getRtcEngine();
    }

    /**
     * Registers this object as the engine's audio frame receiver, which is what makes onAudioFrame
     * fire; stopRecordAAC undoes it by registering null and ignores any exception.
     */
    @Override
    public void startRecordAudio() {
        IRtcEngine rtcEngine = getRtcEngine();
        if (rtcEngine == null) {
            return;
        }
        rtcEngine.setAudioFrameCallback(this);
    }

    @Override
    public void stopRecordAAC() {
        IRtcEngine rtcEngine = getRtcEngine();
        if (rtcEngine == null) {
            return;
        }
        try {
            rtcEngine.setAudioFrameCallback(null);
        } catch (Exception e) {
        }
    }

    /**
     * With new_ true any running binding is removed first, so start and a size change always
     * rebind from scratch. The engine, a Surface and renderInfo are all required; if one is
     * missing the method returns and started stays as stop() left it.
     */
    private void applyRemoteVideo(boolean new_  ) {
        if(new_ ) {
         stop(5);
        }
        final IRtcEngine rtcEngine = getRtcEngine();
        if (rtcEngine == null) {
            return;
        }
        if (surface == null) {
            return;
        }
        if (renderInfo == null) {
            return;
        }
        try {
            started = true;
            // The remote video has to be set up on the UI thread
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                // The posted task reads surface, surfaceTexture, width and height when it runs,
                // not when it is posted, so a setSurface call in between changes what gets bound.
                // Exceptions thrown there do not reach the outer catch, hence its own reset of
                // started.
                JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {

                    @Override
                    public void onComplete(Object returnValue) {
                        try {
                            rtcEngine.setupRemoteVideo(surface, surfaceTexture, width, height, 1 , renderInfo.uid, renderInfo.sn);
                            rtcEngine.setRemoteVideoStreamType(renderInfo.uid, renderInfo.playVideoRemoteStreamType);
                            // Re-applies the mute state stored in renderInfo.disableAudio, since a
                            // fresh binding does not carry the earlier mute over.
                            if (renderInfo.processDisableWhenCreateLink) {
                                setMute(renderInfo.disableAudio);
                            }
                        } catch (Exception ex) {
                            started = false;
                        }
                    }
                });
            } else {
                rtcEngine.setupRemoteVideo(surface, surfaceTexture, width, height, 1 , renderInfo.uid, renderInfo.sn);
                rtcEngine.setRemoteVideoStreamType(renderInfo.uid,renderInfo.playVideoRemoteStreamType);
                if (renderInfo.processDisableWhenCreateLink) {
                    setMute(renderInfo.disableAudio);
                }
            }
        } catch (Exception ex) {
            started = false;

        }
    }


    @Override
    public void enableAudioVolumeIndication(boolean enable) {

    }

    @Override
    public int getAudioVolumeIndication() {
        return -1;
    }

    @Override
    public int getRotate() {
        return 0;
    }

    @Override
    public boolean isInverse() {
        return false;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void reversePlay(boolean isReversePlay) {

    }

    @Override
    public void seekTo(final long seekTime) {
    }

    @Override
    public void setEndPos(final long endPos) {
    }

    @Override
    public void setLoopInfo(final long startTime, final long endTime) {

    }

    @Override
    public void setFaceFind(boolean bFind) {

    }

    /**
     * This drops references and schedules the surface for delayed release. stop() returns early
     * once renderInfo is null, so the remote video is removed only if stop() ran before this.
     */
    @Override
    public void destroy() {
        setSurface(null, 0, 0);
        renderInfo = null;
    }

    @Override
    public void setInBackground(boolean isInbackground) {

    }

    @Override
    public void muteLocalVideoStream(boolean mute) {

    }

    @Override
    public void changeLiveMode(int mode) {

    }

    @Override
    public void setLandMode(boolean isLandMode) {

    }

    @Override
    public void stopCamera() {

    }

    /**
     * The mute value is written into renderInfo first, even when the engine is null, so a later
     * bind with processDisableWhenCreateLink set re-applies it.
     */
    @Override
    public void setMute(boolean mute) {
        LogManagerLite logManagerLite = LogManagerLite.getInstance();
        String status = "" + mute;
        logManagerLite.log("LinkPlayerRender", "setMute = " + status);
        renderInfo.disableAudio = mute;
        IRtcEngine rtcEngine = getRtcEngine();
        if(rtcEngine == null) {
            return;
        }
        rtcEngine.muteRemoteAudioStream(renderInfo.uid, mute);
    }

    /**
     * The current binding is removed when the new info is null or its sn or uid differs; for
     * example old sn "a" uid "1" and new sn "a" uid "2" triggers stop(5). Matching sn and uid keep
     * the binding and only replace the other settings. Nothing is started here; start must be
     * called afterwards.
     */
    @Override
    public void setRenderInfo(RenderItemInfo info ) {
        String msg = "setRenderInfo  info="+info;
        if(renderInfo != null) {
           if(info == null) {
               stop(5);
           }else if(!TextUtils.equals(renderInfo.sn,info.sn)) {
               stop(5);
           }else if(!TextUtils.equals(renderInfo.uid,info.uid)) {
               stop(5);
           }
        }
        renderInfo = info;
    }

    /**
     * Width and height are stored even when the texture is unchanged, so the next bind uses them.
     * A different texture replaces the Surface, but the engine is not rebound here; start or a
     * size change must follow.
     */
    @Override
    public void setSurface(SurfaceTexture v, int w, int h) {
        width = w;
        height = h;
        if (surfaceTexture == v) {
            return;
        }
        if (surface != null) {
            // The Runnable needs its own reference because surface is reassigned just below; the
            // holder lets it drop that reference after releasing.
            final Surface[] holder = new Surface[] { surface };
            // Release the old surface later, the engine may still be drawing into it
            VideoRenderEngine.handler.postDelayed(new Runnable() {
                public void run() {
                    String msg = "setSurface  delay destroy  Surface=" + holder;
                    try {
                        if (holder[0] != null) {
                            holder[0].release();
                            holder[0] = null;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }, 2000L);
        }
        if (v != null) {
            surface = new Surface(v);
        } else {
            surface = null;
        }
        surfaceTexture = v;
    }

    /**
     * The argument is ignored; the call always rebinds through applyRemoteVideo(true).
     */
    @Override
    public void start(int s ) {
        applyRemoteVideo(true);
    }

    /**
     * The argument is ignored. Clearing started before removing makes a second stop() a no-op, so
     * removeRemoteVideo is not issued twice for one binding.
     */
    @Override
    public void stop(int s) {
        if (renderInfo == null) {
            return;
        }
        if(!started){
          return;
        }
        started = false;
        try {
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                // uid and sn are copied now because setRenderInfo or destroy may replace or null
                // renderInfo before the posted task runs.
                final String uid = renderInfo.uid;
                final String sn = renderInfo.sn;
                JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {

                    @Override
                    public void onComplete(Object returnValue) {
                        try {
                            final IRtcEngine rtcEngine = getRtcEngine();
                            if(rtcEngine == null) {
                                return;
                            }
                            rtcEngine.removeRemoteVideo(sn,uid);
                        } catch (Exception ex) {

                        }
                    }
                });
            } else {
                IRtcEngine rtcEngine = getRtcEngine();
                if(rtcEngine == null) {
                    return;
                }
                rtcEngine.removeRemoteVideo(renderInfo.sn,renderInfo.uid);
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public Map<String, Object> getMediaInformation(){
        return null;
    }


    public void setCallback(IVideoRenderItemCallback _callback) {
        callback = _callback;
    }

    @Override
    public int getID(){
        // Uses the identity-based Object.hashCode, since this class does not override hashCode.
        return hashCode();
    }

    @Override
    public long getCurrentStreamTime() {
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public IBaseCameraControl getCameraControl() {
        return null;
    }

    /**
     * Invoked by the engine after startRecordAudio registered this object; the buffer and format
     * values go to the callback unchanged, and frames are dropped while no callback is set.
     */
    @Override
    public void onAudioFrame(byte[] mAACBuffer, int nSampleRate, int channel, int sampleFmt) {
        String msg = "onAudioFrame audioDatalen=" + mAACBuffer.length + " sampleRate=" + nSampleRate + " numOfChannels=" + channel + " bitDepth=" + sampleFmt;
        if(callback != null){
            callback.onCapAudioPCM(mAACBuffer,nSampleRate,channel,sampleFmt);
        }

    }

    @Override
    public int getRealWidth() {
        return 0;
    }

    @Override
    public int getRealHeight() {
        return 0;
    }

    @Override
    public int getGiftFaceInfo(FaceUBaseSurface.FaceUFaceInfo[] faceInfo, boolean clear, long targetTime) {
        return -1;
    }

    @Override
    public List<SGPlayerInfoEx> getPlayingVideos() {
        return null;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(final SurfaceTexture surfaceTexture) {
        // Scheduled before the calls below. setSurface(null) nulls this.surfaceTexture at once, so
        // the field-release block in the Runnable only runs if the same texture was set again
        // within the 2000 ms delay.
        VideoRenderEngine.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg = "onSurfaceTextureDestroyed delay destroy  SurfaceTexture=" + surfaceTexture;
                try {
                    if (surfaceTexture != null) {
                        surfaceTexture.release();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                if(surfaceTexture != null && surfaceTexture == LinkPlayerRender.this.surfaceTexture){
                    try {
                        if(LinkPlayerRender.this.surface != null){
                            LinkPlayerRender.this.surface.release();
                            LinkPlayerRender.this.surface = null;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    try {
                        if(LinkPlayerRender.this.surfaceTexture != null){
                            LinkPlayerRender.this.surfaceTexture.release();
                            LinkPlayerRender.this.surfaceTexture = null;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 2000L);
        // stop runs before setSurface because it needs renderInfo and the started flag to unbind
        // from the engine, while setSurface then drops the Surface and schedules its delayed
        // release.
        stop(-2);
        setSurface(null,0,0);
        return true;
    }

    /**
     * The new size is stored and then the video is fully rebound, which removes the old binding
     * and sets it up again with these dimensions.
     */
    @Override
    public void onSurfaceTextureSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
        applyRemoteVideo(true);
    }
}
