// Stand-in for the legacy Weibo share SDK (obfuscated names, no registry serves it): the text
// part of a Weibo message.
package com.sina.weibo.sdk.api;

public class TextObject {
    /** The text of the post. */
    public String n;
}
