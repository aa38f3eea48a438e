/*
 * Reads a video URL, a proxy address and a local-video flag from the launching intent and closes
 * at once if the URL is empty. Otherwise it shows its layout and, depending on ConnectivityHelper,
 * PluginReadyChecker, the local flag, the network type and NetworkPolicy, either starts playback,
 * runs a PluginChecker or runs a ProxyInstallTask. Playback with a proxy runs two PluginLoadTask
 * instances side by side, and onDestroy cancels any that were started.
 */
package com.qihoo.vplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.core.manager.util.NetworkMonitor;

public class PlayerProxyActivity extends Activity {

    public static final int TIMEOUT_SHORT = 10 * 1000;

    public static final int TIMEOUT_MEDIUM = 22 * 1000;

    public static final int TIMEOUT_LONG = 30 * 1000;

    private String videoUrl;
    private String proxyAddress;
    private String extraPath;
    private boolean isLocalVideo;

    Dialog loadingDialog;

    PluginLoadTask directTask;
    PluginLoadTask proxyTask;

    boolean proxyStarted = false;

    /**
     * Returns true only when the intent's data string is non-empty; when the extras are absent,
     * proxyAddress stays null and isLocalVideo is false.
     */
    private boolean readIntent() {
        boolean result = false;
        videoUrl = getIntent().getDataString();

        Intent intent = getIntent();
        if (intent != null) {
            proxyAddress = intent.getStringExtra("video_proxy");
            isLocalVideo = intent.getBooleanExtra("video_is_local", false);
        }

        if (!TextUtils.isEmpty(videoUrl)) {
            result = true;
        }

        return result;
    }

    /**
     * With no proxy, this hands the URL straight to ConnectivityHelper.startPlayer and closes;
     * with a proxy, the activity stays open showing the loading text while both tasks run.
     */
    final void startPlayback() {
        if (proxyAddress == null || TextUtils.isEmpty(proxyAddress) ) {
            ConnectivityHelper.startPlayer(this, videoUrl, proxyAddress);
            finish();
        } else {
            ((TextView) findViewById(R.id.player_plugin_loading_info)).setText(getResources().getString(R.string.player_plugin_loading));

            // One task loads without the proxy, the other through it
            directTask = new PluginLoadTask(this, this);
            // A null in the proxy slot of the argument array marks the direct attempt.
            directTask.executeTask(new String[]{videoUrl, null, extraPath});

            proxyTask = new PluginLoadTask(this, this);
            proxyTask.executeTask(new String[]{videoUrl, proxyAddress, extraPath});
        }
    }

    final void startPluginCheck() {
        PluginChecker checker = new PluginChecker(this);
        // The checker is given the application context rather than the activity.
        checker.executeTask(new Context[]{this.getApplicationContext()});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 需要读取videoUrl
        if (!readIntent()) {
            finish();
            return;
        } else {
            setContentView(R.layout.vplayer_proxy);
        }

        if (ConnectivityHelper.isReady()) {
            if (PluginReadyChecker.isReady(this)) {
                startPlayback();
            } else {
                startPluginCheck();
            }
        } else if (isLocalVideo) {
            // With no mobile connection, or with Wi-Fi, playback depends on NetworkPolicy; a
            // mobile-only connection always goes to the install task.
            if (!NetworkMonitor.isMobile(this) || NetworkMonitor.isWifi(this)) {
                final boolean autoLoad = NetworkPolicy.isAllowed();
                if (autoLoad) {
                    startPlayback();
                } else {
                    ProxyInstallTask installTask = new ProxyInstallTask(this);
                    installTask.executeTask(new Context[]{getApplicationContext()});
                }
            } else {
                ProxyInstallTask installTask = new ProxyInstallTask(this);
                installTask.executeTask(new Context[]{getApplicationContext()});
            }
        } else {
            ProxyInstallTask installTask = new ProxyInstallTask(this);
            installTask.executeTask(new Context[]{getApplicationContext()});
        }
    }

    @Override
    protected void onDestroy() {
        // Either task is null unless startPlayback took the proxy branch, so each is checked
        // before being cancelled with interruption.
        if (directTask != null) {
            directTask.cancel(true);
        }

        if (proxyTask != null) {
            proxyTask.cancel(true);
        }

        super.onDestroy();
    }

}
