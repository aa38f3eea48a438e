package com.bralefen.main.keybroaddialog;

/**
 * Written for the build: what a keyboard handle is bound with, the callback that its events go to
 * and whether the input is enabled.
 */
public class KeyBroadConfigBean {

    public CommentKeyBroadCallBack callBack;

    public boolean enabled;
}
