/*
 * Declares one callback, isGuardShowCanShow, which implementers answer with a boolean.
 */
package com.prinono.zego;

public interface PlayViewStatusCallback {

    boolean isGuardShowCanShow();

}
