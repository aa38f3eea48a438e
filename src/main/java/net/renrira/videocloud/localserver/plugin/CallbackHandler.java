/*
 * Forwards calls made on a dynamic proxy of the SDK's plugin callback interface to the app's
 * LocalServerPlugin.PluginCallback, choosing the target by method name alone.
 * LocalServerPluginHelper.checkInstallPlugin creates that proxy and hands it to the SDK, so the
 * SDK drives these calls.
 */
package net.renrira.videocloud.localserver.plugin;

import android.content.Context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import net.renrira.videocloud.LocalServerPlugin;

class CallbackHandler implements InvocationHandler {
    final LocalServerPluginHelper helper;
    final LocalServerPlugin.PluginCallback callback;

    CallbackHandler(LocalServerPluginHelper helper, LocalServerPlugin.PluginCallback callback) {
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        // Matching is by name, not signature, and for onProgress and onComplete the argument at
        // index 1 is never read.
        switch (method.getName()) {
            case "onStart":
                callback.onStart((Context) args[0]);
                break;
            case "onCancel":
                callback.onCancel((Context) args[0]);
                break;
            case "onProgress":
                callback.onProgress((Context) args[0], (Integer) args[2]);
                break;
            case "onComplete":
                callback.onComplete((Context) args[0], (Boolean) args[2], (Integer) args[3]);
                break;
            case "hashCode":
                return hashCode();
            default:
                break;
        }

        return null;
    }
}
