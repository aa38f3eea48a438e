// Stand-in for the media player and synthesis core's player type (com.ixnovia.player.AbstractPlayer),
// which no registry serves: the members that the first commit's PlayerControl hands its calls to.
// No core exists in this build (PlayerFactory gives none), so nothing implements it.
package com.ixnovia.player;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.aldania.synth.STTimeSyncCb;
import com.interf.ControlInterf;

import java.nio.ByteBuffer;

public abstract class AbstractPlayer {

    /** Starts the core for a track and display kind, reporting to the listener; 0 on success. */
    public abstract int init(ControlInterf listener, int track, int displayCategory);

    public abstract boolean JustStream(int i_display_category);
    public abstract long QueryVidPts();
    public abstract int RecVideo(String recfile);
    public abstract int ScreenShot(String out);
    public abstract int SetDelayRender(int ms);
    public abstract void SetRendSyncValid();
    public abstract int SynthRunProc();
    public abstract int ThumbNum();
    public abstract long audGetCurrent();
    public abstract long audGetDur();
    public abstract int audSetFlag(int i_switch);
    public abstract int audSetScale(float speed, float tempo);
    public abstract int audSetTone(float tone);
    public abstract int beginKTV(String out, int i_mode, long i_offset);
    public abstract int beginThirdAud(int SampleRate, int ChannelNum, int EncBitrate, int SampleSize);
    public abstract int cap_aac(ByteBuffer data, int size, int stream, long pts, int keyframe);
    public abstract int cap_h264(ByteBuffer data, int size, long pts, long dsp, int keyframe);
    public abstract int cap_pcm(ByteBuffer data, int size, int stream, long pts, int iseof);
    public abstract int cap_rgb(ByteBuffer data, int size, int width, long pts, int height);
    public abstract int cap_yuv(byte[] data, int width, int height, int size, long pts);
    public abstract int capture_sync_wait();
    public abstract void changeToMain();
    public abstract int endKTV();
    public abstract int endThirdAud();
    public abstract int first_cap(int stream, long pts);
    public abstract int getCurrentPosition();
    public abstract int getDuration();
    public abstract String getMediaInfo();
    public abstract int getRendVData(ByteBuffer data);
    public abstract int getSoundIdx();
    public abstract int getVideoHeight();
    public abstract int getVideoWidth();
    public abstract int get_item_idx();
    public abstract void io_proc(int i_status);
    public abstract int mixCloseChannel(int channel);
    public abstract int mixEncInit(int i_rate, int i_channel, int i_bitrate);
    public abstract int mixOpenChannel(int index, int flag, int channel, int rate, int bit);
    public abstract int mixPreOpenChannel(int channel);
    public abstract int mixSetData(int index, ByteBuffer data, int size, long pts, int iseof);
    public abstract void pause(boolean stop);
    public abstract void prepareAsync();
    public abstract void release();
    public abstract void reset();
    public abstract void seekTo(int i_position);
    public abstract void seekToEx(int i_position, int i_seektype);
    public abstract int setAudScale(int i_rate, float scale);
    public abstract int setCacheVRendInfo(boolean i_flag, int show_width, int show_height, int color_format);
    public abstract void setDataSource(String path, String headers, int i_source);
    public abstract void setDisplay(SurfaceHolder shd, int color, int width, int height);
    public abstract void setSilence(boolean enable);
    public abstract void setSurface(Surface surface, int color, int width, int height);
    public abstract int setThirdPcm(ByteBuffer data, int size, long pts, int iseof);
    public abstract int set_eof();
    public abstract int set_logo(ByteBuffer src, int w, int h, int i_color0, int i_alpha);
    public abstract void set_synth_ui_cb(STTimeSyncCb timecb);
    public abstract int setalpha(int alpha);
    public abstract void start();
    public abstract void stop();
    public abstract void updateParam(String param);
}
