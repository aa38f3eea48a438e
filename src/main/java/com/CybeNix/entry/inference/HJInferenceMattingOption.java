package com.CybeNix.entry.inference;

import androidx.annotation.Keep;

@Keep
public class HJInferenceMattingOption {
    public String modelRoot = "";

    public String ncnnRvmModelName = "rvm_mobilenetv3.ncnn";
    public boolean ncnnUseGPU = false;
    public int ncnnThreadNums = 1;

    /**
     * A fraction, not a pixel count; the default is 0.25.
     */
    public float ncnnRvmDownsampleRatio = 0.25f;
}
