// Stand-in for the legacy Weibo share SDK (obfuscated names, no registry serves it): a request that
// posts a message to Weibo.
package com.sina.weibo.sdk.api.share;

public class p {
    /** A caller-chosen transaction tag. */
    public String a;
    /** The message to post. */
    public com.sina.weibo.sdk.api.i c;
}
