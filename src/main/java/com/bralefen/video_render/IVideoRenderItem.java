/*
 * Contract for a render item known by identity: it can be compared with a RenderItemInfo, matched
 * by id or uid, and attached to or detached from a SurfaceTexture at a position. It repeats most
 * of IVideoDoRenderItem's lifecycle, playback, camera and audio methods, and adds setVideoSize and
 * video size getters. Parameters marked NotNull must not be null.
 */
package com.bralefen.video_render;

import android.graphics.SurfaceTexture;

import com.bralefen.audio.SGPlayerInfoEx;
import com.bralefen.video_render.base.IBaseCameraControl;
import com.bribenor.FaceUBaseSurface;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface IVideoRenderItem {
    public int getID();
    /**
     * An overload, not an override of Object.equals, so hash-based collections and equals(Object)
     * callers never reach it.
     */
    public boolean equals(@NotNull RenderItemInfo renderItemInfo);
    public boolean isMatch(String id);
    public boolean isMatchUid(String uid);
    public RenderItemInfo getRenderItemInfo();
    public void setCallback(@NotNull IVideoRenderItemCallback callback);
    public void setRenderInfo(@NotNull RenderItemInfo renderInfo);
    public void setVideoSize(int width,int height);
    public void attach(@NotNull SurfaceTexture surface,int x,int y);
    public void detach(@NotNull SurfaceTexture surface);
    public void onSurfaceTextureSizeChanged(int w,int h);
    /**
     * Unlike the IVideoDoRenderItem version, this returns a boolean result.
     */
    public boolean changeLiveMode(int mode);
    public boolean isInverse();
    public void start(int startType);
    public void stop(int stopType);

    public void setMute(boolean isMute);

    public void setInBackground(boolean  inback);

    public void setLoopInfo(long loopStart,long loopEnd);
    public void setEndPos(long endPos);
    public void reversePlay(boolean isReverse);
    public void seekTo(long time);
    public long getDuration();
    public long getCurrentStreamTime();
    public int getVideoWidth();
    public int getVideoHeight();
    public int getRealWidth();
    public int getRealHeight();
    public int getRotate();
    public void setFaceFind(boolean enable);
    public void pause();
    public void resume();
    public void stopCamera();
    public void setLandMode(boolean landMode);
    public IBaseCameraControl getCameraControl();
    public void enableAudioVolumeIndication(boolean enable);
    public int getAudioVolumeIndication();
    public int getGiftFaceInfo(@NotNull FaceUBaseSurface.FaceUFaceInfo[] mFaceUFaceInfoArray, boolean enable, long tid);
    public List<SGPlayerInfoEx> getPlayingVideos();
    public Map<String, Object> getMediaInformation() ;
    public void startRecordAudio();
    public void stopRecordAAC();
}
