/*
 * Full-screen activity shown before opening the toffee plugin: it offers to download or update the
 * plugin and shows download progress. When the preload manager reports completion, it opens the
 * screen chosen by the start type. Static starters put the arguments and a start type of 1, 2, 3
 * or 4 into the intent, and onCreate builds the views before reading those extras into fields.
 * Download or renew starts ToffeePreloadManager with preloadListener, whose callbacks update the
 * progress views, switch to the failure state or call launchByStartType. Cancel, close and back
 * cancel the download and finish.
 */
package com.bralefen.toffee;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.effvideo.LocalVideoManager;
import com.bralefen.effvideo.manager.ToffeePluginUtil;
import com.bralefen.effvideo.manager.ToffeePreloadManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.localvideosdk.R;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.qihoo360.replugin.RePlugin;

import java.util.ArrayList;

public class ToffeePluginUpdataDialog extends BaseFragmentActivity implements View.OnClickListener{
    /**
     * Intent extra keys shared by the static starters and readIntent. START_TYPE selects the
     * branch taken in launchByStartType.
     */
    public static final String START_TYPE = "start_type";
    public static final String DEFAULT_OPEN_TYPE = "defult_open_type";
    public static final String IS_FRONT_CAMAERA = "front_camera";//是否前置摄像头
    public static final String SOURCE_FROM = "source_from";
    public static final String MUSIC_ID = "music_id";
    public static final String FACEU_ID = "faceu_id";

    //startType=1 所需参数
    public static final String VIDEO_LABELS = "labels";
    public static final String VIDEO_LAUNCH_MODE = "launch_mode";
    public static final String VIDEO_MODE = "mode";
    public static final String SET_FOCUS = "go_focus";

    //如果是预览类型（startType=3）所需参数
    public static final String PATH_LIST = "pathlist";

    //上传入口是否隐藏
    public static final String HIDE_UPLOAD="hide_upload";

    /**
     * Stays 1 when the intent is null or has no START_TYPE, so such a start takes the plain launch
     * path.
     */
    private int startType = 1;
    private boolean frontCamera;
    private String sourceFrom;
    private ArrayList<String> labels;
    private String musicId;
    private String faceuId;
    private int launchMode;
    private int mode;
    private ArrayList<String> pathList;
    private ToffeePreloadManager preloadManager = null;
    /**
     * onStop sets this and onStart clears it. When it is set, a completed download only finishes
     * the activity instead of opening another screen.
     */
    private boolean isStopped = false;
    private RelativeLayout progressLayout;
    private ImageView closeButton;
    private TextView cancelButton;
    private TextView downloadButton;
    private TextView statusText;
    private TextView progressText;
    private TextView failureText;
    private TextView renewButton;
    private TextView titleText;
    private ProgressBar progressBar;
    /**
     * Set only by initViews for an outdated plugin; it stops readIntent from replacing the update
     * title with the download title.
     */
    private boolean preloadReady = false;
    private boolean hideUpload = false;
    private boolean goFocus = true;

    /**
     * Collects the arguments for launch. The five constructor values are required; music id, faceu
     * id and default open type stay null or 0 unless their chained setters are called.
     */
    public static class Builder {
        private boolean frontCamera;
        private String sourceFrom;
        private ArrayList<String> labels;
        private int launchMode;
        private int mode;

        //可配置项
        private String musicId;
        private String faceuId;
        private int defaultOpenType;

        public Builder(boolean isFrontCamera, String sourceFrom, ArrayList<String> labels, int launchMode, int mode) {
            this.frontCamera = isFrontCamera;
            this.sourceFrom = sourceFrom;
            this.labels = labels;
            this.launchMode = launchMode;
            this.mode = mode;
        }

        public Builder setFaceuId(String faceuId) {
            this.faceuId = faceuId;
            return this;
        }

        public Builder setMusicId(String musicId) {
            this.musicId = musicId;
            return this;
        }

        public Builder setDefaultOpenType(int defaultOpenType) {
            this.defaultOpenType = defaultOpenType;
            return this;
        }
    }

