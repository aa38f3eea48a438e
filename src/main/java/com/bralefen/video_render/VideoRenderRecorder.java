/*
 * Records the plugin's rendered video and captured audio into a file through BaseRecord, then
 * makes a JPEG thumbnail and reports success or failure. init registers this object as the
 * plugin's recorder listener. start prepares the recorder and asks the plugin for audio. The first
 * audio callback (AAC or PCM) begins encoding and only then starts video capture, whose encoded
 * frames come back through the video record listener. stop sets a flag that makes later audio
 * callbacks return early, and it either finalizes or discards the output; completion and errors
 * then arrive through the record listener.
 */
package com.bralefen.video_render;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.engine.logfile.LogManagerLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.ralrito.utils.LogDebug;
import com.qihoo.livecloud.play.jni.JPlayer;
import com.utils.base.BaseRecord;
import com.utils.base.UrlAttr;

import java.io.File;
import java.nio.ByteBuffer;

public class VideoRenderRecorder implements IVideoRenderRecorder, RenderRecorderListener {
    private IVideoRenderRecorderListener listener;
    private VideoRenderSurfaceViewPlugin surfacePlugin;
    /**
     * Created on the first start and reused; reset after each completion, error or discarded stop.
     */
    private BaseRecord recorder = null;
    private BaseRecord.record_listen recordListener = null;
    private IVideoRecordListener videoRecordListener;
    /**
     * Direct buffer reused for PCM chunks; it is reallocated only when a chunk is larger than
     * pcmCapacity.
     */
    private ByteBuffer pcmBuffer;
    /**
     * Set by the first audio callback of a session: true selects output format 9 in startEncode,
     * false selects format 5.
     */
    private boolean aacMode = true;
    /**
     * False until the first audio callback of a session begins encoding. start and stop both reset
     * it, so each session begins encoding anew.
     */
    private boolean started = false;
    private boolean stopped = false;
    private String videoPath;
    private String imagePath;
    private int pcmCapacity = 0;
    private long lastTimestamp = 0l;
    private long timeOffset = 0l;
    private int pcmSampleRate = 0;
    private int pcmChannels = 0;
    private int pcmBitDepth = 0;
    private int encoderType = 0;
    private int resultCode;
    private int recordOffsetY;
    private int AACStyle = 0;
    /**
     * Last extra data from onExtraReady, kept so it can be applied again when onCapAAC returns 3.
     */
    private ByteBuffer m_extra;
    private int m_extra_size = 0;

    public void init(VideoRenderSurfaceViewPlugin plugin) {
        this.surfacePlugin = plugin;
        this.surfacePlugin.setRenderRecorderListener(this);
    }

