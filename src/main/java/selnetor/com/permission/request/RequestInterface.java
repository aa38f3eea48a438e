package selnetor.com.permission.request;

import selnetor.com.permission.activity.PermissionActivity;

/** A permission request that RequestPermission's factory makes for a Source. */
public interface RequestInterface {
    /** Asks for the permissions one at a time and tells the listener when all were answered. */
    void start(String[] permissions, PermissionActivity.RequestListener listener);
}