    /**
     * Does nothing when args is null. Otherwise it copies every builder field plus the two flags
     * into the intent and marks it start type 1.
     */
    public static void launch(Activity activity, ToffeePluginUpdataDialog.Builder args, boolean hideUpload,boolean setFocus) {
        if (args == null) {
            return;
        }

        Intent intent = new Intent(activity, ToffeePluginUpdataDialog.class);
        intent.putExtra(IS_FRONT_CAMAERA, args.frontCamera);
        intent.putExtra(SOURCE_FROM, args.sourceFrom);
        intent.putExtra(VIDEO_LABELS, args.labels);
        intent.putExtra(MUSIC_ID, args.musicId);
        intent.putExtra(FACEU_ID, args.faceuId);
        intent.putExtra(DEFAULT_OPEN_TYPE, args.defaultOpenType);
        intent.putExtra(VIDEO_LAUNCH_MODE, args.launchMode);
        intent.putExtra(VIDEO_MODE, args.mode);

        intent.putExtra(HIDE_UPLOAD,hideUpload);
        intent.putExtra(SET_FOCUS,setFocus);

        intent.putExtra(START_TYPE, 1);
        activity.startActivity(intent);
    }

    /**
     * Start type 3 passes only the source and the path list, which launchByStartType later
     * forwards to the plugin preview activity.
     */
    public static void startPreview(Activity activity, String sourceFrom, ArrayList<String> pathList) {
        Intent intent = new Intent(activity, ToffeePluginUpdataDialog.class);
        intent.putExtra(START_TYPE, 3);
        intent.putExtra(SOURCE_FROM, sourceFrom);
        intent.putStringArrayListExtra(PATH_LIST, pathList);
        activity.startActivity(intent);
    }

    /**
     * Start type 4 carries no other extras; its launch path only sends the clip_broadcast local
     * broadcast.
     */
    public static void startClip(Activity activity, String sourceFrom, long second, int mode) {
        Intent intent = new Intent(activity, ToffeePluginUpdataDialog.class);
        intent.putExtra(START_TYPE, 4);
        activity.startActivity(intent);
    }

    /**
     * Start type 2 carries only the mode, which launchByStartType passes to
     * ToffeePluginUtil.launchWithMode.
     */
    public static void startMode(Activity activity, int mode){
        Intent intent = new Intent(activity, ToffeePluginUpdataDialog.class);
        intent.putExtra(START_TYPE, 2);
        intent.putExtra(VIDEO_MODE, mode);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setImmersiveStatusBar(false);

        // The title feature must be requested before any content is added, so this call and the
        // full-screen flags come before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.toffee_plugin_update_dialog);
        // initViews runs first because readIntent reads titleText and preloadReady, both set up
        // there.
        initViews();
        readIntent();
    }