    /**
     * Builds both listeners once and reuses them. The video record listener is re-registered with
     * the plugin on every call, so each new session has it attached.
     */
    private void setupListeners() {
        if (this.recordListener == null) {
            this.recordListener = new BaseRecord.record_listen() {
                @Override
                public void onRecordComplete() {
                    if (VideoRenderRecorder.this.recorder != null) {
                        VideoRenderRecorder.this.recorder.reset();
                    }
                    // Thumbnail generation runs in the background, and the success or failure path
                    // runs from onComplete. The listener field is used without a null check, so
                    // setListener must be called before recording.
                    JobWorker.submit(new JobWorker.Task<Boolean>() {
                        @Override
                        public Boolean doInBackground() {
                            // The JPEG sits beside the video: "/rec/a.mp4" gives "/rec/a.jpg".
                            imagePath = videoPath.replace(".mp4", ".jpg");
                            boolean result = saveThumbnail(videoPath, imagePath);
                            LivingLog.debug("VideoRenderRecorder", "saveVideoImage  " + videoPath + " success=" + result);
                            return result;
                        }

                        @Override
                        public void onComplete(Boolean result) {
                            if (result) {
                                listener.onSuccess(VideoRenderRecorder.this.videoPath, VideoRenderRecorder.this.imagePath, resultCode);
                                // Paths are cleared only after success, so the failure path still
                                // knows which files to delete.
                                clearPaths();
                            } else {
                                // A failed thumbnail counts as a record error: the files are
                                // deleted and onFailed reports -1, -1.
                                onRecordErr(-1, -1);
                            }
                        }
                    });
                }

                @Override
                public void onRecordErr(int what, int extra) {
                    Log.e("VideoRenderRecorder", "onRecordErr what=" + what + " extra=" + extra, new RuntimeException("log"));
                    if (VideoRenderRecorder.this.recorder != null) {
                        VideoRenderRecorder.this.recorder.reset();
                    }
                    VideoRenderRecorder.this.cleanRecordFiles();
                    VideoRenderRecorder.this.listener.onFailed(IVideoRenderRecorderListener.ErrorType.RecordError, what, extra);
                }
            };
        }
        if (this.videoRecordListener == null) {
            this.videoRecordListener = new IVideoRecordListener() {
                @Override
                public void onCapEs(ByteBuffer es, int es_size, long pts, long dts, int frame_type) {
                    if (recorder != null) {
                        recorder.onCapEs(es, es_size, pts, dts, frame_type);
                    }
                }

                @Override
                public void onEof() {
                    if (recorder != null) {
                        recorder.cap_eof();
                    }
                }

                @Override
                public void onError(int code) {
                    LivingLog.error("VideoRenderRecorder", "IVideoRecordListener onError " + code);
                    LogManagerLite.getInstance().writeLog("IVideoRecordListener onError " + code);
                    // Stops audio capture and resets the recorder before reporting RenderError,
                    // then deletes the partial files.
                    if (VideoRenderRecorder.this.surfacePlugin != null) {
                        VideoRenderRecorder.this.surfacePlugin.stopRecordAAC();
                    }
                    if (VideoRenderRecorder.this.recorder != null) {
                        VideoRenderRecorder.this.recorder.reset();
                    }
                    VideoRenderRecorder.this.listener.onFailed(IVideoRenderRecorderListener.ErrorType.RenderError, code, 0);
                    VideoRenderRecorder.this.cleanRecordFiles();
                }

                @Override
                public void onPreEncodeNotify(long time) {
                }

                @Override
                public int onFlag(int flag) {
                    return 0;
                }
            };
        }
        if (this.surfacePlugin != null) {
            this.surfacePlugin.setVideoRecordListener(this.videoRecordListener);
        }
    }

    private void clearPaths() {
        this.videoPath = null;
        this.imagePath = null;
    }

    /**
     * Marks the session stopped first so that audio callbacks arriving meanwhile are ignored, and
     * keeps resultCode for the later onSuccess. When not saving, the recorder is reset and the
     * files are deleted here.
     */
    private void stopRecord(boolean isSave, int resultCode) {
        this.stopped = true;
        this.resultCode = resultCode;
        if (this.surfacePlugin != null) {
            this.surfacePlugin.stopRecordAAC();
            LogManagerLite.getInstance().writeLog("VideoRenderRecorderstopRecord:isSave = " + isSave);
            this.surfacePlugin.stopRecordVideo(isSave);
        }
        if (!isSave) {
            if (this.recorder != null) {
                this.recorder.reset();
            }
            this.cleanRecordFiles();
        }
        this.started = false;
    }

    /**
     * Clearing started makes the next audio callback begin encoding. Audio capture starts here;
     * video starts only after that first audio arrives.
     */
    private void startRecording(String path) {
        this.stopped = false;
        this.setupListeners();
        if (this.recorder == null) {
            this.recorder = new BaseRecord();
            this.recorder.init(this.recordListener);
        }
        this.videoPath = path;

        this.started = false;
        if (this.surfacePlugin != null) {
            this.surfacePlugin.startRecordAudio();
        }
    }

    private void cleanRecordFiles() {
        if (!TextUtils.isEmpty(this.videoPath)) {
            File f = new File(this.videoPath);
            if (f.exists()) {
                LivingLog.debug("VideoRenderRecorder", "cleanRecordFiles " + f.delete() + "  " + this.videoPath);
            }
        }
        if (!TextUtils.isEmpty(this.imagePath)) {
            File f2 = new File(this.imagePath);
            if (f2.exists()) {
                f2.delete();
            }
        }
    }

