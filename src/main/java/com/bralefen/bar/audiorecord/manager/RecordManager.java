/*
 * Records microphone audio to a file and plays it back, reporting progress and results through
 * RecorderListener. Starting and stopping a recording run as jobs on JobWorker's IO pool. A 500 ms
 * Timer posts numbered messages to a WeakHandler, and handleMessage does the listener work: 0 for
 * recording elapsed time, 1 for playback progress, 2 when a recording ends and 3 when it fails.
 * The state field decides which tick the timer posts, and recordFile is shared by recording,
 * playback and the finished callback. setRecordPath has to be called before startRecord, because
 * the recording file is built from that path.
 */
package com.bralefen.bar.audiorecord.manager;

import android.media.MediaRecorder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.engine.logfile.LogManagerLite;
import com.bralefen.audio.BralefenAudioPlayer;
import com.bralefen.base.WeakHandler;
import com.bralefen.utils.JobWorker;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class RecordManager implements WeakHandler.IHandler {

    public static final String REMOTE_AUDIO_URL = "http://img.s3.example/Object.access/img/sample-audio";

    private Timer timer;
    private TimerTask timerTask;
    private MediaRecorder recorder;
    /**
     * Guards startPlayback, so a second call during playback is ignored; stopPlayback clears it.
     */
    private volatile boolean recording;

    private String recordPath;
    private File recordFile;

    private long startTime;
    private long stopTime;
    private long duration;

    /**
     * Decides the timer's message: STATE_IDLE (0) posts recording ticks (message 0), and any other
     * value posts playback ticks (message 1); playback sets it to STATE_RECORDING.
     */
    private int state = 0;
    private final int STATE_IDLE = 0;
    private final int STATE_RECORDING = 1;
    private final int STATE_PLAYING = 2;

    private RecorderListener listener;

    /**
     * Set true when the recording job begins and false again in onRecordFail.
     */
    private AtomicBoolean recordingFlag = new AtomicBoolean(false);

    BralefenAudioPlayer player;
    private BralefenAudioPlayer.OnPlayStateListener playStateListener
            = new BralefenAudioPlayer.OnPlayStateListener() {
        @Override
        public void onPrepared() {

        }

        @Override
        public void onStarted() {

        }

        // Playback end resets the player and stops the timer through stopPlayback before the
        // listener is told.
        @Override
        public void onCompletion() {
            stopPlayback();
            if (listener != null) {
                listener.onPlayComplete();
            }
        }

        @Override
        public void onPaused() {

        }

        // The player reports (duration, position), but the listener receives them in the opposite
        // order, position first.
        @Override
        public void onProgress(int duration, int position) {
            if (listener != null) {
                listener.onPlayProgress(position, duration);
            }

        }

        @Override
        public void onError(int what, int extra) {

        }

        @Override
        public void onInfo(int what, int extra) {

        }
    };

    public RecordManager() {
        handler = new WeakHandler(this);
    }

    /**
     * Resetting to idle makes the timer post recording ticks; any leftover recorder is released
     * before the IO job creates a new one.
     */
    public void startRecord() {
        LogManagerLite.getInstance().log("barlive", "startRecord");
        state = STATE_IDLE;
        releaseRecorder();
        startRecording();
    }

    /**
     * 录制失败
     */
    private void onRecordFail() {
        LogManagerLite.getInstance().log("barlive", "recordFail");
        // Runs from handler message 3; clearing recordFile means the next startRecording rebuilds
        // it from recordPath.
        state = STATE_IDLE;

        recordFile = null;
        duration = 0;

        recordingFlag.set(false);
        if (listener != null) {
            listener.onRecordFailed();
        }
    }

    /**
     * 开始录制
     */
    private void startRecording() {
        // All MediaRecorder setup runs on the IO pool; any exception inside the try block releases
        // the recorder and posts message 3, so onRecordFail runs through the handler.
        JobWorker.submit_IO(new JobWorker.Task<Object>() {
            @Override
            public Object doInBackground() {
                LogManagerLite.getInstance().log("barlive", "recordOperation");
                recordingFlag.set(true);
                recorder = new MediaRecorder();

                // A file left by an earlier recording is deleted and then created again empty
                // below, so the recorder writes into a fresh file.
                if (recordFile != null && recordFile.exists()) {
                    recordFile.delete();
                }

                if (recordFile == null) {
                    recordFile = new File(recordPath);
                }
                recordFile.getParentFile().mkdirs();
                try {
                    recordFile.createNewFile();

                    // MediaRecorder needs the source, then the format, then the encoder settings,
                    // all before the output file and prepare(); this gives 44.1 kHz AAC at 64 kbps
                    // in an MPEG-4 container.
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    recorder.setAudioSamplingRate(44100);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    recorder.setAudioEncodingBitRate(64000);
                    recorder.setOutputFile(recordFile.getAbsolutePath());

                    recorder.prepare();
                    recorder.start();
                    // startTime is the base for the recording ticks in handleMessage and for the
                    // duration computed in stopRecord.
                    startTime = SystemClock.uptimeMillis();

                    startTimer();
                } catch (Exception e) {
                    e.printStackTrace();
                    releaseRecorder();
                    handler.sendEmptyMessage(3);
                }

                return super.doInBackground();
            }
        });
    }

    /**
     * 录制计时任务
     */
    private void startTimer() {
        // The task and the Timer are each created only when absent, so repeated calls never
        // schedule a second 500 ms tick; stopTimer nulls both, so the next call starts afresh.
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (state != STATE_IDLE) {
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                }
            };
        }

        if (timer == null) {
            timer = new Timer();
            timer.schedule(timerTask, 0, 500);
            LogManagerLite.getInstance().log("barlive", "startTime");
        }
    }

    private void stopTimer() {
        LogManagerLite.getInstance().log("barlive", "stopTime");
        // Dropping pending ticks stops any progress update from arriving after the timer ends.
        handler.removeMessages(0);
        handler.removeMessages(1);

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 停止录制
     */
    public void stopRecord() {
        // With no recorder this returns "idle" and posts nothing. A failing stop() returns null,
        // and onComplete turns that into a deleted file plus message 2. Otherwise message 2 is
        // posted from here.
        JobWorker.submit_IO(new JobWorker.Task<Object>() {
            @Override
            public Object doInBackground() {
                LogManagerLite.getInstance().log("barlive", "stopRecord");
                stopTimer();
                if (recorder == null) {
                    return "idle";
                }
                try {
                    recorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    releaseRecorder();
                    return null;
                }
                stopTime = SystemClock.uptimeMillis();
                duration = stopTime - startTime;
                // Recordings under five seconds are discarded: startTime 1000 and stopTime 4200
                // give 3200 ms, so the file is deleted and message 2 reports a null file.
                if (duration < 5000) {
                    deleteRecordFile();
                }
                releaseRecorder();
                handler.sendEmptyMessage(2);
                return "success";
            }

            @Override
            public void onComplete(Object o) {
                LogManagerLite.getInstance().log("barlive", "stopRecord onComplete = " + o);
                if (o == null) {// 后台停止录制失败
                    deleteRecordFile();
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Also zeroes duration, so a deleted recording never keeps a stale length.
     */
    private void deleteRecordFile() {
        if (recordFile != null) {
            recordFile.delete();
            recordFile = null;
        }

        duration = 0;
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    public void startPlayback() {
        // Playback needs a non-empty path and no playback already under way.
        if (!TextUtils.isEmpty(recordPath) && !recording) {
            recordFile = new File(recordPath);
            recording = true;
            startPlayingFile(recordFile);
        }
    }

    /**
     * The player is created once with the shared listener; a null or missing file skips
     * setDataSource and prepare, and only looping is set.
     */
    private void playFile(File file) {
        if (player == null) {
            player = new BralefenAudioPlayer(false);
            player.setOnPlayStateListener(playStateListener);
        }
        if (file != null && file.exists()) {
            player.setDataSource(file.getAbsolutePath());
            player.prepare();
            player.updateProgress();
        }
        player.setLooping(false);
    }

    private void startPlayingFile(File file) {
        // A non-idle state switches the timer to message 1, which calls player.updateProgress.
        state = STATE_RECORDING;
        playFile(file);
        player.play();
        startTimer();
    }

    public void stopPlayback() {
        // State stays non-idle here; startRecord sets it back to idle before the next recording.
        state = STATE_RECORDING;
        recording = false;
        if (player != null) {
            player.pause();
            player.reset();
        }
        stopTimer();
    }

    /**
     * Unlike stopPlayback, this drops the player reference, so the next playFile builds a new one.
     */
    private void releasePlayer() {
        if (player != null) {
            player.pause();
            player.reset();
            player = null;
        }
    }

    public void setRecorderListener(RecorderListener listener) {
        this.listener = listener;
    }

    private WeakHandler handler;

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                // Past 60500 ms the listener sees a capped 60000 and recording stops: 60700 ms
                // reports 60000 and calls stopRecord, while 30250 ms is reported as it is. The
                // extra 500 ms equals one timer period.
                long pastTime = SystemClock.uptimeMillis() - startTime;
                if (pastTime > 60500) {
                    if (listener != null) {
                        listener.onProgress(60000);
                    }
                    stopRecord();
                } else {
                    if (listener != null) {
                        listener.onProgress(pastTime);
                    }
                }
                break;
            case 1:
                if (player != null) {
                    player.updateProgress();
                }
                break;
            case 2:
                // Prepares the finished file for playback and hands it on; recordFile is null when
                // the recording was too short or stop failed.
                playFile(recordFile);
                if (listener != null) {
                    listener.onRecordFinished(recordFile);
                }
                break;
            case 3:
                onRecordFail();
                break;
            default:
                break;
        }
    }

    /**
     * Releases the player, the recorder and the timer, then clears every queued handler message,
     * so no queued callback reaches the listener afterwards.
     */
    public void releaseAll() {
        releasePlayer();
        releaseRecorder();
        stopTimer();
        handler.removeCallbacksAndMessages(null);
    }

    public File getRecordFile() {
        return recordFile;
    }

    /**
     * Also builds recordFile at once, so getRecordFile returns it before any recording.
     */
    public void setRecordPath(String path) {
        this.recordPath = path;
        recordFile = new File(path);

    }

    public interface RecorderListener {
        void onRecordFailed();

        void onProgress(long time);

        void onPlayProgress(long currentTime, long totalTime);

        void onRecordFinished(File file);

        void onPlayComplete();
    }
}
