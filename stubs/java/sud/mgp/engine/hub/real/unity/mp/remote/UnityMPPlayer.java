package sud.mgp.engine.hub.real.unity.mp.remote;

import android.app.Activity;
import android.content.Context;

import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

/**
 * Stand-in for the game SDK's Unity player of the separate game process: a UnityPlayer that can be
 * moved to another context and activity, and that remembers a forced destroy.
 */
public class UnityMPPlayer extends UnityPlayer {
    public static final String TAG = "SudMPUnityPlayer";

    public boolean isForceDestroyed;
    private Context attachedContext;
    private Activity attachedActivity;

    public UnityMPPlayer(Context context, IUnityPlayerLifecycleEvents lifecycle) {
        super(context, lifecycle);
        attachedContext = context;
    }

    public void attachContext(Context context) {
        attachedContext = context;
    }

    /** The activity the player now runs in; null detaches it. */
    public void attachActivity(Activity activity) {
        attachedActivity = activity;
        UnityPlayer.currentActivity = activity;
    }
}
