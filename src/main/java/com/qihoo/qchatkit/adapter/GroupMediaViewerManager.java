/*
 * Drives a full-screen viewer for a chat video message: it loads the cover image, builds a video
 * player for the message's local or remote video, and keeps the play button, time labels, seek bar
 * and auto-hiding controls in step with the player. Callers must hand in the message with setData
 * and the view with setView before calling init, because setting up the view and the player reads
 * both. Player callbacks are re-posted to a handler on the looper of the thread that built the
 * manager, so every widget update runs there. A long press offers saving the video to the gallery,
 * either by copying the local file or by downloading it in the background. The player is built
 * lazily: startPlay on an unprepared player releases it and runs initPlay again, and the prepared
 * callback then calls startPlay a second time to actually start.
 */
package com.qihoo.qchatkit.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.engine.glide.GlideImageLoader;
import com.bralefen.config.VideoRenderSurfaceViewPlugin;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.FileRequestListener;
import com.bralefen.ppio.PreDownloadFileRequest;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.VideoMessageBody;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.dialog.ExitGroupChatDialog;
import com.qihoo.qchatkit.view.GroupVideoView;
import com.qihoo.videocloud.IQHVCPlayer;
import com.qihoo.videocloud.IQHVCPlayerAdvanced;
import com.qihoo.videocloud.QHVCPlayer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GroupMediaViewerManager {

    private static final String TAG = "GroupMedia";


    /**
     * Chat message whose body is cast to VideoMessageBody wherever it is read; it is null until
     * setData is called.
     */
    private Message message;
    private Context context;
    /**
     * Set true by startPlay even before the player is prepared, and set false by pausePlay and
     * resetPlay; it decides whether the controls may auto-hide and what the play button does.
     */
    private boolean isPlaying;
    /**
     * Becomes true only in the prepared callback, and is cleared when playback is reset or
     * destroyed, so the next startPlay builds a new player.
     */
    private boolean isPrepared;
    private boolean isShowControl;
    /**
     * Set once in onDestroy so that a delayed cover-hide posted by an info callback does nothing
     * after teardown.
     */
    private boolean isDestroy;

    private GroupVideoView groupVideoView ;
    /**
     * Current player instance; stopPlay releases it and sets it to null, so every public accessor
     * checks for null first.
     */
    private IQHVCPlayerAdvanced qhvcPlayer;
    private Handler handler = new Handler(Looper.myLooper());
    /**
     * Hides the controls only while playing, so a paused video keeps its controls on screen after
     * the delay or a tap.
     */
    private Runnable hideControlRunnable = new Runnable() {
        @Override
        public void run() {
            if (isPlaying) {
                groupVideoView.controlLayout.setVisibility(View.GONE);
                isShowControl = false;
            }
        }
    };

    /**
     * Used only for remote cover loads: on success it hides the loading spinner, and returning
     * false in both callbacks lets Glide go on to set the image or placeholder as usual.
     */
    private RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            new StringBuilder().append("onResourceReady,model:").append(model);
            groupVideoView.loadingView.setVisibility(View.GONE);
            return false;
        }

    @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            return false;
        }
    };
    // delay before the playback controls are hidden again, in milliseconds
    private long delayedTime = 2000L;

    public GroupMediaViewerManager(Context context) {
        this.context = context;
    }

    /**
     * Downloads the video to the gallery path derived from the URL; on success it asks the media
     * scanner to index the file and shows a toast, and on failure it shows a failure toast.
     */
    private void downloadVideo(final String url) {
        final String filePath = getTargetPath(url);
        new StringBuilder().append("--------GroupMediaViewer: url").append(url);
        FileRequestListener fileRequestListener = new FileRequestListener<File>() {

            @Override
            public void onFailure(HttpError error) {
                ToastUtils.showToast(context, StringUtilsLite.getString(com.bralefen.baseui.R.string.video_save_failed));
            }

            @Override
            public void onAsyncResponse(File f) {

            }

            @Override
            public void onResponse(File file) {
                if (file != null && file.exists()) {
                    FileUtilsLite.scanMediaFile(filePath);
                    ToastUtils.showToast(context, StringUtilsLite.getString(com.bralefen.baseui.R.string.video_save_success));
                }
            }

        };

        // With an empty URL no request is started and the user gets no toast at all.
        if (!TextUtils.isEmpty(url)) {
            new PreDownloadFileRequest().setUrl(url).setFilePath(filePath).setListener(fileRequestListener).start();
        }
    }

    /**
     * Formats milliseconds as mm:ss, or hh:mm:ss once an hour is reached; for example 3725000
     * gives 3725 s, hour 1, minute 62 % 60 = 2, sec 5, so "01:02:05", while 65000 gives "01:05".
     */
    public static String getHMSTime(long time) {

        int second = (int) (time / 1000);

        int hour = second / 3600;
        int minute = second / 60 % 60;
        int sec = second % 60;

        if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, minute, sec);
        } else {
            return String.format("%02d:%02d", minute, sec);
        }
    }

    /**
     * Names the saved file after the MD5 of the URL, so saving the same video twice resolves to
     * the same path in the save directory.
     */
    private String getTargetPath(String url) {
        return FileUtilsLite.getSaveDir() + File.separator + "video_" + MD5Util.md5(url) + ".mp4";
    }

    private void hideVideoCover() {
        groupVideoView.videoCoverView.setVisibility(View.GONE);
        groupVideoView.bigPlayBtn.setVisibility(View.GONE);
    }

    /**
     * Wires the close, tap, play and seek handlers and loads the cover; it reads message and
     * groupVideoView, so both must already be set.
     */
    private void initVideoView() {

        groupVideoView.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)context).finish();
            }
        });

        groupVideoView.loadingView.setVisibility(View.GONE);
        showVideoCover();
        final VideoMessageBody videoMessageBody = (VideoMessageBody) message.getBody();

        new StringBuilder().append("localCover:").append(videoMessageBody.localCover).append(",cover:").append(videoMessageBody.cover);
        // A local cover is used only if the file exists and is non-empty; otherwise the remote
        // cover is loaded with a default placeholder and the listener that hides the spinner.
        if (!TextUtils.isEmpty(videoMessageBody.localCover)) {
            File coverFile = new File(videoMessageBody.localCover);
            if (coverFile.exists() && coverFile.length() > 0) {
                GlideImageLoader.Companion.getInstance().loadImage(Uri.parse("file://" + videoMessageBody.localCover).toString(), groupVideoView.videoCoverView);
                groupVideoView.loadingView.setVisibility(View.GONE);
            } else {
                GlideImageLoader.Companion.getInstance().loadImageWithListener(videoMessageBody.cover, groupVideoView.videoCoverView, GlideImageLoader.ImageFitType.CenterCrop, R.drawable.default_image, requestListener);
            }
        } else {
            GlideImageLoader.Companion.getInstance().loadImageWithListener(videoMessageBody.cover, groupVideoView.videoCoverView, GlideImageLoader.ImageFitType.CenterCrop, R.drawable.default_image, requestListener);
        }


        groupVideoView.textureView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                showSaveDialog(message);
                return false;
            }
        });
        groupVideoView.textureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the controls are shown posts the hide runnable, which hides them
                // only when playing; otherwise the tap shows them and restarts the hide timer.
                if (isShowControl) {
                    handler.post(hideControlRunnable);
                } else {
                    showControl();
                }
            }
        });

        groupVideoView.bigPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlay();
                hideVideoCover();
                showControl();
            }
        });
        groupVideoView.playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying) {
                    pausePlay();
                } else {
                    startPlay();
                }
                showControl();
            }
        });
        groupVideoView.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Converts the 0 to 100 bar position into milliseconds; with a duration of
                    // 120000 and progress 50 this gives 60000, and with no player the duration is
                    // 0, so every seek goes to 0.
                    int position = progress * getDuration() / 100;
                    seekTo(position);
                    showControl();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * Returns the view to its idle state after playback ends: cover and big play button shown,
     * time zeroed, and player released, so the next play goes through initPlay again.
     */
    private void resetPlay() {
        isPlaying = false;
        isPrepared = false;
        groupVideoView.seekBar.setProgress(0);
        groupVideoView.timeView.setText("00:00");
        groupVideoView.playBtn.setImageResource(R.drawable.video_icon_small_play);
        showVideoCover();
        stopPlay();
    }

    /**
     * Runs on the shared AsyncTask thread pool so the file copy does not block the calling thread;
     * a missing or absent local file falls back to downloading the remote URL.
     */
    private void saveToMobile(final Message message) {
        if (message == null) {
            return;
        }
        final VideoMessageBody imgBody = (VideoMessageBody) message.getBody();

        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The target name always comes from the remote URL, so a copied local file and a
                // downloaded one land on the same path.
                String targetPath = getTargetPath(imgBody.remoteUrl);

                if (!TextUtils.isEmpty(imgBody.localVideoUrl)) {

                    File localFile = new File(imgBody.localVideoUrl);
                    if (localFile.exists()) {
                        FileUtilsLite.copyFile(localFile, new File(targetPath));
                        FileUtilsLite.scanMediaFile(targetPath);
                        ToastUtils.showToast(context, StringUtilsLite.getString(com.bralefen.baseui.R.string.video_save_success));
                    } else {
                        downloadVideo(imgBody.remoteUrl);
                    }

                } else {
                    downloadVideo(imgBody.remoteUrl);
                }


            }
        });

    }

    /**
     * Removing the pending hide before posting again restarts the 2-second timer on every call
     * instead of stacking several hides.
     */
    private void showControl() {
        isShowControl = true;
        groupVideoView.controlLayout.setVisibility(View.VISIBLE);
        handler.removeCallbacks(hideControlRunnable);
        handler.postDelayed(hideControlRunnable, delayedTime);
    }

    /**
     * Shows a bottom-anchored confirm dialog; confirming dismisses it first and then starts the
     * save.
     */
    private void showSaveDialog(final Message message) {
        if (message == null) {
            return;
        }
        final ExitGroupChatDialog dialog = new ExitGroupChatDialog(context);
        dialog.setConfirmText("保存到相册");
        dialog.setExitDialogDismissListener(new ExitGroupChatDialog.ExitDialogDismissListener() {
            @Override
            public void onCLickOk() {
                dialog.dismiss();
                saveToMobile(message);

            }

            @Override
            public void onClickCancel() {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    private void showVideoCover() {
        groupVideoView.videoCoverView.setVisibility(View.VISIBLE);
        groupVideoView.bigPlayBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Returns 0 when no player exists, for example before initPlay or after stopPlay.
     */
    public int getCurrentPosition() {
        int currentPositon = 0;
        if (qhvcPlayer != null) {
            currentPositon = qhvcPlayer.getCurrentPosition();
        }
        return currentPositon;
    }

    public int getDuration() {
        if (qhvcPlayer != null) {
            return qhvcPlayer.getDuration();
        }
        return 0;
    }

    /**
     * Wiring the views must come before creating the player, because initPlay attaches the texture
     * view that initVideoView has already set up.
     */
    public void init() {
        initVideoView();
        initPlay();
    }

    /**
     * Creates a new player, picks the local file when it exists or else the remote URL, attaches
     * all callbacks and starts asynchronous preparation; a missing network only shows a toast and
     * does not stop setup.
     */
    public void initPlay() {
        if (!HttpUtilsLite.isNetworkAvailable(AppEnvLite.getContext())) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.red_bag_network_exception));
        }
        QHVCPlayer player = new QHVCPlayer(context);
        qhvcPlayer = player;
        groupVideoView.textureView.setPlayer(player);
        // The texture view gets the player and is told to play before the player is given it as
        // its display.
        groupVideoView.textureView.onPlay();
        qhvcPlayer.setDisplay(groupVideoView.textureView);
        qhvcPlayer.setOnBufferingUpdateListener(new IQHVCPlayer.OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(int status, int percent) {
            }
        });
        // Any exception while choosing and setting the data source returns early, before the
        // callbacks are attached and before prepareAsync is called.
        try {
            final Map<String, String> options = new HashMap<String, String>();
            if (HttpConstant.isTestEnv) {
                options.put("com.qihoo.videocloud.QHVCPlayer.scheduleUrl", VideoRenderSurfaceViewPlugin.testScheduleUrl);
            } else {
                if (!TextUtils.isEmpty(VideoRenderSurfaceViewPlugin.scheduleUrl)) {
                    options.put("com.qihoo.videocloud.QHVCPlayer.scheduleUrl", VideoRenderSurfaceViewPlugin.scheduleUrl);
                }
            }
            options.put("com.qihoo.videocloud.QHVCPlayer.schedule_encode_type", "h264");

            VideoMessageBody videoMessageBody = (VideoMessageBody) message.getBody();

            String playUrl = videoMessageBody.remoteUrl;
            if (!TextUtils.isEmpty(videoMessageBody.localVideoUrl) && new File(videoMessageBody.localVideoUrl).exists()) {
                playUrl = videoMessageBody.localVideoUrl;
            }

            new StringBuilder().append("GroupMediaViewer:startPlay playurl:").append(playUrl);
            qhvcPlayer.setDataSource(1, playUrl, null);
        } catch (Exception e) {
            return;
        }

        // Preparation finishes off the handler's thread, so the surface resume, the flag change
        // and startPlay are posted; startPlay now sees isPrepared and really starts.
        qhvcPlayer.setOnPreparedListener(new IQHVCPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (groupVideoView != null && groupVideoView.textureView!= null) {
                            groupVideoView.textureView.resumeSurface();
                        }
                        isPrepared = true;
                        startPlay();
                        hideVideoCover();
                        showControl();
                    }
                });
            }
        });
        // Each size change resets the display mode and translation and makes the texture view
        // visible, posted so that it runs on the handler's looper.
        qhvcPlayer.setOnVideoSizeChangedListener(new IQHVCPlayer.OnVideoSizeChangedListener() {

            @Override
            public void onVideoSizeChanged(final int handle, final int width, final int height) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (groupVideoView != null && groupVideoView.textureView != null) {
                        groupVideoView.textureView.setDisplayMode(0);
                        groupVideoView.textureView.setTranslate(0, 0);
                        groupVideoView.textureView.setVisibility(View.VISIBLE);
                    }
                }
            });

            }
        });
        // Different info codes pause the surface, hide the cover 100 ms later unless destroyed, or
        // trigger a render call while not paused; codes not matched here are ignored.
        qhvcPlayer.setOnInfoListener(new IQHVCPlayer.OnInfoListener() {
            @Override
            public void onInfo(int handle, int whatInfo, final int extra) {
                if (whatInfo == 2014) {
                    if (groupVideoView != null && groupVideoView.textureView != null) {
                        groupVideoView.textureView.pauseSurface();
                    }
                } else if (whatInfo == 2001 || whatInfo == 2013) {
                } else if (whatInfo == 2012) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroy) {
                                return;
                            }
                            hideVideoCover();
                        }
                    }, 100);
                } else if (whatInfo == 2010) {
                    if (groupVideoView != null && groupVideoView.textureView != null && qhvcPlayer != null && !qhvcPlayer.isPaused()) {
                        groupVideoView.textureView.render_proc(1, 0);
                    }
                }
            }
        });
        qhvcPlayer.setOnErrorListener(new IQHVCPlayer.OnErrorListener() {
            @Override
            public boolean onError(int status, int what, final int extra) {
                return false;
            }
        });
        // Every finished seek calls startPlay, so seeking while paused also resumes playback.
        qhvcPlayer.setOnSeekCompleteListener(new IQHVCPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(int status) {
                startPlay();
            }
        });
        // Completion is posted to the handler so that resetPlay, which touches views and releases
        // the player, runs on the handler's thread.
        qhvcPlayer.setOnCompletionListener(new IQHVCPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(int handle) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        resetPlay();
                    }
                });

            }
        });

        // Updates the time labels and the seek bar each tick; for example 30000 ms into a 120000
        // ms video gives "00:30" / "02:00" and progress 25, and a zero duration gives 0 so there
        // is no division by zero.
        qhvcPlayer.setOnProgressChangeListener(new IQHVCPlayer.onProgressChangeListener() {

            @Override
            public void onProgressChange(int handle, final int duration, final int currentPosition) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        groupVideoView.timeView.setText(getHMSTime(currentPosition));
                        groupVideoView.durationView.setText(getHMSTime(duration));

                        int percent = duration > 0 ? currentPosition * 100 / duration : 0;
                        groupVideoView.seekBar.setProgress(percent);
                    }
                });
            }
        });
        // A player in the wrong state makes prepareAsync throw, which is caught here and shown as
        // a toast instead of crashing the viewer.
        try {
            qhvcPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            ToastUtils.showToast(context, "prepareAsync 异常");
        }
    }

    /**
     * Sets isDestroy first so pending delayed work sees it; resetPlay's own stopPlay does nothing,
     * because the player is already null by then.
     */
    public void onDestroy() {
        isDestroy = true;
        stopPlay();
        resetPlay();
        groupVideoView.loadingView.setVisibility(View.VISIBLE);
        isPrepared = false;
    }

    public void onPause() {
        pausePlay();
    }

    /**
     * Resuming goes through startPlay, so if the player was released it is rebuilt and starts only
     * once it is prepared again.
     */
    public void onResume() {
        startPlay();
        hideVideoCover();
        showControl();
    }

    /**
     * The flag and icon change even when there is no player, and pause is called only if the
     * player reports that it is playing.
     */
    public void pausePlay() {
        isPlaying = false;
        groupVideoView.playBtn.setImageResource(R.drawable.video_icon_small_play);
        if (qhvcPlayer != null) {
            if (qhvcPlayer.isPlaying()) {
                qhvcPlayer.pause();

            }
        }
    }

    public void seekTo(int position) {
        if (qhvcPlayer != null) {
            qhvcPlayer.seekTo(position);
        }
    }

    public void setData(Message message) {
        this.message = message;
    }

    /**
     * Does nothing without a player, and the setting is not kept for a player created later.
     */
    public void setMute(boolean isMute) {
        if (qhvcPlayer != null) {
            qhvcPlayer.setMute(isMute);
        }
    }

    public void setView(GroupVideoView groupVideoView) {
        this.groupVideoView = groupVideoView;
    }

    /**
     * On an unprepared player this releases whatever exists and rebuilds it; the prepared callback
     * then returns here and takes the first branch.
     */
    public void startPlay() {
        isPlaying = true;
        if (isPrepared) {
            groupVideoView.playBtn.setImageResource(R.drawable.video_icon_small_pause);
            if (qhvcPlayer != null) {
                qhvcPlayer.start();
            }
            groupVideoView.loadingView.setVisibility(View.GONE);
        } else {
            stopPlay();
            initPlay();
        }
    }

    /**
     * Rendering is stopped before the player is stopped and released, and the field is nulled so
     * that repeated calls are harmless.
     */
    public void stopPlay() {
        if (qhvcPlayer != null) {
            if (groupVideoView != null && groupVideoView.textureView != null) {
                groupVideoView.textureView.stopRender();
            }
            qhvcPlayer.stop();
            qhvcPlayer.release();
            qhvcPlayer = null;
        }
    }

}
