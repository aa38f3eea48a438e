package com.qihoo.qchatkit.bean;

/**
 * One styled piece of a group tip notice: the text it applies to, its offset in the tip, the
 * page a tap opens and its colour.
 */
public class CommonNoticeTipBeautifyExt {
    public String text;
    public int offset;
    public String schema;
    public String color;
}
