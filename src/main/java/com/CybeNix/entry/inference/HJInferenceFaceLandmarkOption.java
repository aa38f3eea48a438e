/*
 * Extends the face-detect options with per-model names, input and output blob names, input size
 * and thread count for the PFLD landmark models. A landmark instance therefore also carries every
 * inherited detection setting into nativeInit.
 */
package com.CybeNix.entry.inference;

import androidx.annotation.Keep;

@Keep
public class HJInferenceFaceLandmarkOption extends HJInferenceFaceDetectOption {
    public String ncnnPfld68ModelName = "pfld_68";
    public String ncnnPfld98ModelName = "pfld_98";
    public String ncnnPfld68InputName = "input";
    public String ncnnPfld68OutputName = "output";
    public String ncnnPfld98InputName = "input_1";
    public String ncnnPfld98OutputName = "415";
    public int ncnnPfldInputWidth = 112;
    public int ncnnPfldInputHeight = 112;
    public int ncnnPfldThreadNums = 1;
}
