/*
 * Backs the dynamic proxy that LocalServerPluginHelper.checkUpdatePlugin passes to the SDK as its
 * download listener. On onDownload it casts the file, checksum string, size and SDK callback out
 * of the argument array. It then calls the app's listener with an UpdateDownloadCallbackWrapper
 * bound to that callback; every other proxied method returns null.
 */
package net.renrira.videocloud.localserver.plugin;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import net.renrira.videocloud.LocalServerPlugin;

class UpdateDownloadListenerHandler implements InvocationHandler {
    final LocalServerPluginHelper helper;
    final LocalServerPlugin.PluginDownloadListener listener;

    UpdateDownloadListenerHandler(LocalServerPluginHelper helper, LocalServerPlugin.PluginDownloadListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws NoSuchMethodException {
        if (method.getName().equals("onDownload")) {
            File file = (File) args[0];
            String md5 = (String) args[1];
            Long size = (Long) args[2];
            final Object proxyDownloadCallback = args[3];

            // The lookups repeat on every onDownload call, and a missing method throws out of
            // invoke before the app listener runs.
            final Method methodIsCancelled = helper.classPluginDownloadCallback.getMethod("isCancelled");
            final Method methodOnProgress = helper.classPluginDownloadCallback.getMethod("onProgress", int.class);
            final Method methodOnCancel = helper.classPluginDownloadCallback.getMethod("onCancel", boolean.class);
            final Method methodOnSuccess = helper.classPluginDownloadCallback.getMethod("onSuccess");
            final Method methodOnFailed = helper.classPluginDownloadCallback.getMethod("onFailed");
            listener.onDownload(file, md5, size, new UpdateDownloadCallbackWrapper(this, methodIsCancelled, proxyDownloadCallback,
                    methodOnProgress, methodOnCancel, methodOnSuccess, methodOnFailed));
        }

        return null;
    }
}
