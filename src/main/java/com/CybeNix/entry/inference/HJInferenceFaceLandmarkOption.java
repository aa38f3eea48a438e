package com.CybeNix.entry.inference;

import androidx.annotation.Keep;

@Keep
public class HJInferenceFaceLandmarkOption {
    public String modelRoot = "";

    public String ncnnPfld68ModelName = "pfld_68";
    public String ncnnPfld98ModelName = "pfld_98";
    /**
     * These blob names must match the ones inside the ncnn model files named above, separately for
     * the 68- and 98-point models.
     */
    public String ncnnPfld68InputName = "input";
    public String ncnnPfld68OutputName = "output";
    public String ncnnPfld98InputName = "input_1";
    public String ncnnPfld98OutputName = "415";
    public int ncnnPfldInputWidth = 112;
    public int ncnnPfldInputHeight = 112;
    public int ncnnPfldThreadNums = 1;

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
