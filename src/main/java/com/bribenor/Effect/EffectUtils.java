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

    /** The face stickers: a 2D sticker and a 3D scene, each opened and closed on its own. */
    public interface FaceUEffectInterface {
        void close2DFaceU();

        void close3DFaceU();

        int open2DFaceU(String path, int rotate, boolean l, boolean h, boolean crop, com.bribenor.FaceUBaseSurface.FaceUBaseSurfaceListener listener);

        int open3DFaceU(String path, String envpath, FaceUEffect.FaceU3DListener listener);
    }

    /** Hears of the face tracking that a makeup follows. */
    public interface OnTrackingListener {
    }

    /** The makeup stage: one makeup render at a time (the beauty SDK's, the RI detector's or none). */
    public interface MakeupEffectInterface {
        int openBDMakeup(String composerPath, String colorPath, String animation, com.alberen.utils.RenderErrCb cb);

        int openFUMakeup(String path, byte[] hairMask, OnTrackingListener faceListener);

        int openRIMakeup(String path, com.alberen.utils.RenderErrCb cb);

        boolean setBDFilter(String filterPath);

        int setComposerNodes(String[] nodes);

        void setFUFilter(String name, double value);

        void setMakeupProtection(boolean enabled, com.alberen.base.RenderManager.GaussianBlurCallback callback);

        void setRIMakeupParameters(com.alberen.utils.EffectParams params);

        boolean updateBDFilterIntensity(float intensity);

        int updateComposerNodes(String composerPath, String colorPath, float intensity);
    }

    /** The lighting stage: closing it draws its source through unchanged. */
    public interface AWLightingInterface extends EffectInterface {
    }

    /**
     * The template-driven live effect at the end of the chain: a template (its effect.cfg and
     * pictures) opened in portrait or landscape, the touches on the view that drive it, and where
     * the view and its drawing lie on screen.
     */
    public interface LiveEffectInterface extends EffectInterface {
        int openEffect(String templatePath, boolean landscape);

        void resetSunsetEffectAction();

        void onTouchEvent(android.view.MotionEvent e);

        void setSurfaceViewport(com.bribenor.BaseRender.DisplayMode mode, int x, int y, int width, int height);

        void setViewLayout(int x, int y, int width, int height);
    }
}
