/*
 * Sets up the RePlugin host. init builds a RePluginConfig, sets two flags and a host event
 * callback, then passes the config and the application context to RePlugin.App.a. After that it
 * registers a certificate signature and turns the debugger off. start calls RePlugin.App.a() with
 * no arguments.
 */
package com.bralefen.replugin;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.engine.logfile.LogManagerLite;
import com.bralefen.env.AppEnvLite;
import com.bralefen.localvideosdk.R;
import com.bralefen.utils.ToastUtils;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.RePluginConfig;
import com.qihoo360.replugin.RePluginEventCallbacks;

public class RepluginManager {

    public static void init() {
        RePluginConfig config = new RePluginConfig();
        config.a(true);

        config.b(true);

        // Host的事件回调
        config.a(new HostEventCallbacks(AppEnvLite.getContext()));

        // All config setters and the callback registration must run before the config is handed
        // over here. The cast requires AppEnvLite.getContext() to be the Application.
        RePlugin.App.a((Application) AppEnvLite.getContext(), config);
        // Runs only after the config has been handed to RePlugin.App.a above.
        RePlugin.addCertSignature("2D07DB5C0DDC6F1CE2C34E183E23D25A");
        RePlugin.enableDebugger(AppEnvLite.getContext(), false);
    }

    public static void start() {
        RePlugin.App.a();
    }

    /**
     * 壳的事件回调
     */
    private static class HostEventCallbacks extends RePluginEventCallbacks {
        /**
         * init supplies AppEnvLite.getContext(), which is passed unchanged to the base class.
         */
        public HostEventCallbacks(Context context) {
            super(context);
        }

        /**
         * Receives the plugin path and the install result. It reports them to logcat, as a toast
         * and to the log file, then lets the base class handle them.
         */
        @Override
        public void a(String path, RePluginEventCallbacks.InstallResult result) {
            Log.e("HostEventCallbacks", "onInstallPluginFailed: Failed! path=" + path + "; r=" + result);
            // Format string R.string.replugin_install_failed receives the result first and the path second.
            ToastUtils.showToast(AppEnvLite.getContext(), AppEnvLite.getContext().getResources().getString(R.string.replugin_install_failed, result, path));
            LogManagerLite.getInstance().log("onInstallPluginFailed: Failed! path=" + path + "; r=" + result);
            super.a(path, result);
        }
        /**
         * Forwards the same arguments to the base class and adds nothing.
         */
        @Override
        public void a(String path, String name, boolean fromBundle) {
            super.a(path, name, fromBundle);
        }
    }

}
