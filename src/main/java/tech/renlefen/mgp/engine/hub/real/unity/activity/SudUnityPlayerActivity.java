/*
 * Creates one shared Unity player from native libraries found in a directory named by an intent
 * extra, then hands it to a waiting listener and sends the task to the background.
 * createUnityPlayer registers that directory with the class loader and points the app's
 * nativeLibraryDir at it only while the player is constructed. onCreate then binds the player to
 * the listener's activity, clears its own activity references, notifies the listener and callback,
 * and drops the listener. The player is static, so it is built once and reused. A listener must be
 * set before launch, or nothing is created or delivered.
 */
package tech.renlefen.mgp.engine.hub.real.unity.activity;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.SurfaceView;

import com.unity3d.player.UnityPlayer;

import sudcommon.util.android.app.ReflectionUtils;
import lorrador.unity.bridge.UnityViewCreatedHandler;
import app.unity.loader.NativeLibraryPatcher;
import app.unity.BridgedUnityPlayer;
import app.unity.UnityPlayerHolder;
import app.unity.ActivityBridge;
import app.unity.PlayerCallback;
import app.unity.UnityViewListener;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import tech.renlefen.logger.LogUtils;
import tech.renlefen.mgp.logger.SudLogger;

public class SudUnityPlayerActivity extends Activity {

    /**
     * Intent extra key whose value is the library directory; if it is absent, new File(null)
     * throws NullPointerException, which onCreate catches and logs.
     */
    public static final String LIBRARY_PATH = "SudUnityPlayer-LIBRARYPATH";
    private static final String FILE_TAG = "SudUnityPlayerActivity";
    private static final String _TAG = "LorraDor " + SudUnityPlayerActivity.class.getSimpleName();

    /**
     * One-shot listener, cleared after delivery; onCreate casts it to ActivityBridge, and a
     * ClassCastException there is not caught.
     */
    public static UnityPlayerHolder.PlayerListener onUnityViewCreatedListener;
    /**
     * Static so the player outlives this activity; once set, later launches skip creation.
     */
    public static BridgedUnityPlayer _unityPlayer;

    private void createUnityPlayer() throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        // Without a listener there is nobody to hand the player to, so nothing is loaded.
        if (onUnityViewCreatedListener == null) {
            return;
        }

        String libraryPath = getIntent().getStringExtra(LIBRARY_PATH);
        LogUtils.j(FILE_TAG, "init dynamic so");
        SudLogger.d(_TAG, "init dynamic so");

        File clientFilesDir = new File(libraryPath);
        ClassLoader parentClassLoader = getClassLoader();
        // Registers the directory with this activity's class loader before construction.
        NativeLibraryPatcher.loadNativeLibDir(parentClassLoader, clientFilesDir);

        // Point the native library dir at the dynamic so path only while the player is created
        ApplicationInfo applicationInfo = getApplicationInfo();
        String originDir = applicationInfo.nativeLibraryDir;
        applicationInfo.nativeLibraryDir = libraryPath;
        try {
            _unityPlayer = new BridgedUnityPlayer(this, UnityPlayerHolder.INSTANCE);
        } finally {
            applicationInfo.nativeLibraryDir = originDir;
        }

        // The view is found by resource name, so a missing id just leaves surfaceView null.
        int resId = getResources().getIdentifier("unitySurfaceView", "id", getPackageName());
        SurfaceView surfaceView = (SurfaceView) _unityPlayer.findViewById(resId);
        if (surfaceView != null) {
            // Translucent format with z-order off the top lets the surface blend under the host's
            // views.
            surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            surfaceView.setZOrderOnTop(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (_unityPlayer == null) {
            try {
                createUnityPlayer();
            } catch (Throwable throwable) {
                // Errors are only logged; if they come after construction, _unityPlayer stays set.
                throwable.printStackTrace();
                LogUtils.j(FILE_TAG, "发生了错误：" + LogUtils.m(throwable));
                SudLogger.e(_TAG, "发生了错误：" + throwable.getMessage());
            }
        }

        BridgedUnityPlayer unityPlayer = _unityPlayer;
        if (unityPlayer != null) {
            UnityPlayerHolder.PlayerListener playerListener = onUnityViewCreatedListener;
            if (playerListener != null) {
                ActivityBridge viewListener = (ActivityBridge) playerListener;
                // Rebinds the player from this activity to the listener's context and activity.
                viewListener.owner.context = viewListener.activity.getApplicationContext();
                viewListener.owner.player = unityPlayer;
                unityPlayer.patchContext(viewListener.activity);
                BridgedUnityPlayer hostPlayer = viewListener.owner.player;
                // Detach the player from this activity so it can be shown elsewhere
                ReflectionUtils.setFieldValue(UnityPlayer.class, hostPlayer, "mActivity", null);
                UnityPlayer.currentActivity = null;
                viewListener.owner.onPlayerAttached();
                PlayerCallback callback = viewListener.callback;
                if (callback != null) {
                    BridgedUnityPlayer createdPlayer = viewListener.owner.player;
                    ((UnityViewCreatedHandler) callback).onCreateUnityView(createdPlayer);
                }
                // Cleared so a later launch does not hand the player out again.
                onUnityViewCreatedListener = null;
            }
        }

        // The activity only builds the player, so its task is hidden instead of shown.
        moveTaskToBack(true);
    }
}
