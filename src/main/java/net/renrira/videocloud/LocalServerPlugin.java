package net.renrira.videocloud;

import android.content.Context;

import java.io.File;

import net.renrira.videocloud.localserver.plugin.LocalServerPluginHelper;

/**
 * The local server's plugin as the app sees it: whether the plugin that carries the local server's
 * native part is installed and valid, answered by the live-cloud plugin SDK through
 * {@link LocalServerPluginHelper} (no answer, so not valid, when the SDK is absent), and the
 * callback types and result codes of its install and update. The helper copies the SDK's own code
 * values over these defaults when the SDK is present.
 */
public class LocalServerPlugin {
    /** The plugin's id in the live-cloud plugin SDK. */
    static final String PLUGIN_ID = "localserver";
    /** The local server version this build checks for (see LocalServer's version check). */
    static final String PLUGIN_VERSION = "2.0.3.0";

    public static int ERROR_SUCCESS = 0;
    public static int ERROR_UNKNOWN = 1;
    public static int ERROR_CANCEL = 3;
    public static int ERROR_NOT_INSTALL = 4;
    public static int ERROR_NO_SPACES = 5;
    public static int ERROR_CONFIG_DOWNLOAD_FAILED = 6;
    public static int ERROR_CONFIG_PARSE_FAILED = 7;
    public static int ERROR_ZIP_DOWNLOAD_FAILED = 8;
    public static int ERROR_ZIP_MD5_DISMATCH = 9;
    public static int ERROR_ZIP_UNZIP_FAILED = 10;
    public static int ERROR_ZIP_FILE_DISMATCH = 11;
    public static int ERROR_PLUGIN_DELETE_FAILED = 12;
    public static int ERROR_PLUGIN_LOAD_FAILED = 13;
    public static int ERROR_INSTALL_RUNNING = 14;
    public static int ERROR_LOCAL_UPDATE_FAILED = 15;
    public static int ERROR_LOCAL_UPDATE_OLD_LOADED = 16;

    private static volatile LocalServerPlugin sInstance;

    private final LocalServerPluginHelper mHelper;

    private LocalServerPlugin() {
        mHelper = new LocalServerPluginHelper(PLUGIN_ID, PLUGIN_VERSION, PLUGIN_VERSION, 0);
    }

    public static LocalServerPlugin getInstance() {
        if (sInstance == null) {
            synchronized (LocalServerPlugin.class) {
                if (sInstance == null) {
                    sInstance = new LocalServerPlugin();
                }
            }
        }
        return sInstance;
    }

    /** True only when the SDK reports the installed plugin as valid. */
    public boolean isPluginValid() {
        return mHelper.isPluginValid();
    }

    /** Progress and end of an install or update of the plugin. */
    public interface PluginCallback {
        void onStart(Context context);

        void onCancel(Context context);

        void onProgress(Context context, int progress);

        void onComplete(Context context, boolean success, int errorCode);
    }

    /** Asked to download the plugin's file; reports through the callback. */
    public interface PluginDownloadListener {
        void onDownload(File file, String md5, long size, PluginDownloadCallback callback);
    }

    /** How a download handed out by {@link PluginDownloadListener} reports back to the SDK. */
    public interface PluginDownloadCallback {
        boolean isCancelled();

        void onProgress(int progress);

        void onCancel(boolean success);

        void onSuccess();

        void onFailed();
    }
}
