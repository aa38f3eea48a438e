package com.alberen.utils;

/** Hears the segmentation detector: it starts on the frame of time startTime, and it has ended. */
public interface PelnotecDetectCb {
    void onPelnotecDetectBegin(long startTime);

    void onPelnotecDetectEnd();
}
