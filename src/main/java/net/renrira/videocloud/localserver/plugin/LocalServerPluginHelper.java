/*
 * Wraps the plugin SDK so the app can install, update, load, check and remove one named plugin
 * without a compile-time dependency on it. init resolves the SDK singleton, its methods and its
 * callback interfaces by name. Every public method then invokes the matching Method and falls back
 * to a default (false, null, -2 or a local flag) when the SDK object or the Method is null or the
 * call throws. Install and update bridge app listeners into the SDK through dynamic proxies built
 * from the handler classes in this package. The constructor also runs the SDK's uninstall check
 * right away.
 */
package net.renrira.videocloud.localserver.plugin;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.renrira.videocloud.LocalServerPlugin;

public class LocalServerPluginHelper {
    /**
     * Plugin name passed as the first argument to every SDK call.
     */
    private String mPlugin;
    private String mNowVersion;
    /**
     * Version passed to the SDK's uninstall check from the constructor; it is set equal to
     * mNowVersion when that value starts with "0.0.0".
     */
    private String mMinVersion;
    /**
     * Returned unchanged by getPluginSize; the SDK is never asked for this value.
     */
    private long mFileSize;

    /**
     * SDK singleton from getInstance; it stays null when the SDK classes cannot be found or
     * getInstance fails, which sends every SDK call here to its fallback path.
     */
    private Object mLiveCloudPlugin;
    /**
     * Local fallback for isDefaultPluginInstalled; it starts true and is updated by every
     * setDefaultPluginInstalled call, even when the SDK call fails.
     */
    private boolean mIsDefaultPluginInstalled = true;

    private Method methodSetDefaultPluginInstalled;
    private Method methodIsDefaultPluginInstalled;
    private Method methodIsPluginInstalled;
    private Method methodIsPluginValid;
    private Method methodLoadPlugin;
    private Method methodIsPluginLoaded;
    private Method methodGetPluginVersion;
    private Method methodCheckUninstallPlugin;
    private Method methodCheckInstallPlugin;
    private Method methodCheckUpdatePlugin;
    private Method methodCancelInstallOrUpdatePlugin;
    private Method methodBackgroundInstallOrUpdatePlugin;
    private Method methodRemovePlugin;

    private Class<?> classPluginCallback;
    private Class<?> classPluginDownloadListener;
    /**
     * Package-private so the download listener handlers can look up the callback methods on it.
     */
    Class<?> classPluginDownloadCallback;

