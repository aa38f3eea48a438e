package com.bribenor.Pipeline;

import com.bribenor.Utils.BaseUtils;

/** Types shared by the pipelines and their owners. */
public class PipelineUtils {
    /** Hears a pipeline's errors, failures on its thread and size changes of its source. */
    public interface PipelineListener extends BaseUtils.OnErrorListener {
        void onSourceSurfaceSizeChanged(int width, int height);
    }
}
