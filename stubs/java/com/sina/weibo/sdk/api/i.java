// Stand-in for the legacy Weibo share SDK's message class (obfuscated name; the served Weibo core
// SDK has no such class, only the ImageObject/TextObject parts it holds): a message of several
// parts (text, image).
package com.sina.weibo.sdk.api;

public class i {
    /** The text part. */
    public TextObject a;
    /** The image part, or null. */
    public ImageObject b;
}
