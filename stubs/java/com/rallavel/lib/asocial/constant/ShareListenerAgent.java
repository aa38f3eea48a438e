// Stand-in for the social library's holder of the running share's listener: ShareManager keeps it
// here for the services that answer later (WeChat, Weibo), and their result hooks read it back.
package com.rallavel.lib.asocial.constant;

import com.rallavel.lib.asocial.share.ShareListener;

public class ShareListenerAgent {
    private static ShareListener listener;

    public static void setListener(ShareListener shareListener) {
        listener = shareListener;
    }

    public static ShareListener getListener() {
        return listener;
    }

    /** The listener of the share whose result came back; it is taken, so a result is told once. */
    public static ShareListener getResultListener() {
        ShareListener result = listener;
        listener = null;
        return result;
    }
}
