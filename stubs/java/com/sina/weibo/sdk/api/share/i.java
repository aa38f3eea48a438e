// Stand-in for the legacy Weibo share SDK (obfuscated names, no registry serves it): the share API
// of one app key.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface i {
    /** Hands the request to the Weibo app; false when it was not handed over. */
    boolean a(Activity activity, p request);

    /** Reads a share answer from an intent the Weibo app sent back; false when it holds none. */
    boolean a(Intent intent, h handler);

    /** Whether the installed Weibo app supports the share API. */
    boolean b();

    /** The share API level of the installed Weibo app (0 when none is installed). */
    int c();

    /** Registers the app key with the Weibo app; false when that is not possible. */
    boolean d();
}
