package com.interf;

/**
 * The hardware transcoder's listener as the native transcoder sees it: HwTrasCtrl hands one to
 * SetHWTrasListen, and the native side calls its HwTrasCreate, HwTrasProc and HwTrasDetroy.
 */
public interface HwTrasInterf {
}