    @Override
    protected void onDestroy() {
        // The manager exists only once a preload has started, hence the null check before its
        // listener is replaced with null.
        if(preloadManager != null) {
            preloadManager.setListener(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStopped = true;
    }

    public void initViews() {
        titleText = (TextView) findViewById(R.id.toffee_title);

        // For an outdated plugin, the intro views are swapped for the outdated tip and note, and
        // setting preloadReady keeps the update title.
        if (ToffeePreloadManager.isOutdated()) {
            findViewById(R.id.toffee_outdated_tip).setVisibility(View.VISIBLE);
            findViewById(R.id.toffee_outdated_note).setVisibility(View.VISIBLE);
            findViewById(R.id.toffee_intro_tip).setVisibility(View.GONE);
            findViewById(R.id.toffee_intro_size).setVisibility(View.GONE);
            findViewById(R.id.toffee_intro_note).setVisibility(View.GONE);
            findViewById(R.id.toffee_intro_image).setVisibility(View.GONE);
            titleText.setText(R.string.toffee_plugin_update_title);
            preloadReady = true;
        }

        progressLayout = (RelativeLayout) findViewById(R.id.toffee_progress_layout);
        statusText = (TextView) findViewById(R.id.toffee_status);
        failureText = (TextView) findViewById(R.id.toffee_failure);
        progressText = (TextView) findViewById(R.id.toffee_progress_text);
        renewButton = (TextView) findViewById(R.id.toffee_renew);
        cancelButton = (TextView) findViewById(R.id.toffee_cancel);
        downloadButton = (TextView) findViewById(R.id.toffee_download);
        closeButton = (ImageView) findViewById(R.id.toffee_close);
        progressBar = (ProgressBar)findViewById(R.id.toffee_progress_bar);

        // All four buttons share this activity's onClick, which dispatches on view id.
        renewButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 and 0 turns off the transition animation whenever the activity finishes.
        overridePendingTransition(0, 0);
    }

    private void readIntent() {
        // Any exception while reading extras is printed and swallowed, and the remaining fields
        // keep their defaults.
        try {
            Intent intent = getIntent();
            if (intent == null) {
                return;
            }
            startType = intent.getIntExtra(START_TYPE, 1);
            // Types 2, 3 and 4 show the download title, unless initViews already chose the update
            // title.
            if((startType == 3 || startType == 4 || startType == 2) && titleText != null && !preloadReady) {
                titleText.setText(R.string.toffee_plugin_download_title);
            }
            // Missing extras fall back to front camera true, hide upload false and focus true.
            frontCamera = intent.getBooleanExtra(IS_FRONT_CAMAERA, true);
            sourceFrom = intent.getStringExtra(SOURCE_FROM);
            labels = intent.getStringArrayListExtra(VIDEO_LABELS);
            musicId = intent.getStringExtra(MUSIC_ID);
            faceuId = intent.getStringExtra(FACEU_ID);
            intent.getIntExtra(DEFAULT_OPEN_TYPE, 0);
            launchMode = intent.getIntExtra(VIDEO_LAUNCH_MODE, 0);
            mode = intent.getIntExtra(VIDEO_MODE, 0);
            pathList = intent.getStringArrayListExtra(PATH_LIST);

            hideUpload = intent.getBooleanExtra(HIDE_UPLOAD,false);

            goFocus = intent.getBooleanExtra(SET_FOCUS,true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showErrorToast() {
        ToastUtils.showToast(this, R.string.toffee_plugin_failed);
    }

    /**
     * Runs after a completed preload. For type 1 with files present, a successful
     * ToffeePluginUtil.launch finishes and returns; a failed launch falls back to
     * LocalVideoManager.startLocalVideo and then finishes below. Type 2 shows the failure toast
     * instead of a fallback. If files are absent for type 1 or 2, nothing opens and the activity
     * just finishes. Types 3 and 4 open the plugin preview or send the clip broadcast, then
     * finish.
     */
    private void launchByStartType() {
        if (startType == 1) {
            if(ToffeePreloadManager.areFilesPresent()) {
                boolean launchSuccess = ToffeePluginUtil.launch(this, sourceFrom, labels, musicId, faceuId, mode, launchMode,hideUpload,goFocus);
                if (!launchSuccess) {
                    LocalVideoManager.startLocalVideo(this, frontCamera, sourceFrom, labels, mode,goFocus);
                } else {
                    finish();
                    return;
                }
            }
        } else if (startType == 2) {
            if (ToffeePreloadManager.areFilesPresent()) {
                boolean launchSuccess = ToffeePluginUtil.launchWithMode(this, mode);
                if (!launchSuccess) {
                    ToastUtils.showToast(this, R.string.toffee_plugin_failed);
                } else {
                    // 启动成功，则finish下载框
                    finish();
                    return;
                }
            }
        } else if (startType == 3) { // 预览
            // RePlugin.createIntent targets an activity inside the toffee plugin, and the user id
            // is added beside the source and paths.
            Intent intent = RePlugin.createIntent("toffee", "com.bralefen.effvideo.LocalVideoPreviewActivity");
            intent.putExtra(SOURCE_FROM, sourceFrom);
            intent.putStringArrayListExtra(PATH_LIST, pathList);
            intent.putExtra("UserId", UserUtilsLite.getUserId());
            RePlugin.startActivity(this, intent);
        } else if (startType == 4) {// 剪辑module自身处理
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("clip_broadcast"));
        }
        finish();
    }



    /**
     * Receives callbacks from ToffeePreloadManager.preload. startPreload also calls onStart
     * directly when there is no network.
     */
    private IToffeePluginPreloadListener preloadListener = new IToffeePluginPreloadListener() {
        @Override
        public void onStart() {
            // The interface documents onStart as the failure or no-network callback. It hides
            // status and progress, shows the failure text and renew button, and picks the toast by
            // network type: 0 gets the no-network text and any other type the generic failure.
            JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                @Override
                public void onComplete(Object aVoid) {
                    if (statusText != null) {
                        statusText.setVisibility(View.GONE);
                    }
                    if (progressText != null) {
                        progressText.setVisibility(View.GONE);
                    }
                    if (failureText != null) {
                        failureText.setVisibility(View.VISIBLE);
                    }
                    if (cancelButton != null) {
                        cancelButton.setVisibility(View.GONE);
                    }
                    if (renewButton != null) {
                        renewButton.setVisibility(View.VISIBLE);
                    }
                    int status = HttpUtilsLite.getNetworkType(AppEnvLite.getContext());
                    if (status != 0) {
                        showErrorToast();
                    } else {
                        ToastUtils.showToastText(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.toffee_plugin_no_network));
                    }

                }
            });
        }

        @Override
        public void onProgress(final int progress) {
            // A progress of 42 moves the bar to 42 and shows "42%". Like onStart, these view
            // updates go through JobWorker.submitOnUiThread.
            JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                @Override
                public void onComplete(Object aVoid) {
                    if(progressBar != null){
                        progressBar.setProgress(progress);
                    }
                    if (progressText != null) {
                        progressText.setText(progress + "%");
                    }
                }
            });
        }

