// Stand-in for the legacy Weibo share SDK (obfuscated names, no registry serves it): a message of
// several parts (text, image).
package com.sina.weibo.sdk.api;

public class i {
    /** The text part. */
    public TextObject a;
    /** The image part, or null. */
    public ImageObject b;
}
