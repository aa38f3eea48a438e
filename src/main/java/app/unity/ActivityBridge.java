/*
 * Holds the UnityPlayerHolder, activity and callback for one binding; it implements the empty
 * PlayerListener type, so it can be stored as UnityPlayerHolder.binding.
 */
package app.unity;

import android.app.Activity;

public class ActivityBridge implements UnityPlayerHolder.PlayerListener {
    public final UnityPlayerHolder owner;
    public final Activity activity;
    public final PlayerCallback callback;

    public ActivityBridge(UnityPlayerHolder owner, Activity activity, PlayerCallback callback) {
        this.owner = owner;
        this.activity = activity;
        this.callback = callback;
    }
}
