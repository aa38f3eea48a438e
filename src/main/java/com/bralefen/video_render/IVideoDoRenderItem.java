/*
 * Contract for a render item driven through a SurfaceTexture, covering lifecycle (start, stop,
 * pause, resume, destroy), playback controls such as looping, seeking and reverse play, camera
 * control, face info and RTC audio recording. CameraLinkRender implements it as a camera source
 * and leaves the playback methods empty or returning 0. getCameraControl hands out the
 * camera-control side of the item.
 */
package com.bralefen.video_render;

import android.graphics.SurfaceTexture;

import com.bralefen.audio.SGPlayerInfoEx;
import com.bralefen.video_render.base.IBaseCameraControl;
import com.bribenor.FaceUBaseSurface;

import java.util.List;
import java.util.Map;

public interface IVideoDoRenderItem
{
    /**
     * Reasons passed to stop; CameraLinkRender does not look at the value and passes
     * STOP_TYPE_OTHER from stopCamera.
     */
    public static final int STOP_TYPE_USER=0;
    public static final int STOP_TYPE_FINISH=1;
    public static final int STOP_TYPE_ERROR=2;
    public static final int STOP_TYPE_CALL=3;
    public static final int STOP_TYPE_SECRET=4;
    public static final int STOP_TYPE_OTHER=5;
    public static final int STOP_TYPE_CHANGED=6;

    public int getID();
   public void setRenderInfo(RenderItemInfo renderInfo);
   /**
    * CameraLinkRender keeps only the surface and ignores the video size.
    */
   public void setSurface(SurfaceTexture surface,int videoWidth,int videoHeight);
   public void onSurfaceTextureSizeChanged(int w,int h);
   public boolean onSurfaceTextureDestroyed(SurfaceTexture surface);
   public boolean isInverse();
   public void start(int startType);
   public void stop(int stopType);
   public void muteLocalVideoStream(boolean isMute);
   public void setLoopInfo(long loopStart,long loopEnd);
   public void setEndPos(long endPos);
   public void reversePlay(boolean isReverse);
   public void seekTo(long time);
   public long getDuration();
   public long getCurrentStreamTime();
   public void changeLiveMode(int mode );
   void destroy();

   public int getRealWidth();
   public int getRealHeight();
   void enableAudioVolumeIndication(boolean enable);
   int getAudioVolumeIndication();
   void setFaceFind(boolean enable);
   void pause();
   void resume();
   void stopCamera();
   int getRotate();
   void setLandMode(boolean landMode);
   IBaseCameraControl getCameraControl();

   public void setMute(boolean isMute);

   public void setInBackground(boolean  inback);

   int getGiftFaceInfo(FaceUBaseSurface.FaceUFaceInfo[] mFaceUFaceInfoArray, boolean enable, long tid);
   List<SGPlayerInfoEx> getPlayingVideos();
    Map<String, Object> getMediaInformation() ;

    void startRecordAudio();
    void stopRecordAAC();
}