    /**
     * Begins the recorder for the given path at the plugin's record size, testing the format value
     * bit by bit. Format 9 (AAC) has bits 8 and 1 set, giving colour style 3 and a 44100 capture
     * sample rate. Format 5 (PCM) has bits 4 and 1 set, giving colour style 3 and a PCM
     * description from the stored audio format.
     */
    private void startEncode(String path) {

        int ounputFormat = aacMode ? 9 : 5;
        UrlAttr urlAttr = new UrlAttr();
        UrlAttr.Url_Attr_Info url_attr_info = urlAttr.query_info();

        url_attr_info.m_pUrl = "capvideo";
        url_attr_info.m_nCodecStyle = 0;
        url_attr_info.m_nMediaStyle = 5;
        url_attr_info.m_rec_av_format = ounputFormat;
        url_attr_info.m_nCapStyle = 4;
        url_attr_info.m_pTrsDstUrl = path;
        url_attr_info.m_nCapWidth = surfacePlugin.getRecordVideoWidth();
        url_attr_info.m_nCapHeight = surfacePlugin.getRecordVideoHeight();
        if ((ounputFormat & 2) != 0) {
            url_attr_info.m_nCodecStyle = 2;
            url_attr_info.m_nTrsDstFps = 15;
            url_attr_info.m_nTrsCodeRate = 1000000;
        }
        else if ((ounputFormat & 1) != 0) {
            url_attr_info.m_nColorStyle = 3;
        }

        if ((ounputFormat & 4) != 0) {
            // E.g. 44100 Hz, 2 channels and 16 bits give "{44100;2;16;44100;2;16;0}".
            url_attr_info.m_pcm_info = "{" + pcmSampleRate + ";" + pcmChannels + ";" + pcmBitDepth
                    + ";" + pcmSampleRate + ";" + pcmChannels + ";" + pcmBitDepth + ";" + 0 + "}";
        }
        else if ((ounputFormat & 8) != 0) {
            url_attr_info.m_nCapSampleRate = 44100;
        }

        int ret = recorder.begin(urlAttr.getAttr(), url_attr_info.m_rec_av_format, AACStyle);
        LivingLog.debug("VideoRenderRecorder", "begin_encode AACStyle=" + AACStyle + "  ret=" + ret);
        // A negative result is only logged, and capture goes on.
        if (ret < 0) {
            LogDebug.e("VideoRenderRecorder", "begin record err");
        }
    }

    @Override
    public void onCapAudioAAC(ByteBuffer aac, int i_nSize, long i_nSysTime, int i_nFlag) {
        LivingLog.debug("VideoRenderRecorder", "onCapAudioAAC i_nSize=" + i_nSize + " i_nSysTime=" + i_nSysTime + " i_nFlag=" + i_nFlag + "  stoped" + stopped);
        // Packets after stop are dropped, as are any arriving before start has created a recorder.
        if (stopped) {
            return;
        }

        if (this.recorder != null) {

            // The first AAC packet of a session begins encoding in AAC mode, then starts video
            // capture at bitrate 1000000 and 15 fps with the stored offset and encoder type.
            if (!this.started) {
                started = true;
                aacMode = true;
                startEncode(videoPath);
                if (this.surfacePlugin != null) {
                    surfacePlugin.startRecordVideo(1000000, 15, 1, recordOffsetY, encoderType);
                }
            }

            int ret = this.recorder.onCapAAC(aac, 0, i_nSize, i_nSysTime, i_nFlag);
            LivingLog.debug("VideoRenderRecorder", "onCapAudioAAC = " + ret);
            // A result of 3 makes the cached extra data, if any, get passed to the recorder again.
            if (ret == 3) {
                if (this.recorder != null) {
                    if (m_extra != null) {
                        this.recorder.set_extra(m_extra, m_extra_size);
                    }

                }
            }
        }
    }

