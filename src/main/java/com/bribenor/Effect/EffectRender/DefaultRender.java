package com.bribenor.Effect.EffectRender;

import com.bribenor.BaseRender;
import com.bribenor.SquareTexturesBaseRender;

/**
 * An effect's plain drawing: the source copied over the whole target, following the target's
 * size.
 */
public class DefaultRender extends SquareTexturesBaseRender {
    @Override
    protected int onInitRender() {
        fillTarget();
        return super.onInitRender();
    }

    @Override
    protected void targetSurfaceSizeChanged() {
        super.targetSurfaceSizeChanged();
        fillTarget();
    }

    private void fillTarget() {
        int width = mTargetBaseSurface.getSurfaceWidth();
        int height = mTargetBaseSurface.getSurfaceHeight();
        if (width > 0 && height > 0) {
            setViewport(BaseRender.DisplayMode.FULL, 0, 0, width, height);
        }
    }
}
