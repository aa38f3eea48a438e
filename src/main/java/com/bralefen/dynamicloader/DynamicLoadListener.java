package com.bralefen.dynamicloader;

/**
 * Hears a download of dynamically loaded files: the progress (0..1, weighted by the files'
 * weights) and the end, with how it ended.
 */
public interface DynamicLoadListener {

    enum CompleteType {
        /** Every file was there already or has been downloaded (and unpacked). */
        SUCCESS,
        /** A file could not be downloaded or unpacked. */
        FAILED
    }

    void onProgress(float progress);

    void onComplete(boolean success, CompleteType type);
}
