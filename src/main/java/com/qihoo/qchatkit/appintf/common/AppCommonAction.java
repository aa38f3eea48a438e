package com.qihoo.qchatkit.appintf.common;

/**
 * A service of the app that the chat kit calls through {@link AppCommonHelper} (statistics,
 * notifications, whether the app is a debug build, the signed-in user): run does it at once and
 * returns its answer, if any.
 */
public abstract class AppCommonAction {
    public abstract Object run(Object... params);
}
