package com.CybeNix.entry.inference;

import androidx.annotation.Keep;

/**
 * Settings of the face detector that the native code reads: the model folder, which detector
 * (faceDetectType) and the settings of each detector. HJInferenceFaceLandmarkOption extends it, so
 * both read the same detector settings.
 */
@Keep
public class HJInferenceFaceDetectOption {
    public String modelRoot = "";

    /**
     * Settings for both detectors sit here whatever faceDetectType is set to.
     */
    public int faceDetectType = 1;
    public float ncnnRetinaFaceProbThreshold = 0.8f;
    public float ncnnRetinaFaceNmsThreshold = 0.4f;
    public int ncnnRetinaFaceTargetSize = 320;
    public int ncnnRetinaFaceThreadNums = 1;
    public boolean ncnnScrfdEqualScale = true;
    public int ncnnScrfdTargetSize = 160;
    public float ncnnScrfdProbThreshold = 0.5f;
    public float ncnnScrfdNmsThreshold = 0.45f;
    public int ncnnScrfdThreadNums = 1;
    public boolean useGPU = false;
}
