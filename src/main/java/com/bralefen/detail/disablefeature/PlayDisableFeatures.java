package com.bralefen.detail.disablefeature;

/**
 * The features that the server has switched off for the room being watched ("disable_feature":
 * clean = the room is to be left and no swipe back to it, record = recording is not allowed).
 * A new room starts with everything allowed (reset).
 */
public class PlayDisableFeatures {

    private boolean clean;
    private boolean recordDisabled;

    public boolean isClean() {
        return clean;
    }

    public void setClean(boolean clean) {
        this.clean = clean;
    }

    public boolean isRecordDisabled() {
        return recordDisabled;
    }

    public void setRecordDisabled(boolean recordDisabled) {
        this.recordDisabled = recordDisabled;
    }

    /**
     * Whether any feature is switched off.
     */
    public boolean isDisabled() {
        return clean || recordDisabled;
    }

    public void reset() {
        clean = false;
        recordDisabled = false;
    }
}
