/*
 * Builds one shared multiplayer Unity player from native libraries in a directory named by an
 * intent extra, then finishes at once. It hands the player to a registered listener.
 * createUnityPlayer points the app's nativeLibraryDir at that directory only while the player is
 * constructed. It passes this activity as the lifecycle-events receiver. onCreate detaches the
 * player from the activity and delivers it. The player and listener are static, so the listener
 * can be registered before or after the activity runs. The setter delivers right away if the
 * player already exists. The same listener is told when the activity is destroyed.
 */
package tech.renlefen.mgp.engine.hub.real.unitymp.service;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.SurfaceView;

import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import app.unity.loader.NativeLibraryPatcher;
import sud.mgp.engine.hub.real.unity.mp.remote.UnityMPPlayer;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import tech.renlefen.logger.LogUtils;
import tech.renlefen.mgp.logger.SudLogger;

public class SudUnityMPPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents {

    /**
     * Intent extra key for the library directory; if it is missing, new File(null) throws
     * NullPointerException, caught and logged in onCreate.
     */
    public static final String LIBRARY_PATH = "SudUnityPlayer-LIBRARYPATH";
    private static final String FILE_TAG = "SudUnityMPPlayerActivity";
    private static final String _TAG = "LorraDor " + SudUnityMPPlayerActivity.class.getSimpleName();

    /**
     * Kept after delivery, unlike a one-shot listener, so it also receives onActivityDestroy.
     */
    private static UnityMPActivityListener onUnityViewCreatedListener;
    private static UnityMPPlayer unityPlayer;

    /**
     * Set true on the first onCreate and not reset anywhere in this class.
     */
    public static boolean isCreated;

    /**
     * Delivering here when a player already exists makes registration order irrelevant; passing
     * null only clears the listener.
     */
    public static void setOnUnityMPPlayerActivityListener(UnityMPActivityListener listener) {
        SudLogger.d(_TAG, "setOnUnityMPPlayerActivityListener");
        LogUtils.j(FILE_TAG, "setOnUnityMPPlayerActivityListener");
        onUnityViewCreatedListener = listener;

        if (unityPlayer != null && onUnityViewCreatedListener != null) {
            onUnityViewCreatedListener.onUnityViewCreated(unityPlayer);
        }
    }

    public interface UnityMPActivityListener {
        void onUnityViewCreated(UnityMPPlayer unityPlayer);

        void onActivityDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreated = true;
        SudLogger.d(_TAG, "onCreate");
        LogUtils.j(FILE_TAG, "onCreate");

        // Static player, so only the first launch constructs it; later launches reuse it.
        if (unityPlayer == null) {
            try {
                createUnityPlayer();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                // Failures are logged only; the following null checks then skip delivery.
                LogUtils.j(FILE_TAG, "发生了错误：" + LogUtils.m(throwable));
                SudLogger.e(_TAG, "发生了错误：" + throwable.getMessage());
            }
        }

        UnityMPPlayer unityPlayer = SudUnityMPPlayerActivity.unityPlayer;
        if (unityPlayer != null) {
            // Binds the player to the application context and clears its activity so it survives
            // this activity finishing.
            unityPlayer.attachContext(getApplicationContext());
            SudUnityMPPlayerActivity.unityPlayer.attachActivity(null);
            UnityPlayer.currentActivity = null;
        }

        unityPlayer = SudUnityMPPlayerActivity.unityPlayer;
        if (unityPlayer != null) {
            UnityMPActivityListener playerListener = onUnityViewCreatedListener;
            if (playerListener != null) {
                // Delivers to a listener registered before launch; one registered later gets the
                // player from the setter.
                playerListener.onUnityViewCreated(unityPlayer);
            }
        }

        // The activity exists only to build the player, which lives on through the static field.
        finish();
    }

    /**
     * Unlike the delivery path, there is no listener check here, so the player is built even with
     * nobody registered.
     */
    private void createUnityPlayer() throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        String libraryPath = getIntent().getStringExtra(LIBRARY_PATH);
        LogUtils.j(FILE_TAG, "init dynamic so");
        SudLogger.d(_TAG, "init dynamic so");

        File clientFilesDir = new File(libraryPath);
        ClassLoader parentClassLoader = getClassLoader();
        NativeLibraryPatcher.loadNativeLibDir(parentClassLoader, clientFilesDir);

        // Point the native library dir at the dynamic so path only while the player is created
        ApplicationInfo applicationInfo = getApplicationInfo();
        String originDir = applicationInfo.nativeLibraryDir;
        applicationInfo.nativeLibraryDir = libraryPath;
        try {
            // This activity is both the context and the IUnityPlayerLifecycleEvents receiver, so
            // unload and quit events arrive below.
            unityPlayer = new UnityMPPlayer(this, this);
        } finally {
            // Restored in finally so a failed constructor does not leave the app pointing at the
            // dynamic directory.
            applicationInfo.nativeLibraryDir = originDir;
        }

        int resId = getResources().getIdentifier("unitySurfaceView", "id", getPackageName());
        SurfaceView surfaceView = (SurfaceView) unityPlayer.findViewById(resId);
        if (surfaceView != null) {
            // Opaque format with z-order off the top keeps the surface below the host window's
            // views.
            surfaceView.getHolder().setFormat(PixelFormat.OPAQUE);
            surfaceView.setZOrderOnTop(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        SudLogger.d(_TAG, "onStart");
        LogUtils.j(FILE_TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        SudLogger.d(_TAG, "onResume");
        LogUtils.j(FILE_TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        SudLogger.d(_TAG, "onPause");
        LogUtils.j(FILE_TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        SudLogger.d(_TAG, "onStop");
        LogUtils.j(FILE_TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SudLogger.d(_TAG, "onDestroy");
        LogUtils.j(FILE_TAG, "onDestroy");
        // Lets the listener react, since its player was made by an activity that is now gone.
        UnityMPActivityListener playerListener = onUnityViewCreatedListener;
        if (playerListener != null) {
            playerListener.onActivityDestroy();
        }
    }

    @Override
    public void finish() {
        // Overridden only to log the call before the normal finish.
        SudLogger.d(_TAG, "finish");
        LogUtils.j(FILE_TAG, "finish");
        super.finish();
    }

    @Override
    public void onUnityPlayerUnloaded() {
        // Unity lifecycle events are logged at warning level and not otherwise handled.
        SudLogger.w(_TAG, "onUnityPlayerUnloaded");
        LogUtils.j(FILE_TAG, "onUnityPlayerUnloaded");
    }

    @Override
    public void onUnityPlayerQuitted() {
        SudLogger.w(_TAG, "onUnityPlayerQuitted");
        LogUtils.j(FILE_TAG, "onUnityPlayerQuitted");
    }
}
