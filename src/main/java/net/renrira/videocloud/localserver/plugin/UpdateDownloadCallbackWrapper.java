/*
 * Adapts the SDK download-callback object handed out during a plugin update to the app's
 * LocalServerPlugin.PluginDownloadCallback, in the same way DownloadCallbackWrapper does for
 * installs. UpdateDownloadListenerHandler resolves the five SDK Method objects and passes them in
 * with the SDK object, and each override reflects its call onto that object. Exceptions from
 * reflection or from the SDK are printed and dropped, and a null Method turns its call into a
 * no-op.
 */
package net.renrira.videocloud.localserver.plugin;

import java.lang.reflect.Method;

import net.renrira.videocloud.LocalServerPlugin;

class UpdateDownloadCallbackWrapper implements LocalServerPlugin.PluginDownloadCallback {
    final UpdateDownloadListenerHandler handler;
    final Method methodIsCancelled;
    /**
     * The SDK object that every stored Method is invoked on; it comes from the fourth onDownload
     * argument.
     */
    final Object proxyDownloadCallback;
    final Method methodOnProgress;
    final Method methodOnCancel;
    final Method methodOnSuccess;
    final Method methodOnFailed;

    UpdateDownloadCallbackWrapper(UpdateDownloadListenerHandler handler, Method methodIsCancelled,
                                  Object proxyDownloadCallback, Method methodOnProgress,
                                  Method methodOnCancel, Method methodOnSuccess, Method methodOnFailed) {
        this.handler = handler;
        this.methodIsCancelled = methodIsCancelled;
        this.proxyDownloadCallback = proxyDownloadCallback;
        this.methodOnProgress = methodOnProgress;
        this.methodOnCancel = methodOnCancel;
        this.methodOnSuccess = methodOnSuccess;
        this.methodOnFailed = methodOnFailed;
    }

    @Override
    public boolean isCancelled() {
        // Falls back to false when the Method is null or the call fails, so the app sees no cancel
        // request unless the SDK call succeeds and returns true.
        if (methodIsCancelled != null) {
            try {
                return (Boolean) methodIsCancelled.invoke(proxyDownloadCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onProgress(int progress) {
        // progress is boxed to an Integer by invoke and matched to the SDK's int parameter.
        if (methodOnProgress != null) {
            try {
                methodOnProgress.invoke(proxyDownloadCallback, progress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCancel(boolean success) {
        if (methodOnCancel != null) {
            try {
                methodOnCancel.invoke(proxyDownloadCallback, success);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSuccess() {
        if (methodOnSuccess != null) {
            try {
                methodOnSuccess.invoke(proxyDownloadCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailed() {
        if (methodOnFailed != null) {
            try {
                methodOnFailed.invoke(proxyDownloadCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