        @Override
        public void onComplete() {
            // Unlike the other callbacks, this one is not routed through JobWorker. If the app is
            // in the background, or this activity is finishing or stopped, it only finishes;
            // otherwise launchByStartType opens the target screen.
            if (AppEnvLite.isInBackground()) {
                finish();
            } else if (ToffeePluginUpdataDialog.this == null || ToffeePluginUpdataDialog.this.isFinishing() || ToffeePluginUpdataDialog.this.isStopped) {
                finish();
            } else {
                launchByStartType();
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Renew and download both call startPreload, which reuses one manager instance across
        // retries.
        if (id == R.id.toffee_renew) {
            EventAgentWrapper.onEvent(this, "video_renew_click");
            startPreload();
        } else if (id == R.id.toffee_cancel) {
            EventAgentWrapper.onEvent(this, "video_cancel_click", "from", "cancel");
            cancelPreload();
            finish();
        } else if (id == R.id.toffee_download) {
            EventAgentWrapper.onEvent(this, "video_dl_click");
            startPreload();
        } else if (id == R.id.toffee_close) {
            // Closing is logged only while the progress text is shown. startPreload turns that
            // text on and onStart's failure state turns it off.
            if(progressText != null && progressText.getVisibility() == View.VISIBLE) {
                EventAgentWrapper.onEvent(this, "video_cancel_click", "from", "close");
            }
            cancelPreload();
            finish();
        }
    }

    /**
     * Resets the views to a fresh 0% progress state before checking the network.
     */
    private void startPreload() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
        }
        if (downloadButton != null) {
            downloadButton.setVisibility(View.GONE);
        }
        renewButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        progressText.setText("0%");
        progressBar.setProgress(0);
        failureText.setVisibility(View.GONE);

        // A network type of 0 is treated as no network. Types 5, 2 and 3 also show the
        // toffee_plugin_mobile_network toast but still start the download.
        int status = HttpUtilsLite.getNetworkType(AppEnvLite.getContext());
        if (status != 0) {
            if (status == 5 || status == 2 || status == 3) {
                ToastUtils.showToastText(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.toffee_plugin_mobile_network));
            }
            // The manager is created on the first attempt and kept, so cancelPreload and onDestroy
            // act on the same instance.
            if(preloadManager == null) {
                preloadManager = new ToffeePreloadManager();
            }
            preloadManager.preload(preloadListener);
        } else {
            ToastUtils.showToastText(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.toffee_plugin_no_network));
            // With no network, no download starts. The listener's onStart switches the views to
            // the failure state with the renew button and shows its own no-network toast.
            if(preloadListener != null) {
                preloadListener.onStart();
            }
        }
    }

    /**
     * Does nothing when no preload was ever started.
     */
    private void cancelPreload() {
        if (preloadManager != null) {
            preloadManager.cancelDownload();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is logged and handled the same way as the cancel button.
        EventAgentWrapper.onEvent(this, "video_cancel_click", "from", "cancel");
        cancelPreload();
        finish();
    }
}
