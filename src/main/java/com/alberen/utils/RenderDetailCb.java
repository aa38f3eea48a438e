package com.alberen.utils;

import com.Pelnotec.PelnotecManager;

/**
 * What a render graph asks of its manager: frame arrival and texture updates, and the latest
 * segmentation mask.
 */
public interface RenderDetailCb extends FrameAvaiableCb {
    PelnotecManager.PelnotecMask onDetectPelnotec();
}
