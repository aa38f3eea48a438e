/*
 * Plays a list of local video files through one SGEntry player onto a SurfaceTexture, in forward
 * or reversed order. setRenderInfo supplies the paths and loads them into the player while
 * building playingVideos in the same order. start installs the time callback and event listener
 * and begins from a given position. stop releases the player and clears the list, after which
 * ensurePlayer, start or reversePlay build a new one. Player events and playback time go to an
 * optional PlayListener, and the duration, size and rotation queries read playingVideos, returning
 * -1, -2 or -3 for a missing list, an empty list or a null first entry.
 */
package com.bralefen.video_render;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.bralefen.audio.PlayerUtils;
import com.bralefen.audio.SGPlayerInfoEx;
import com.bralefen.video_render.base.IBaseCameraControl;
import com.aldania.entry.SGEntry;
import com.aldania.player.SGPlayerInfo;
import com.aldania.player.SGPlayerListen;
import com.aldania.player.SGTimeCb;
import com.bribenor.FaceUBaseSurface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class LocalVideoSGPlayerRender implements IVideoDoRenderItem {

    private SurfaceTexture surfaceTexture;
    private Surface surface;
    /**
     * Created with no Surface; it is null after stop() until ensurePlayer, start or reversePlay
     * creates a new one.
     */
    private SGEntry player = new SGEntry(0);
    /**
     * Holds the loaded media in the order they were added to the player, so index 0 is the first
     * segment played; cleared by stop() and loadMedia.
     */
    private List<SGPlayerInfoEx> playingVideos = new ArrayList<>();
    private PlayListener listener;
    private RenderItemInfo renderInfo;
    /**
     * Last time reported by the player's VidRenderTime callback; start resets it to 0.
     */
    private long currentTime;

    private SGPlayerListen playerListener = new SGPlayerListen() {
        @Override
        public void onSegPrepared(int nIdx, int width, int height) {

        }

        @Override
        public void onSegInfo(int i_nIdx, int key, int val) {
            // 68: reverse support notification, 3: playback started
            if (key == 68 && val < 0) {
                String msg = "onSegInfo i_nIdx=" + i_nIdx + " NTFY_REVERSE_SUPPORT=" + val;
                return;
            }
            if (key == 3) {
                if (listener != null) {
                    listener.onPlayStarted();
                }
            }
        }

        @Override
        public void onQuerySurface(int nIdx) {

        }

        @Override
        public void onSegComplete(int nIdx) {

        }

        @Override
        public void onSegTotalComplete() {
            if (listener != null) {
                listener.onPlayCompleted();
            }
        }

        @Override
        public void onErr(int i_nIdx, int msgType, int errVal) {

        }

        @Override
        public void onRendVideoData(int nIdx, ByteBuffer data, int size, int w, int h) {

        }

        @Override
        public void onSeekAnotherSeg(int nIdx) {

        }

        @Override
        public void onPlayerBuffering(int progress) {

        }
    };

    /**
     * When createPlayerInfo returns null the path is skipped, so the list can end up shorter than
     * renderInfo.videoList. The raw List cast bypasses the compile-time element type check of
     * playingVideos.
     */
    private void addMedia(String path, boolean isReverse) {
        String msg = "addMedia " + path + " isReverse=" + isReverse;
        SGPlayerInfo media = PlayerUtils.createPlayerInfo(path, 0, 0, false);
        if (media != null) {
            media.setReverse(isReverse);
            ((List) playingVideos).add(media);
            player.addMedia(media);
        }
    }

    /**
     * Only fills a null player and attaches the current Surface to it; an existing player is left
     * untouched.
     */
    private void ensurePlayer() {
        if (player == null) {
            player = new SGEntry(0);
            player.setSurface(surface);
        }
    }

    /**
     * Without renderInfo or a videoList nothing changes, not even playingVideos. In reverse mode a
     * copy is reversed, so renderInfo.videoList keeps its order: [a, b, c] is added as c, b, a,
     * each marked reversed. onPrepared fires even if every path was skipped.
     */
    private void loadMedia(boolean isReverse) {
        if (renderInfo == null) {
            return;
        }
        List<String> videoList;
        if (renderInfo.videoList == null) {
            Exception exception = new Exception("log");
            return;
        }
        ensurePlayer();
        playingVideos.clear();
        if (player != null) {
            if (isReverse) {
                videoList = new ArrayList<>();
                videoList.addAll(renderInfo.videoList);
                Collections.reverse(videoList);
            } else {
                videoList = renderInfo.videoList;
            }
            for (String path : videoList) {
                addMedia(path, isReverse);
            }
            if (listener != null) {
                listener.onPrepared();
            }
        }
    }

    protected void setListener(PlayListener listener) {
        this.listener = listener;
    }

    @Override
    public long getCurrentStreamTime() {
        // Returns 0 once stop() has released the player, otherwise the last reported time.
        if (player != null) {
            return currentTime;
        }
        return 0L;
    }

    /**
     * Sums every entry's duration, for example 3000 and 2000 give 5000; a null entry anywhere
     * returns -3 instead.
     */
    @Override
    public long getDuration() {
        if (playingVideos == null) {
            return -1;
        }
        if (playingVideos.isEmpty()) {
            return -2;
        }
        long result = 0;
        for (SGPlayerInfoEx info : playingVideos) {
            if (info == null) {
                return -3;
            }
            result += info.getDuration();
        }
        return result;
    }

    @Override
    public IBaseCameraControl getCameraControl() {
        return null;
    }

    @Override
    public int getGiftFaceInfo(FaceUBaseSurface.FaceUFaceInfo[] faceInfo, boolean clear, long targetTime) {
        return -1;
    }

    @Override
    public List<SGPlayerInfoEx> getPlayingVideos() {
        return playingVideos;
    }

    /**
     * Reads only the first entry, as do getRealWidth and getRotate.
     */
    @Override
    public int getRealHeight() {
        if (playingVideos == null) {
            return -1;
        }
        if (playingVideos.isEmpty()) {
            return -2;
        }
        SGPlayerInfoEx playerInfoEx = playingVideos.get(0);
        if (playerInfoEx == null) {
            return -3;
        }
        return playerInfoEx.getHeight();
    }

    @Override
    public int getRealWidth() {
        if (playingVideos == null) {
            return -1;
        }
        if (playingVideos.isEmpty()) {
            return -2;
        }

        SGPlayerInfoEx playerInfoEx = playingVideos.get(0);
        if (playerInfoEx == null) {
            return -3;
        }
        return playerInfoEx.getWidth();
    }

    @Override
    public int getRotate() {
        if (playingVideos == null) {
            return -1;
        }
        if (playingVideos.isEmpty()) {
            return -2;
        }
        SGPlayerInfoEx playerInfoEx = playingVideos.get(0);
        if (playerInfoEx == null) {
            return -3;
        }
        return playerInfoEx.getRotate();
    }

    @Override
    public boolean isInverse() {
        if (playingVideos == null || playingVideos.isEmpty()) {
            return false;
        }
        SGPlayerInfoEx playerInfoEx = playingVideos.get(0);
        return playerInfoEx.getReverse();
    }

    @Override
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void resume() {
        if (player != null) {
            player.resume();
        }
    }

    /**
     * Rebuilds playback from scratch: the player is released and replaced, the list reloads in the
     * chosen order, and playback starts at position 0.
     */
    @Override
    public void reversePlay(boolean isReversePlay) {
        stop(0);
        player = new SGEntry(0);
        player.setSurface(surface);
        loadMedia(isReversePlay);
        start(0);
    }

    @Override
    public void seekTo(long seekTime) {
        if (player != null) {
            // The position is cast to int, so values beyond the int range wrap.
            player.seekTo((int) seekTime);
        }
    }

    @Override
    public void setEndPos(long endPos) {
        if (player != null) {
            player.set_time_off((int) endPos);
        }
    }

    /**
     * Walks the segments with their cumulative start offsets. With durations 4000, 5000 and 3000,
     * and a range of 6000 to 10000, the first segment (0 to 4000) is skipped, the second gets
     * range start 2000, and the third gets start 0 and end 1000, then the loop ends. Segments
     * before the range or after its end keep their old ranges.
     */
    @Override
    public void setLoopInfo(long startTime, long endTime) {
        long start = 0;
        for (SGPlayerInfoEx info : playingVideos) {
            long end = start + info.getDuration();
            if (end >= startTime) {
                info.setRangeStart((int) Math.max(0, startTime - start));
                if (end >= endTime) {
                    info.setRangeEnd((int) (endTime - start));
                    break;
                }
            }
            start = end;
        }
        // Recreates the player if stop() released it, then restarts playback at startTime.
        ensurePlayer();
        player.reset();
        player.begin((int) startTime);
    }

    @Override
    public void setFaceFind(boolean bFind) {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void enableAudioVolumeIndication(boolean enable) {

    }

    @Override
    public int getAudioVolumeIndication() {
        return 0;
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
     * Applies only to the current player; a player created later by start or reversePlay does not
     * inherit it.
     */
    @Override
    public void setMute(boolean mute) {
        if (player != null) {
            player.setSilence(mute);
        }
    }

    @Override
    public void setRenderInfo(RenderItemInfo info) {
        // Media load at once in forward order into the player, which is replaced first if it
        // already holds media, without starting playback.
        renderInfo = info;
        if (!playingVideos.isEmpty()) {
            stop(0);
        }
        loadMedia(false);
    }

    /**
     * width and height are ignored. An unchanged texture keeps its Surface; a new one releases the
     * old Surface right away and attaches a fresh one, and null detaches the player from any
     * Surface.
     */
    @Override
    public void setSurface(SurfaceTexture surfaceTexture, int width, int height) {
        ensurePlayer();
        if (surfaceTexture != null) {
            if (this.surfaceTexture != surfaceTexture) {
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                surface = new Surface(surfaceTexture);
                player.setSurface(surface);
            }
        } else {
            if (surface != null) {
                surface.release();
                surface = null;
            }
            player.setSurface(null);
        }
        this.surfaceTexture = surfaceTexture;
    }

    /**
     * Callback, listener and time offset are set again on every start because a player recreated
     * by ensurePlayer or loadMedia has none of them; the Surface is attached once more after
     * begin.
     */
    @Override
    public void start(int position) {
        if (renderInfo == null) {
            return;
        }
        if (player == null) {
            // stop() released the player with its media; the new one loads them again.
            loadMedia(false);
        }
        ensurePlayer();
        if (player != null) {
            currentTime = 0;
            player.reset();
            player.set_mainref(true);
            player.set_time_off(0L);
            player.set_time_ctrl_cb(new SGTimeCb() {
                @Override
                public int VidRenderTime(long l) {
                    // Runs for each time update from the player, storing the time for
                    // getCurrentStreamTime and forwarding it to the listener; it always returns 0.
                    currentTime = l;
                    if (listener != null) {
                        listener.onPlayingTimeChanged(l);
                    }
                    return 0;
                }
            });
            player.set_listen(playerListener);
            player.begin(position);
            player.setSurface(surface);
        }
    }

    @Override
    public void startRecordAudio() {

    }


    @Override
    public void stopRecordAAC() {

    }

    /**
     * The argument is ignored. Once the player is null, pause, resume, seek and mute calls do
     * nothing until a new player is created.
     */
    @Override
    public void stop(int status) {
        if (player != null) {
            player.pause();
            player.release();
            player = null;
        }
        playingVideos.clear();
    }

    @Override
    public Map<String, Object> getMediaInformation() {
        return null;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returns false without releasing anything, leaving the texture and Surface to setSurface.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(int width, int height) {

    }

    @Override
    public int getID() {
        // Every instance reports the same ID, 0.
        return 0;
    }


    public interface PlayListener {

        void onPlayCompleted();

        void onPlayStarted();

        void onPrepared();

        void onPlayingTimeChanged(long timeInMs);
    }
}
