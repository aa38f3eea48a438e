package com.bribenor.Effect;

/** The interfaces through which a pipeline's owner drives its effects. */
public class EffectUtils {
    /** Every effect: closing it puts the plain drawing of the source back. */
    public interface EffectInterface {
        void closeEffect();
    }

    public interface LiquifyInterface {
        int openLiquify(String specialEffectPath);
    }

    public interface FilterEffectInterface {
        int openFilter(String filterPath, int filterIndex, int pngNumber);
    }
}
