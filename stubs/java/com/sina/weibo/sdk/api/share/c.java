// Stand-in for the legacy Weibo share SDK (obfuscated names, no registry serves it): the answer
// of the Weibo app to a share request.
package com.sina.weibo.sdk.api.share;

public class c {
    /** 0 success, 1 cancelled, 2 failed. */
    public int b;
    /** The error message of a failed share. */
    public String c;
}
