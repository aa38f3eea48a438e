package com.bribenor.Pipeline;

import com.bribenor.Detector.DetectorUtils;
import com.bribenor.Utils.BaseUtils;

/** Types shared by the pipelines and their owners. */
public class PipelineUtils {
    /** Hears a pipeline's errors, failures on its thread and size changes of its source. */
    public interface PipelineListener extends BaseUtils.OnErrorListener {
        void onSourceSurfaceSizeChanged(int width, int height);
    }

    /** The detectors that a pipeline runs and its effects read. */
    public interface DetectorsInterface {
        DetectorUtils.RIFaceDetectorInterface getRIFaceDetectorInterface();

        DetectorUtils.FUFaceDetectorInterface getFUFaceDetectorInterface();

        DetectorUtils.MPHandsDetectorInterface getMPHandsDetectorInterface();

        DetectorUtils.MPFaceMeshDetectorInterface getMPFaceMeshDetectorInterface();
    }
}