    @Override
    public void onCapAudioPCM(byte[] pcm, int samplerate, int channels, int bits) {

        if (this.stopped) {
            return;
        }

        if (this.recorder != null) {

            // The first PCM chunk fixes the sample rate, channels and bit depth that startEncode
            // uses. On one specific board and device pair, timestamps are shifted 2000 ms later.
            if (!this.started) {
                started = true;
                aacMode = false;
                pcmSampleRate = samplerate;
                pcmChannels = channels;
                pcmBitDepth = bits;
                startEncode(videoPath);
                if (Build.BOARD.equalsIgnoreCase("Meizu")
                        && Build.DEVICE.equalsIgnoreCase("PRO5")) {
                    timeOffset = 2000;
                }
                if (this.surfacePlugin != null) {
                    surfacePlugin.startRecordVideo(1000000, 15, 1, recordOffsetY, encoderType);
                }
            }

            // E.g. chunks of 4096 and then 2048 bytes share one buffer; a later 8192-byte chunk
            // replaces it.
            if (pcmCapacity < pcm.length) {
                pcmBuffer = ByteBuffer.allocateDirect(pcm.length);
                pcmCapacity = pcm.length;
            }

            pcmBuffer.clear();
            pcmBuffer.put(pcm);

            // keep timestamps strictly increasing
            long timestamp = System.currentTimeMillis() + timeOffset;
            // A non-increasing time becomes last+1: with last at 1000, now 1000 gives 1001, while
            // now 1005 gives 1005.
            if (timestamp <= lastTimestamp) {
                lastTimestamp++;
            } else {
                lastTimestamp = timestamp;
            }

            int ret = recorder.onCapPCM(pcmBuffer, 0, pcm.length, lastTimestamp, 0);
            if (ret != 0) {
                Log.e("VideoRenderRecorder", "onCapAudioPCM err" + ret);
            }

        }

    }

    @Override
    public int onExtraReady(ByteBuffer extra, int extra_size) {
        // Cached even when no recorder exists yet, so onCapAudioAAC can apply it later.
        m_extra = extra;
        m_extra_size = extra_size;
        if (recorder != null) {
            recorder.set_extra(extra, extra_size);
        }

        return 0;
    }

    private boolean saveThumbnail(String videoPath, String jpgPath) {
        File jpg = new File(jpgPath);
        // The old thumbnail is removed first; a negative genthumb result means failure.
        if (jpg.exists()) {
            jpg.delete();
        }
        int ret = JPlayer.genthumb(videoPath, jpgPath, 0, 0, 0);
        if (ret < 0) {
            Log.e("VideoRenderRecorder", "JPlayer.genthumb ERROR videoPath=" + videoPath + " jpgPath=" + jpgPath);
            return false;
        }
        return true;
    }

    @Override
    public void setAACStyle(int style) {
        this.AACStyle = style;
    }

    @Override
    public void setEncoderType(int type) {
        this.encoderType = type;
    }

    @Override
    public void setListener(IVideoRenderRecorderListener recorderListener) {
        this.listener = recorderListener;
    }

    @Override
    public void setRecordOffsetY(int y) {
        this.recordOffsetY = y;
    }

    @Override
    public void start(String path, int recordType) {
        this.startRecording(path);
    }

    @Override
    public void startRecordVideo(int hw_out_width, int hw_out_height, int hw_out_fps, int hw_vid_bitrate_max, int hw_encode_type) {
        if (this.surfacePlugin != null) {
            // Passes the max bitrate, fps and encode type together with the stored offset.
            surfacePlugin.startRecordVideo(hw_vid_bitrate_max, hw_out_fps, 1, recordOffsetY, hw_encode_type);
        }
    }

    @Override
    public void stopRecordVideo(boolean saveRecordInfo) {
        if (this.surfacePlugin != null) {
            this.surfacePlugin.stopRecordVideo(saveRecordInfo);
        }
    }

    @Override
    public void stop(boolean isStop, int histroyId) {
        this.stopRecord(isStop, histroyId);
    }
}
