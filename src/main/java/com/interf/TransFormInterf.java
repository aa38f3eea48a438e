package com.interf;

/** Events of a transform (edit and play) control, each with the codec style it concerns. */
public interface TransFormInterf {
    boolean onCtrlIsCanStart(int codecStyle);

    void onCtrlPrepared(int codecStyle);

    void onCtrlProcSurface(int codecStyle);

    void onCtrlLayOut(int codecStyle, int width, int height);

    void onCtrlVideoSizeChanged(int codecStyle, int width, int height);

    void onCtrlError(int frameworkErr, int implErr);

    void onCtrlEditInfo(int mainStatus, int subStatus, long info1, long info2);
}
