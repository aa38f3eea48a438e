package com.prinono.zego.bean;

/**
 * Answer of the take-tag request for an anchor: whether the tag was taken.
 */
public class RequestTakeTag {

    public boolean result;
}