    public LocalServerPluginHelper(String plugin, String version, String minVersion, long fileSize) {
        mPlugin = plugin;
        mNowVersion = version;
        mMinVersion = minVersion;
        mFileSize = fileSize;

        if (mNowVersion != null) {
            if (mNowVersion.startsWith("0.0.0")) {
                mMinVersion = mNowVersion;
            }
        }

        // init must run before the uninstall check, because the check needs mLiveCloudPlugin and
        // methodCheckUninstallPlugin resolved.
        init();

        if (mLiveCloudPlugin != null && methodCheckUninstallPlugin != null) {
            try {
                // Passes mMinVersion, whereas the public checkUninstallPlugin passes mNowVersion.
                methodCheckUninstallPlugin.invoke(mLiveCloudPlugin, mPlugin, mMinVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Binds to the LiveCloud plugin SDK by reflection and copies its error codes.
    private void init() {
        // One try covers all lookups, so the first failure stops the rest: fields set before it
        // keep their values, later ones stay null, and no error code is copied. For example, if
        // checkInstallPlugin is absent, the method fields after it stay null and those operations
        // return their fallbacks.
        try {
            Class<?> classPlugin = Class.forName("com.qihoo.livecloud.plugin.LiveCloudPlugin");
            classPluginCallback = Class.forName("com.qihoo.livecloud.plugin.LiveCloudPluginCallback");
            classPluginDownloadListener = Class.forName("com.qihoo.livecloud.plugin.ILiveCloudPlugin$PluginDownloadListener");
            classPluginDownloadCallback = Class.forName("com.qihoo.livecloud.plugin.ILiveCloudPlugin$PluginDownloadCallback");

            // getInstance is static, hence the null receiver.
            Method methodGetInstance = classPlugin.getMethod("getInstance");
            mLiveCloudPlugin = methodGetInstance.invoke(null);

            methodSetDefaultPluginInstalled = classPlugin.getMethod("setDefaultPluginInstalled", String.class, boolean.class);
            methodIsDefaultPluginInstalled = classPlugin.getMethod("isDefaultPluginInstalled", String.class);
            methodIsPluginInstalled = classPlugin.getMethod("isPluginInstalled", String.class, String.class);
            methodIsPluginValid = classPlugin.getMethod("isPluginValid", String.class);
            methodLoadPlugin = classPlugin.getMethod("loadPlugin", String.class);
            methodIsPluginLoaded = classPlugin.getMethod("isPluginLoaded", String.class);
            methodGetPluginVersion = classPlugin.getMethod("getPluginVersion", String.class);
            methodCheckUninstallPlugin = classPlugin.getMethod("checkUninstallPlugin", String.class, String.class);
            methodCheckInstallPlugin = classPlugin.getMethod("checkInstallPlugin", Context.class, String.class,
                    String.class,
                    classPluginDownloadListener, classPluginCallback);
            methodCheckUpdatePlugin = classPlugin.getMethod("checkUpdatePlugin", Context.class, String.class,
                    String.class,
                    classPluginDownloadListener);
            methodCancelInstallOrUpdatePlugin = classPlugin.getMethod("cancelInstallOrUpdatePlugin", String.class);
            methodBackgroundInstallOrUpdatePlugin = classPlugin.getMethod("backgroundInstallOrUpdatePlugin", String.class);
            methodRemovePlugin = classPlugin.getMethod("removePlugin", String.class);
            // Copies each matching public constant into the same-named static field of
            // LocalServerPlugin. Unknown names are ignored, and a constant the SDK lacks leaves
            // the app's field at its previous value.
            Class<?> classDefine = Class.forName("com.qihoo.livecloud.plugin.ILiveCloudPlugin");
            Field[] fields = classDefine.getFields();
            for (Field field : fields) {
                String name = field.getName();
                switch (name) {
                    case "ERROR_UNKNOWN":
                        LocalServerPlugin.ERROR_UNKNOWN = field.getInt(null);
                        break;
                    case "ERROR_SUCCESS":
                        LocalServerPlugin.ERROR_SUCCESS = field.getInt(null);
                        break;
                    case "ERROR_CANCEL":
                        LocalServerPlugin.ERROR_CANCEL = field.getInt(null);
                        break;
                    case "ERROR_NOT_INSTALL":
                        LocalServerPlugin.ERROR_NOT_INSTALL = field.getInt(null);
                        break;
                    case "ERROR_NO_SPACES":
                        LocalServerPlugin.ERROR_NO_SPACES = field.getInt(null);
                        break;
                    case "ERROR_CONFIG_DOWNLOAD_FAILED":
                        LocalServerPlugin.ERROR_CONFIG_DOWNLOAD_FAILED = field.getInt(null);
                        break;
                    case "ERROR_CONFIG_PARSE_FAILED":
                        LocalServerPlugin.ERROR_CONFIG_PARSE_FAILED = field.getInt(null);
                        break;
                    case "ERROR_ZIP_DOWNLOAD_FAILED":
                        LocalServerPlugin.ERROR_ZIP_DOWNLOAD_FAILED = field.getInt(null);
                        break;
                    case "ERROR_ZIP_MD5_DISMATCH":
                        LocalServerPlugin.ERROR_ZIP_MD5_DISMATCH = field.getInt(null);
                        break;
                    case "ERROR_ZIP_UNZIP_FAILED":
                        LocalServerPlugin.ERROR_ZIP_UNZIP_FAILED = field.getInt(null);
                        break;
                    case "ERROR_ZIP_FILE_DISMATCH":
                        LocalServerPlugin.ERROR_ZIP_FILE_DISMATCH = field.getInt(null);
                        break;
                    case "ERROR_PLUGIN_DELETE_FAILED":
                        LocalServerPlugin.ERROR_PLUGIN_DELETE_FAILED = field.getInt(null);
                        break;
                    case "ERROR_PLUGIN_LOAD_FAILED":
                        LocalServerPlugin.ERROR_PLUGIN_LOAD_FAILED = field.getInt(null);
                        break;
                    case "ERROR_INSTALL_RUNNING":
                        LocalServerPlugin.ERROR_INSTALL_RUNNING = field.getInt(null);
                        break;
                    case "ERROR_LOCAL_UPDATE_FAILED":
                        LocalServerPlugin.ERROR_LOCAL_UPDATE_FAILED = field.getInt(null);
                        break;
                    case "ERROR_LOCAL_UPDATE_OLD_LOADED":
                        LocalServerPlugin.ERROR_LOCAL_UPDATE_OLD_LOADED = field.getInt(null);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The SDK is told first, and the local flag is set afterwards whatever the SDK outcome.
     */
    public void setDefaultPluginInstalled(boolean install) {
        if (mLiveCloudPlugin != null && methodSetDefaultPluginInstalled != null) {
            try {
                methodSetDefaultPluginInstalled.invoke(mLiveCloudPlugin, mPlugin, install);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mIsDefaultPluginInstalled = install;
    }

    /**
     * Prefers the SDK's answer and returns the local flag only when the SDK is unreachable or the
     * call throws.
     */
    public boolean isDefaultPluginInstalled() {
        if (mLiveCloudPlugin != null && methodIsDefaultPluginInstalled != null) {
            try {
                return (Boolean) methodIsDefaultPluginInstalled.invoke(mLiveCloudPlugin, mPlugin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mIsDefaultPluginInstalled;
    }

    public boolean isPluginInstalled() {
        if (mLiveCloudPlugin != null && methodIsPluginInstalled != null) {
            try {
                // The second String argument is always null here.
                return (Boolean) methodIsPluginInstalled.invoke(mLiveCloudPlugin, mPlugin, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean isPluginValid() {
        if (mLiveCloudPlugin != null && methodIsPluginValid != null) {
            try {
                return (Boolean) methodIsPluginValid.invoke(mLiveCloudPlugin, mPlugin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns the SDK's int result, or -2 when the SDK is unreachable or the call throws; a null
     * result fails during unboxing and also ends at -2.
     */
    public int loadPlugin() {
        if (mLiveCloudPlugin != null && methodLoadPlugin != null) {
            try {
                return (Integer) methodLoadPlugin.invoke(mLiveCloudPlugin, mPlugin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -2;
    }

    public boolean isPluginLoaded() {
        if (mLiveCloudPlugin != null && methodIsPluginLoaded != null) {
            try {
                return (Boolean) methodIsPluginLoaded.invoke(mLiveCloudPlugin, mPlugin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns null both when the SDK reports no version and when it cannot be reached.
     */
    public String getPluginVersion() {
        if (mLiveCloudPlugin != null && methodGetPluginVersion != null) {
            try {
                Object obj = methodGetPluginVersion.invoke(mLiveCloudPlugin, mPlugin);
                if (obj != null) {
                    return (String) obj;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void checkUninstallPlugin() {
        if (mLiveCloudPlugin != null && methodCheckUninstallPlugin != null) {
            try {
                methodCheckUninstallPlugin.invoke(mLiveCloudPlugin, mPlugin, mNowVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int checkInstallPlugin(final Context context, final LocalServerPlugin.PluginDownloadListener downloadListener,
                           final LocalServerPlugin.PluginCallback callback) {
        // All three SDK interface classes must be present: proxies are built for the listener and
        // the callback, and the listener handler later looks up methods on the download-callback
        // class.
        if (mLiveCloudPlugin != null && methodCheckInstallPlugin != null &&
                classPluginCallback != null && classPluginDownloadListener != null && classPluginDownloadCallback != null) {
            try {
                // A null app listener or callback reaches the SDK as null rather than as a proxy.
                Object proxyDownloadListener = null;
                Object proxyCallback = null;
                if (downloadListener != null) {
                    // The proxy uses this class's loader and implements only the SDK listener
                    // interface; its DownloadListenerHandler turns each onDownload into a call on
                    // downloadListener.
                    proxyDownloadListener = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{classPluginDownloadListener},
                            new DownloadListenerHandler(this, downloadListener));
                }
                if (callback != null) {
                    proxyCallback = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{classPluginCallback},
                            new CallbackHandler(this, callback));
                }
                // Returns the SDK's int result, or -2 when a precondition fails or anything in the
                // try throws.
                return (Integer) methodCheckInstallPlugin.invoke(mLiveCloudPlugin, context,
                        mPlugin, mNowVersion, proxyDownloadListener, proxyCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -2;
    }

    public int checkUpdatePlugin(final Context context, final LocalServerPlugin.PluginDownloadListener listener) {
        // classPluginCallback is not required here, because the SDK method takes only the download
        // listener and no completion callback.
        if (mLiveCloudPlugin != null && methodCheckUpdatePlugin != null
                && classPluginDownloadListener != null && classPluginDownloadCallback != null) {
            try {
                Object proxyDownloadListener = null;
                if (listener != null) {
                    // Uses UpdateDownloadListenerHandler, whose callbacks go through
                    // UpdateDownloadCallbackWrapper.
                    proxyDownloadListener = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{classPluginDownloadListener},
                            new UpdateDownloadListenerHandler(this, listener));
                }
                return (Integer) methodCheckUpdatePlugin.invoke(mLiveCloudPlugin, context,
                        mPlugin, mNowVersion, proxyDownloadListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -2;
    }

    public void cancelInstallOrUpdatePlugin() {
        // When the SDK is unreachable these void calls do nothing, and failures are only printed.
        if (mLiveCloudPlugin != null && methodCancelInstallOrUpdatePlugin != null) {
            try {
                methodCancelInstallOrUpdatePlugin.invoke(mLiveCloudPlugin, mPlugin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void backgroundInstallOrUpdatePlugin() {
        if (mLiveCloudPlugin != null && methodBackgroundInstallOrUpdatePlugin != null) {
            try {
                methodBackgroundInstallOrUpdatePlugin.invoke(mLiveCloudPlugin, mPlugin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the SDK call's result, or -2 when the SDK is unreachable or the call fails.
     */
    public int removePlugin() {
        if (mLiveCloudPlugin != null && methodRemovePlugin != null) {
            try {
                return (Integer) methodRemovePlugin.invoke(mLiveCloudPlugin, mPlugin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -2;
    }

    public long getPluginSize() {
        return mFileSize;
    }
}
