/*
 * Drives a template-based live camera effect on top of a GL renderer: openEffect loads a template
 * directory, starts an MTActionManager on its effect.cfg and shows the source through a movable
 * camera render. On each draw the manager is updated and may call back through mActionListener to
 * move or scale that camera render or to switch to a shader filter registered in init, a neon
 * group built from a head mask and a video, or a sunset group that blends two images under touch
 * control. Each open method first tears down whatever group is active, so at most one group's
 * renders exist at once. openEffect and the setters act only on the work thread, and geometry set
 * before touch handling exists is cached in fields and applied when the BaseTouch2 is created.
 * init must run first; unInit frees the template, the touch handler and the draw hook.
 */
package com.bribenor.Effect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.welsatix.effect.MTActionManager;
import com.welsatix.effect.MTActionTargetListener;
import com.ralrito.utils.LogDebug;
import com.bribenor.BaseGLRenderer;
import com.bribenor.BaseRender;
import com.bribenor.BaseSurface;
import com.bribenor.BitmapBaseSurface;
import com.bribenor.BlendBaseRender;
import com.bribenor.Detector.DetectorUtils;
import com.bribenor.FaceUBaseSurface;
import com.bribenor.FaceUMaskBaseSurface;
import com.bribenor.MediaPlayerInterface;
import com.bribenor.Pipeline.PipelineUtils;
import com.bribenor.SourceBaseSurface;
import com.bribenor.SquareTexturesBaseRender;
import com.bribenor.ToffeeFilterBaseRender;
import com.bribenor.Video2BaseSurface;
import com.utils.base.BaseTouch2;

import java.util.ArrayList;

public class LiveEffect extends BaseEffect implements EffectUtils.LiveEffectInterface
{
    private final static String TAG = "bribenor.Effect.LiveEffect";
    /**
     * Viewport last given to setSurfaceViewport, kept so a BaseTouch2 created later in openEffect
     * starts with it; FIT and zero size until then.
     */
    private BaseRender.DisplayMode  mDisplayMode    = BaseRender.DisplayMode.FIT;
    private int                     mViewportX      = 0;
    private int                     mViewportY      = 0;
    private int                     mViewportWidth  = 0;
    private int                     mViewportHeight = 0;
    /**
     * View layout last given to setViewLayout, cached for the same reason as the viewport fields.
     */
    private int                     mViewX          = 0;
    private int                     mViewY          = 0;
    private int                     mViewWidth      = 0;
    private int                     mViewHeight     = 0;
    /**
     * Rate reported to the renderer through mRunOnDraw.frameRate(), normalized by
     * BaseGLRenderer.getFrameRate in init and setFrameRate.
     */
    private int                     mFrameRate      = 0;

    /**
     * Supplies face data to the neon mask surface through mFaceUListener; null when init got no
     * detectors, in which case face queries return -1.
     */
    private DetectorUtils.RIFaceDetectorInterface mFaceDetector  = null;

    /**
     * Directory of the loaded template, or null when none is loaded; openEffect compares it with
     * the requested path and landscape flag to skip reloading.
     */
    private String      mTemplatePath  = null;
    /**
     * Selects the _landscape variants of the neon video and the sunset images.
     */
    private boolean     mLandscape     = false;
    private MTActionManager mActionManager = null;
    /**
     * Camera render whose anchor and size the action manager's notifications move; it exists only
     * while no filter, neon or sunset group is open.
     */
    private SquareTexturesBaseRender mNormalRender = null;

    private ToffeeFilterBaseRender   mToffeeRender = null;
    /**
     * Wall-clock start of the current filter, from which runOnDraw derives the shader time in
     * seconds.
     */
    private long mToffeeStartTime = 0;
    /**
     * Named shader pairs filled by init and searched by name in openToffeeFilter.
     */
    private final ArrayList<ToffeeFilterBaseRender.ToffeeFilterInfo> mToffeeFilterArray = new ArrayList<>();

    /**
     * Neon group: a player feeding the video surface, a face mask surface, and the render
     * combining them with the source; closeNeonLight releases all four together.
     */
    private MediaPlayerInterface mNeonPlayerInterface = null;
    private Video2BaseSurface    mNeonVideoSurface = null;
    private FaceUMaskBaseSurface mNeonMaskSurface  = null;
    private BaseRender           mNeonRender       = null;

    /**
     * Sunset group: two image surfaces blended over the source by mSunsetRender, whose blend
     * follows touch input.
     */
    private BitmapBaseSurface   mSunsetSunsetSurface = null;
    private BitmapBaseSurface   mSunsetShadowSurface = null;
    private BlendBaseRender     mSunsetRender        = null;

    /**
     * Created on the first open that gets past the draw hook in openEffect and kept across
     * template changes; released only in closeLiveEffect.
     */
    private BaseTouch2 mTouch = null;

    public LiveEffect(BaseGLRenderer renderer) {
        super(null, renderer);
    }

    @Override
    public void onTouchEvent(MotionEvent e) {
        // Events are dropped off the work thread and before openEffect has created the touch
        // handler.
        if (onWorkThread()) {
            if (mTouch != null) {
                mTouch.onTouchEvent(e);
            }
        }
    }

    /**
     * Each close method releases its renders with release() and its surfaces through the renderer,
     * then nulls the field, so calling it again, or when nothing is open, does nothing.
     */
    private void closeCameraMovement() {
        if (mNormalRender != null) {
            mNormalRender.release();
            mNormalRender = null;
        }
    }

    private void closeToffeeFilter() {
        if (mToffeeRender != null) {
            mToffeeRender.release();
            mToffeeRender = null;
        }
    }

    /**
     * The blend render is released before the two image surfaces that are its inputs.
     */
    private void closeSunsetLight() {
        if (mSunsetRender != null) {
            mSunsetRender.release();
            mSunsetRender = null;
        }
        if (mSunsetShadowSurface != null) {
            mRenderer.releaseBaseSurface(mSunsetShadowSurface);
            mSunsetShadowSurface = null;
        }
        if (mSunsetSunsetSurface != null) {
            mRenderer.releaseBaseSurface(mSunsetSunsetSurface);
            mSunsetSunsetSurface = null;
        }
    }

    /**
     * The render goes first, then the video surface before the player that feeds it, then the mask
     * surface.
     */
    private void closeNeonLight() {
        if (mNeonRender != null) {
            mNeonRender.release();
            mNeonRender = null;
        }
        if (mNeonVideoSurface != null) {
            mRenderer.releaseBaseSurface(mNeonVideoSurface);
            mNeonVideoSurface = null;
        }
        if (mNeonPlayerInterface != null) {
            mNeonPlayerInterface.release();
            mNeonPlayerInterface = null;
        }
        if (mNeonMaskSurface != null) {
            mRenderer.releaseBaseSurface(mNeonMaskSurface);
            mNeonMaskSurface = null;
        }
    }

    /**
     * Tears down all four effect groups; every open method calls this first, which is also what
     * frees a group left half built by an earlier failed open.
     */
    private void closeEffects(){
        closeCameraMovement();
        closeToffeeFilter();
        closeSunsetLight();
        closeNeonLight();
    }

    /**
     * Full teardown: template and effects, then the touch handler, then the per-frame hook that
     * openEffect added.
     */
    private void closeLiveEffect() {
        unloadTemplate();
        if (mTouch != null) {
            mTouch.release();
            mTouch = null;
        }
        mRenderer.removeRunOnDraw(mRunOnDraw);
    }

    @Override
    protected void unInit() {
        // Clearing the filter list here means a later init registers each filter once rather than
        // appending a second copy.
        closeLiveEffect();
        mToffeeFilterArray.clear();
        mFaceDetector = null;
        super.unInit();
    }

    /**
     * Bridges the neon mask surface to the face detector; the state-change callback ignores its
     * arguments and no instructions string is supplied.
     */
    private final FaceUBaseSurface.FaceUBaseSurfaceListener mFaceUListener = new FaceUBaseSurface.FaceUBaseSurfaceListener() {
        @Override
        public void onFaceUStateChanged(FaceUBaseSurface faceUBaseSurface, int numFaces, int never) {
        }
        @Override
        public String onGetFaceUInstructions(String sdcardTemp) {
            return null;
        }
        @Override
        public int onGetFaceInfo(FaceUBaseSurface.FaceUFaceInfo[] faceInfos, long time) {
            // Without a detector the mask surface gets -1 instead of face data; otherwise the
            // detector fills faceInfos for the given time and its return value is passed through.
            if (mFaceDetector == null) {
                return -1;
            }
            return mFaceDetector.getRIFacesInfo(time, faceInfos, false);
        }
    };

    /**
     * Builds the plain camera render from source to target at full target size. The anonymous
     * subclass re-applies the FULL viewport whenever the target size changes, and the listener
     * keeps the touch handler's surface size in step; the filter and sunset opens repeat this
     * pattern. Returns false if the renderer could not add the render.
     */
    private boolean openCameraMovement() {
        closeEffects();

        mNormalRender = (SquareTexturesBaseRender) mRenderer.addBaseRender(mSource, new SquareTexturesBaseRender() {
            @Override
            protected void targetSurfaceSizeChanged() {
                super.targetSurfaceSizeChanged();
                setViewport(BaseRender.DisplayMode.FULL, 0, 0, LiveEffect.this.mTarget.getSurfaceWidth(), LiveEffect.this.mTarget.getSurfaceHeight());
            }
        }, mTarget, false);
        if (mNormalRender == null) {
            LogDebug.e(TAG, "openCameraMovement() error! (mNormalRender == null)");
            return false;
        }
        // Sets the viewport once for the current size; the override above handles later size
        // changes.
        mNormalRender.setViewport(BaseRender.DisplayMode.FULL, 0, 0, mTarget.getSurfaceWidth(), mTarget.getSurfaceHeight());
        // Passed to the render so touch coordinates are rescaled to the current target size when
        // it notifies.
        mNormalRender.setListener(()->{
            if (mTouch != null) {
                mTouch.setSurfaceSize(mTarget.getSurfaceWidth(), mTarget.getSurfaceHeight());
            }
        });

        return true;
    }

    /**
     * Builds a ToffeeFilterBaseRender from source to target for the registered entry whose name
     * matches; the names onNotifyEffect routes here each have an entry registered in init. The
     * name is checked before closeEffects, so a null or empty name leaves the current effect
     * running and returns false, after which onNotifyEffect falls back to the camera render.
     */
    private boolean openToffeeFilter(String name) {
        if (name == null || name.equals("")) {
            LogDebug.e(TAG, "openToffeeFilter() error! (name == null || name.equals(\"\"))");
            return false;
        }
        closeEffects();

        for (ToffeeFilterBaseRender.ToffeeFilterInfo info : mToffeeFilterArray) {
            if (info.mName.equals(name)) {
                mToffeeRender = (ToffeeFilterBaseRender) mRenderer.addBaseRender(mSource, new ToffeeFilterBaseRender(info) {
                    @Override
                    protected void targetSurfaceSizeChanged() {
                        super.targetSurfaceSizeChanged();
                        setViewport(BaseRender.DisplayMode.FULL, 0, 0, LiveEffect.this.mTarget.getSurfaceWidth(), LiveEffect.this.mTarget.getSurfaceHeight());
                    }
                }, mTarget, false);
                if (mToffeeRender == null) {
                    return false;
                }
            }
        }
        // Restarting the clock here makes each newly opened filter begin its animation at time 0.
        mToffeeStartTime = System.currentTimeMillis();
        mToffeeRender.setViewport(BaseRender.DisplayMode.FULL, 0, 0, mTarget.getSurfaceWidth(), mTarget.getSurfaceHeight());
        mToffeeRender.setListener(()->{
            if (mTouch != null) {
                mTouch.setSurfaceSize(mTarget.getSurfaceWidth(), mTarget.getSurfaceHeight());
            }
        });

        return true;
    }

    /**
     * Builds the neon group: a face mask surface loaded from the template's headmask entry and
     * sized like the source, a video surface playing NeonLamp.mp4 or NeonLamp_landscape.mp4, and a
     * render combining them with the source. Unlike the other opens, no viewport is set here. On
     * an early false the surfaces already created stay in their fields until the next
     * closeEffects.
     */
    private boolean openNeonLight() {
        closeEffects();

        mNeonMaskSurface = new FaceUMaskBaseSurface();
        // A negative init result aborts the open; the mask takes its face data from
        // mFaceUListener.
        if (mNeonMaskSurface.init(mTemplatePath + "/headmask", mFaceUListener, mSource.getSurfaceWidth(), mSource.getSurfaceHeight()) < 0) {
            return false;
        }
        String path = mTemplatePath + "/NeonLamp";
        if (mLandscape) {
            path += "_landscape";
        }

        mNeonPlayerInterface = new MediaPlayerInterface();
        mNeonVideoSurface = new Video2BaseSurface();
        // The player is handed to the video surface at init; both are released by closeNeonLight.
        if (mNeonVideoSurface.initWithUrl(path + ".mp4", 0, mNeonPlayerInterface, null, null) < 0) {
            return false;
        }
        // Input order: mask first, video second, source third.
        SourceBaseSurface[] inputs = {mNeonMaskSurface, mNeonVideoSurface, mSource};
        mNeonRender = mRenderer.addBaseRender(inputs, null, mTarget, false);
        if (mNeonRender == null) {
            LogDebug.e(TAG, "openNeonLight() error! (mNeonRender == null)");
            return false;
        }
        mNeonRender.setListener(()->{
            if (mTouch != null) {
                mTouch.setSurfaceSize(mTarget.getSurfaceWidth(), mTarget.getSurfaceHeight());
            }
        });

        return true;
    }

    /**
     * Loads sunset.png and shadow.png, or their _landscape versions, from the template into bitmap
     * surfaces and blends them over the source with a BlendBaseRender sized to the full target.
     * BitmapFactory.decodeFile returns null for a missing or undecodable file, and the open then
     * returns false. The touch callback later drives this render's blend action.
     */
    private boolean openSunsetLight() {
        closeEffects();

        String path1 = mTemplatePath + "/sunset";
        String path2 = mTemplatePath + "/shadow";
        if (mLandscape) {
            path1 += "_landscape";
            path2 += "_landscape";
        }

        mSunsetSunsetSurface = new BitmapBaseSurface();
        Bitmap bitmap = BitmapFactory.decodeFile(path1 + ".png");
        if (bitmap == null) {
            LogDebug.e(TAG, "openSunsetLight() error! (sunset bitmap == null)");
            return false;
        }
        if (mSunsetSunsetSurface.init(bitmap, true) < 0) {
            return false;
        }

        mSunsetShadowSurface = new BitmapBaseSurface();
        bitmap = BitmapFactory.decodeFile(path2 + ".png");
        if (bitmap == null) {
            LogDebug.e(TAG, "openSunsetLight() error! (shadow bitmap == null)");
            return false;
        }
        if (mSunsetShadowSurface.init(bitmap, true) < 0) {
            return false;
        }

        // Input order: source first, then the sunset image, then the shadow image.
        SourceBaseSurface[] inputs = {mSource, mSunsetSunsetSurface, mSunsetShadowSurface};
        mSunsetRender = (BlendBaseRender) mRenderer.addBaseRender(inputs, new BlendBaseRender(9) {
            @Override
            protected void targetSurfaceSizeChanged() {
                super.targetSurfaceSizeChanged();
                setViewport(BaseRender.DisplayMode.FULL, 0, 0, LiveEffect.this.mTarget.getSurfaceWidth(), LiveEffect.this.mTarget.getSurfaceHeight());
            }
        }, mTarget, false);
        if (mSunsetRender == null) {
            LogDebug.e(TAG, "openSunsetLight() error! (mSunsetRender == null)");
            return false;
        }
        mSunsetRender.setViewport(BaseRender.DisplayMode.FULL, 0, 0, mTarget.getSurfaceWidth(), mTarget.getSurfaceHeight());
        mSunsetRender.setListener(()->{
            if (mTouch != null) {
                mTouch.setSurfaceSize(mTarget.getSurfaceWidth(), mTarget.getSurfaceHeight());
            }
        });

        return true;
    }

//  移动镜头的Anchor
    private void setCameraMovmentAnchor(float x, float y) {
        // Maps fractional coordinates to target pixels: on a 1080x1920 target, (0.5, 0.5) becomes
        // (540, 960). Does nothing while no camera render exists, as when a filter, neon or sunset
        // group is active.
        if (mNormalRender != null && mTarget != null) {
            mNormalRender.setAnchorOnTarget((int)(mTarget.getSurfaceWidth()*x), (int)(mTarget.getSurfaceHeight()*y));
        }
    }

//  移动镜头的Scale
    private void setCameraMovmentScale(float scale) {
        // Sizes the camera render relative to the whole target, both axes by the same factor: 0.8
        // on a 1080x1920 target gives 864x1536, with any fraction cut off by the int cast.
        if (mNormalRender != null && mTarget != null) {
            mNormalRender.setSizeOnTarget((int)(mTarget.getSurfaceWidth()*scale), (int)(mTarget.getSurfaceHeight()*scale));
        }
    }

    /**
     * Closes effects and finishes the action manager with done(); clearing mTemplatePath means the
     * next openEffect with any path will reload.
     */
    private void unloadTemplate() {
        closeEffects();

        if (mActionManager != null) {
            mActionManager.done();
            mActionManager = null;
        }
        mTemplatePath = null;
    }

    /**
     * Per-frame hook registered in openEffect: reports the cached frame rate, ignores rate changes
     * requested through it, updates the action manager, and feeds the active filter its elapsed
     * time.
     */
    private final BaseGLRenderer.RunOnDraw mRunOnDraw = new BaseGLRenderer.RunOnDraw() {
        @Override
        public int frameRate() {
            return mFrameRate;
        }
        @Override
        public void setFrameRate(int frameRate) {
            return;
        }
        @Override
        public void runOnDraw() {
            if (mActionManager != null) {
                mActionManager.update();
            }
            if (mToffeeRender != null) {
                long currentTime = System.currentTimeMillis();
                // Milliseconds since openToffeeFilter become seconds for the shader: 2500 ms gives
                // 2.5f.
                mToffeeRender.setCurrentTime((float) (currentTime - mToffeeStartTime) / 1000.0f);
            }
        }
    };

    /**
     * Callbacks for the action manager created in openEffect. Anchor and scale notifications move
     * the camera render; anchor requests get null and audio pulse requests get 0.
     */
    private final MTActionTargetListener mActionListener = new MTActionTargetListener() {
        @Override
        public PointF onRequireAnchor(String s) {
            return null;
        }

        @Override
        public int onNotifyAnchor(PointF point) {
            // The point is read as fractions of the target size by setCameraMovmentAnchor.
            setCameraMovmentAnchor(point.x, point.y);
            return 0;
        }

        @Override
        public int onNotifyScale(double scale) {
            setCameraMovmentScale((float) scale);
            return 0;
        }

        @Override
        public int onNotifyEffect(String name) {
            // Maps an effect name to its open method. A name not listed here, or an open that
            // returns false, falls back to the camera render, so a failed or unknown effect shows
            // the camera instead; the result is 0 in every case.
            boolean find = false;
            switch (name) {
                case "灵魂摆动":
                case "燥起来":
                case "终极变色":
                case "快运镜":
                    find = openToffeeFilter(name);
                    break;
                case "日落灯":
                    find = openSunsetLight();
                    break;
                case "跳舞光线":
                    find = openNeonLight();
                    break;
            }
            if (!find) {
                openCameraMovement();
            }
            return 0;
        }

        @Override
        public double onRequireAudioPulse(String s) {
            return 0;
        }
    };

    /**
     * Turns touch down, move and up into the sunset render's blend start, move and stop; while no
     * sunset group is open, touch has no effect.
     */
    private final BaseTouch2.TouchCallback mTouchCallback = new BaseTouch2.TouchCallback() {
        @Override
        public void onTouchDown(float x, float y) {
            if (mSunsetRender != null) {
                mSunsetRender.blendActionStart(x, y);
            }
        }

        @Override
        public void onTouchMove(float x, float y, float p) {
            if (mSunsetRender != null) {
                mSunsetRender.blendActionMove(x, y, p);
            }
        }

        @Override
        public void onTouchUp() {
            if (mSunsetRender != null) {
                mSunsetRender.blendActionStop();
            }
        }
    };

    @Override
    public void resetSunsetEffectAction() {
        // Off the work thread or without a sunset render this does nothing.
        if (onWorkThread()) {
            if (mSunsetRender != null) {
                mSunsetRender.blendActionReset();
            }
        }
    }

    /**
     * Loads a template and shows its camera render. Returns -1 off the work thread, for a null
     * path or when loading fails; 1 if the same path and orientation are already loaded; 0 after a
     * new load. The steps run inside an OpenEffect lambda so that every early false leads to one
     * failure path.
     */
    @Override
    public int openEffect(String templatePath, boolean landscape) {
        if (!onWorkThread()) {
            LogDebug.e(TAG, "openEffect() error! (!onWordThread())");
            return -1;
        }
        if (templatePath == null) {
            LogDebug.e(TAG, "openEffect() error! (path == null)");
            return -1;
        }
        if (templatePath.equals(mTemplatePath) && landscape == mLandscape) {
            return 1;
        }
        // Setup order: hook the per-frame callback, create the touch handler once with the cached
        // geometry, remove the default render, drop the old template, then start the new manager
        // and camera render.
        OpenEffect temp = () -> {
            if (mRenderer.addRunOnDraw(mRunOnDraw) < 0) {
                return false;
            }
            // Only the first open creates the handler, applying the geometry that setViewLayout
            // and setSurfaceViewport cached before it existed.
            if (mTouch == null) {
                mTouch = new BaseTouch2();
                if (mTouch.init(mTouchCallback) < 0) {
                    return false;
                }
                if (mTouch.setSurfaceSize(mTarget.getSurfaceWidth(), mTarget.getSurfaceHeight()) < 0) {
                    return false;
                }
                mTouch.setViewLayout(mViewX, mViewY, mViewWidth, mViewHeight);
                mTouch.setViewport(mDisplayMode, mViewportX, mViewportY, mViewportWidth, mViewportHeight);
            }
            // The template's renders replace the default render; the failure path below brings it
            // back.
            destroyDefaultRender();
            unloadTemplate();

            mTemplatePath = templatePath;
            mLandscape = landscape;
            mActionManager = new MTActionManager();
            // The manager reads the template's effect.cfg and is given mActionListener, through
            // which it switches effects and moves the camera; runOnDraw calls its update each
            // frame.
            if (mActionManager.init(mTemplatePath + "/effect.cfg", mActionListener) < 0) {
                LogDebug.e(TAG, "openEffect() error! (mActionManager.init() < 0)");
                return false;
            }

            if (!openCameraMovement()) {
                return false;
            }
            // Starts the camera centered: on a 1080x1920 target the anchor is (540, 960).
            setCameraMovmentAnchor(0.5f, 0.5f);

            return true;
        };
        if (!temp.openEffect()) {
            // Clearing mTemplatePath lets a retry with the same path get past the already-loaded
            // check instead of returning 1.
            mTemplatePath = null;
            createDefaultRender();
            return -1;
        }
        return 0;
    }

    public void setFrameRate(int frameRate) {
        if (onWorkThread()) {
            // Normalized through BaseGLRenderer.getFrameRate; the renderer reads it back via
            // mRunOnDraw.
            mFrameRate = BaseGLRenderer.getFrameRate(frameRate);
        }
    }

    @Override
    public void setSurfaceViewport(BaseRender.DisplayMode mode, int x, int y, int width, int height) {
        // The values are cached even before touch exists so openEffect can apply them when it
        // creates the handler.
        if (onWorkThread()) {
            mDisplayMode = mode;
            mViewportX = x;
            mViewportY = y;
            mViewportWidth = width;
            mViewportHeight = height;
            if (mTouch != null) {
                mTouch.setViewport(mode, x, y, width, height);
            }
        }
    }

    @Override
    public void setViewLayout(int x, int y, int width, int height) {
        // Same caching as setSurfaceViewport, for the view's position and size.
        if (onWorkThread()) {
            mViewX = x;
            mViewY = y;
            mViewWidth = width;
            mViewHeight = height;
            if (mTouch != null) {
                mTouch.setViewLayout(x, y, width, height);
            }
        }

    }


    /**
     * Passes the base init a setup step that rejects a null source, creates the default render,
     * takes the face detector if detectors were given, stores the normalized frame rate and
     * registers the shader filters; it returns -1 on the first failure and 0 otherwise.
     */
    public int init(SourceBaseSurface source, BaseSurface target, PipelineUtils.DetectorsInterface detectors, int frameRate) {
        return super.init(source, target, () -> {
                if (source == null) {
                    LogDebug.e(TAG, "init() error! (source == null)");
                    return -1;
                }

                if (!createDefaultRender()) {
                    return -1;
                }
                if (detectors != null) {
                    mFaceDetector = detectors.getRIFaceDetectorInterface();
                }
                mFrameRate = BaseGLRenderer.getFrameRate(frameRate);

                // Filter 空间隧道: progress = sin(2t)*0.5+0.5 sweeps 0..1, and the sinusoidal ease
                // turns it into a blur strength of 0.3*(1-cos(2π·progress)), which is 0 at
                // progress 0 and 1 and 0.6 at 0.5. The center stays at (0.5, 0.5) because the
                // linear ease has zero change. Each pixel averages 21 samples along the line to
                // the center, weighted by p-p², with a per-frame offset from the time-based random
                // value; the result is overlay-blended with a vertical color gradient and mixed in
                // by strength*0.75.
                mToffeeFilterArray.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("空间隧道",
                        "attribute vec4 aPosition;\n" +
                                "attribute vec4 aTextureCoord;\n" +
                                "varying vec2 textureCoordinate;\n" +
                                "void main() {\n" +
                                "    gl_Position = aPosition;\n" +
                                "    textureCoordinate = aTextureCoord.xy;\n" +
                                "}",
                        "precision highp float;\n" +
                                "varying highp vec2 textureCoordinate;\n" +
                                "uniform sampler2D inputImageTexture;\n" +
                                "uniform float iGlobalTime;\n" +
                                "const float STRENGTH = 0.6;\n" +
                                "const float PI = 3.141592653589793;\n" +
                                "float Linear_ease(in float begin, in float change, in float duration, in float time) {\n" +
                                "    return change * time / duration + begin;\n" +
                                "}\n" +
                                "float Exponential_easeInOut(in float begin, in float change, in float duration, in float time) {\n" +
                                "    if (time == 0.0)\n" +
                                "        return begin;\n" +
                                "    else if (time == duration)\n" +
                                "        return begin + change;\n" +
                                "    time = time / (duration / 2.0);\n" +
                                "    if (time < 1.0)\n" +
                                "        return change / 2.0 * pow(2.0, 10.0 * (time - 1.0)) + begin;\n" +
                                "    return change / 2.0 * (-pow(2.0, -10.0 * (time - 1.0)) + 2.0) + begin;\n" +
                                "}\n" +
                                "float Sinusoidal_easeInOut(in float begin, in float change, in float duration, in float time) {\n" +
                                "    return -change / 2.0 * (cos(PI * time / duration) - 1.0) + begin;\n" +
                                "}\n" +
                                "float random(in vec3 scale, in float seed) {\n" +
                                "     return fract(sin(iGlobalTime) * 43758.5453);\n" +
                                "}\n" +
                                "vec3 crossFade(in vec2 uv) {\n" +
                                "    return texture2D(inputImageTexture, uv).rgb;\n" +
                                "}\n" +
                                "vec4 getMask(vec2 uv) {\n" +
                                "    vec4 color3 = vec4(1., 1., 1., 1.);\n" +
                                "    vec4 color2 = vec4(.64, .9, 1., 1.);\n" +
                                "    vec4 color1 = vec4(.76, .58, 1., 1.);\n" +
                                "    vec4 retColor;\n" +
                                "    if(uv.y<.5){\n" +
                                "        retColor =  mix(color1, color2, uv.y * 2.);\n" +
                                "    } else {\n" +
                                "        retColor =  mix(color2, color3, (uv.y - .5)*2.);\n" +
                                "    }\n" +
                                "    return retColor;\n" +
                                "}\n" +
                                "float psAdd(float a, float b) {\n" +
                                "    if(a<=.5){\n" +
                                "        return a * b * 2.;\n" +
                                "    } else {\n" +
                                "        return 1. - 2. *(1. -a)*(1.-b);\n" +
                                "    }\n" +
                                "}\n" +
                                "void main() {\n" +
                                "    vec2 texCoord = textureCoordinate;\n" +
                                "    float progress = sin(iGlobalTime * 2.) * 0.5 + 0.5;\n" +
                                "    // Linear interpolate center across center half of the image\n" +
                                "    vec2 center = vec2(Linear_ease(0.5, 0.0, 1.0, progress),0.5);\n" +
                                "    // Mirrored sinusoidal loop. 0->strength then strength->0\n" +
                                "    float strength = Sinusoidal_easeInOut(0.0, STRENGTH, 0.5, progress);\n" +
                                "    vec3 color = vec3(0.0);\n" +
                                "    float total = 0.0;\n" +
                                "    vec2 toCenter = center - texCoord;\n" +
                                "    // randomize the lookup values to hide the fixed number of samples\n" +
                                "    float offset = random(vec3(12.9898, 78.233, 151.7182), 0.0)*0.5;\n" +
                                "    for (float t = 0.0; t <= 20.0; t++) {\n" +
                                "        float percent = (t + offset) / 20.0;\n" +
                                "        float weight = 1.0 * (percent - percent * percent);\n" +
                                "        color += crossFade(texCoord + toCenter * percent * strength) * weight;\n" +
                                "        total += weight;\n" +
                                "    }\n" +
                                "    vec4 oriColor = vec4(color / total, 1.);\n" +
                                "    vec4 maskColor = getMask(texCoord);\n" +
                                "    float ratio = strength * .75;\n" +
                                "    vec4 colorRet = vec4(psAdd(oriColor.r, maskColor.r),\n" +
                                "                         psAdd(oriColor.g, maskColor.g),\n" +
                                "                         psAdd(oriColor.b, maskColor.b),\n" +
                                "                         1.);\n" +
                                "    gl_FragColor = mix(oriColor, colorRet, ratio);\n" +
                                "}"));
                // Filter 凌波微步: a fixed mix of two textures, 25% from inputImageTexture and 75%
                // from inputImageTexture2; it reads no time uniform.
                mToffeeFilterArray.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("凌波微步",
                        "attribute vec4 aPosition;\n" +
                                "attribute vec4 aTextureCoord;\n" +
                                "varying vec2 textureCoordinate;\n" +
                                "void main() {\n" +
                                "    gl_Position = aPosition;\n" +
                                "    textureCoordinate = aTextureCoord.xy;\n" +
                                "}",
                        "precision mediump float; //指定默认精度\n" +
                                "varying vec2 textureCoordinate;\n" +
                                "uniform sampler2D inputImageTexture;\n" +
                                "uniform sampler2D inputImageTexture2;\n" +
                                "void main() {\n" +
                                "    gl_FragColor = mix(texture2D(inputImageTexture, textureCoordinate),\n" +
                                "                       texture2D(inputImageTexture2, textureCoordinate), 0.75);\n" +
                                "}"));
                // Filter 灵魂摆动: f = fract(1.5t) repeats every 2/3 s, and step(f, 0.5) zeroes it for
                // the second half of each period. A second sample zooms toward the center by scale
                // 1-0.8f, down to 0.6 at f=0.5, and is added at 20% over 80% of the plain image,
                // giving a pulsing ghost.
                mToffeeFilterArray.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("灵魂摆动",
                        "attribute vec4 aPosition;\n" +
                                "attribute vec4 aTextureCoord;\n" +
                                "varying vec2 textureCoordinate;\n" +
                                "void main() {\n" +
                                "    gl_Position = aPosition;\n" +
                                "    textureCoordinate = aTextureCoord.xy;\n" +
                                "}",
                        "precision highp float;\n" +
                                "varying highp vec2 textureCoordinate;\n" +
                                "uniform sampler2D inputImageTexture;\n" +
                                "uniform float iGlobalTime;\n" +
                                "vec2 scaleuv(vec2 uv, float s){\n" +
                                "    return (uv - vec2(0.5, 0.5)) * s + vec2(0.5, 0.5);\n" +
                                "}\n" +
                                "void main() {\n" +
                                "    vec2 uv = textureCoordinate;\n" +
                                "    float f = fract(iGlobalTime * 1.5);\n" +
                                "    f = f * step(f, 0.5);\n" +
                                "    float scale = 1.0 - 0.8 * f;\n" +
                                "    vec4 color1 = texture2D(inputImageTexture, uv);\n" +
                                "    vec4 color2 = texture2D(inputImageTexture, scaleuv(uv, scale));\n" +
                                "    gl_FragColor = color1 * 0.8  + color2 * 0.2;\n" +
                                "}"));
                // Filter 燥起来: time = 40t, so one cosine cycle lasts 2π/40, about 0.157 s. Each
                // cycle takes its peak from the ten-entry beats table, indexed by the cycle count
                // mod 10, and progress swings from 0 to that peak. The hue index steps through
                // seven values 0, 1/6 … 1, changing half a cycle out of phase with the beat; the
                // full-brightness color fades to black toward texture y=1 and is screen-blended,
                // 1-(1-a)(1-b), with the image by progress.
                mToffeeFilterArray.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("燥起来",
                        "attribute vec4 aPosition;\n" +
                                "attribute vec4 aTextureCoord;\n" +
                                "varying vec2 textureCoordinate;\n" +
                                "void main() {\n" +
                                "    gl_Position = aPosition;\n" +
                                "    textureCoordinate = aTextureCoord.xy;\n" +
                                "}",
                        "precision mediump float; //指定默认精度\n" +
                                "varying vec2 textureCoordinate;\n" +
                                "uniform sampler2D inputImageTexture;\n" +
                                "uniform float iGlobalTime;\n" +
                                "float psAdd(float a, float b) {\n" +
                                "    if(a<=.5){\n" +
                                "        return a * b * 2.;\n" +
                                "    } else {\n" +
                                "        return 1. - 2. *(1. -a)*(1.-b);\n" +
                                "    }\n" +
                                "}\n" +
                                "vec3 hsb2rgb( in vec3 c ) {\n" +
                                "    vec3 rgb = clamp(abs(mod(c.x*6.0+vec3(0.0,4.0,2.0), 6.0)-3.0)-1.0, 0.0, 1.0 );\n" +
                                "    rgb = rgb*rgb*(3.0-2.0*rgb);\n" +
                                "    return c.z * mix(vec3(1.0), rgb, c.y);\n" +
                                "}\n" +
                                "void main() {\n" +
                                "    float time = iGlobalTime * 40.;\n" +
                                "    //float beats[10] = float[10](1., 0., 1., 0., .5, .5, .5, 0., 1., 1.);\n" +
                                "    float beats[10];\n" +
                                "    beats[0] = 1.;\n" +
                                "    beats[1] = 0.;\n" +
                                "    beats[2] = 1.;\n" +
                                "    beats[3] = 0.;\n" +
                                "    beats[4] = .5;\n" +
                                "    beats[5] = .5;\n" +
                                "    beats[6] = .5;\n" +
                                "    beats[7] = 0.;\n" +
                                "    beats[8] = 1.;\n" +
                                "    beats[9] = 1.;\n" +
                                "    float progress =( cos(time + 3.14159) / 2. + .5 ) * beats[int(floor(mod(time /2./ 3.14159, 10.)))];\n" +
                                "    float timesPi = time / 2. / 3.14159 + .5;\n" +
                                "    float colorIndex = floor(mod(timesPi, 7.)) / 6.;\n" +
                                "    vec4 colorOri = texture2D(inputImageTexture, textureCoordinate);\n" +
                                "    vec3 color = hsb2rgb(vec3(colorIndex,1.0,1.0));\n" +
                                "    vec4 colorAdd = vec4(mix(color, vec3(0.,0.,0.), textureCoordinate.y), 1.);\n" +
                                "    vec4 white = vec4(1.);\n" +
                                "    vec4 colorRet = white - (white - colorOri) * (white - colorAdd);\n" +
                                "    gl_FragColor = mix(colorOri, colorRet, progress);\n" +
                                "}\n"));
                // Filter 炫酷转动: the image is tiled 2x2 by fract(coord*2). speedTime = 1.5t and s =
                // ceil(speedTime) mod 2 alternates every 2/3 s: when s is 1, the halves above and
                // below y=0.5 slide horizontally in opposite directions by up to half a unit, and
                // when s is 0, the left and right halves slide vertically. The +1 keeps
                // coordinates positive before fract.
                mToffeeFilterArray.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("炫酷转动",
                        "attribute vec4 aPosition;\n" +
                                "attribute vec4 aTextureCoord;\n" +
                                "varying vec2 textureCoordinate;\n" +
                                "void main() {\n" +
                                "    gl_Position = aPosition;\n" +
                                "    textureCoordinate = aTextureCoord.xy;\n" +
                                "}",
                        "precision highp float;\n" +
                                "varying highp vec2 textureCoordinate;\n" +
                                "uniform sampler2D inputImageTexture;\n" +
                                "uniform float iGlobalTime;\n" +
                                "void main() {\n" +
                                "    float c = 2.;\n" +
                                "    float speedTime = 1.5 * iGlobalTime;\n" +
                                "    float s = mod(ceil(speedTime), 2.);\n" +
                                "    float mx = textureCoordinate.x + s*(step(textureCoordinate.y, .5) * 2. - 1.) * fract(speedTime) * .5 + 1.;\n" +
                                "    float my = textureCoordinate.y - (1.-s) *(step(textureCoordinate.x, .5) * 2. - 1.) * fract(speedTime) * .5 + 1.;\n" +
                                "    vec2 uv = fract(vec2(mx, my) * c);\n" +
                                "    gl_FragColor = texture2D(inputImageTexture, uv);\n" +
                                "}"));
                // Filter 动感分屏: c = ceil((2t) mod 3) cycles through 1, 2, 3, changing every half
                // second, and the image repeats c×c times; at t=0.7, 1.4 rounds up to 2, giving a
                // 2x2 grid.
                mToffeeFilterArray.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("动感分屏",
                        "attribute vec4 aPosition;\n" +
                                "attribute vec4 aTextureCoord;\n" +
                                "varying vec2 textureCoordinate;\n" +
                                "void main() {\n" +
                                "    gl_Position = aPosition;\n" +
                                "    textureCoordinate = aTextureCoord.xy;\n" +
                                "}",
                        "precision highp float;\n" +
                                "varying highp vec2 textureCoordinate;\n" +
                                "uniform sampler2D inputImageTexture;\n" +
                                "uniform float iGlobalTime;\n" +
                                "void main() {\n" +
                                "    float c = ceil(mod(iGlobalTime * 2., 3.));\n" +
                                "    vec2 uv = fract(textureCoordinate * c);\n" +
                                "    gl_FragColor = texture2D(inputImageTexture, uv);\n" +
                                "}"));
                // Filter 虚拟镜像: pixels right of x=0.5 sample their mirror position 1-x, so the left
                // half is reflected onto the right; the effect does not change over time.
                mToffeeFilterArray.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("虚拟镜像",
                        "attribute vec4 aPosition;\n" +
                                "attribute vec4 aTextureCoord;\n" +
                                "varying vec2 textureCoordinate;\n" +
                                "void main() {\n" +
                                "    gl_Position = aPosition;\n" +
                                "    textureCoordinate = aTextureCoord.xy;\n" +
                                "}",
                        "precision highp float;\n" +
                                "uniform float  iGlobalTime;\n" +
                                "varying highp vec2 textureCoordinate;\n" +
                                "uniform sampler2D inputImageTexture;\n" +
                                "void main() {\n" +
                                "    vec2 uv = textureCoordinate;\n" +
                                "    if(uv.x > 0.5){\n" +
                                "        uv.x = 1.0 - uv.x;\n" +
                                "    }\n" +
                                "    gl_FragColor = texture2D(inputImageTexture, uv);\n" +
                                "}"));
                // Filter 终极变色: the same half-period gate as 灵魂摆动 with a gentler zoom, scale
                // 1-0.3f. Red is also sampled shifted by (-0.04f, +0.04f) and blue by (-0.02f,
                // +0.02f), mixed in at 80% and 40%; at f=0.5 the scale is 0.85 and the red shift
                // 0.02, splitting the colors.
                mToffeeFilterArray.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("终极变色",
                        "attribute vec4 aPosition;\n" +
                                "attribute vec4 aTextureCoord;\n" +
                                "varying vec2 textureCoordinate;\n" +
                                "void main() {\n" +
                                "    gl_Position = aPosition;\n" +
                                "    textureCoordinate = aTextureCoord.xy;\n" +
                                "}",
                        "precision highp float;\n" +
                                "varying highp vec2 textureCoordinate;\n" +
                                "uniform sampler2D inputImageTexture;\n" +
                                "uniform float iGlobalTime;\n" +
                                "vec2 scaleuv(vec2 uv, float s) {\n" +
                                "    return (uv - vec2(0.5, 0.5)) * s + vec2(0.5, 0.5);\n" +
                                "}\n" +
                                "void main() {\n" +
                                "    vec2 uv = textureCoordinate;\n" +
                                "    float f = fract(iGlobalTime * 1.5);\n" +
                                "    f = f * step(f, 0.5);\n" +
                                "    float offsetr = 0.04 * f;\n" +
                                "    float offsetb = 0.02 * f;\n" +
                                "    float scale = 1.0 - 0.3 * f;\n" +
                                "    float r = texture2D(inputImageTexture, scaleuv(uv + vec2(-offsetr, offsetr), scale)).r;\n" +
                                "    float b = texture2D(inputImageTexture, scaleuv(uv + vec2(-offsetb, offsetb), scale)).b;\n" +
                                "    vec4 color1 = texture2D(inputImageTexture, scaleuv(uv , scale));\n" +
                                "    gl_FragColor = vec4(color1.r * 0.2 + r * 0.8, color1.g, color1.b * 0.6 + b * 0.4, 1.);\n" +
                                "}"));
                // Filter Stretch: coordinates are centered to -1..1 and scaled uniformly by k =
                // 1-0.6·sin(f/2), where f = fract(t)·2.677·3.14 for the first three quarters of
                // each second and 0 after. The 16/9 and 9/16 factors on y cancel. k falls to 0.4
                // near fract 0.37, magnifying the center about 2.5x, and is back near 1 by 0.75.
                mToffeeFilterArray.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("Stretch",
                        "attribute vec4 aPosition;\n" +
                                "attribute vec4 aTextureCoord;\n" +
                                "varying vec2 textureCoordinate;\n" +
                                "void main() {\n" +
                                "    gl_Position = aPosition;\n" +
                                "    textureCoordinate = aTextureCoord.xy;\n" +
                                "}",
                        "precision highp float;\n" +
                                "varying highp vec2 textureCoordinate;\n" +
                                "uniform sampler2D inputImageTexture;\n" +
                                "uniform float iGlobalTime;\n" +
                                "void main() {\n" +
                                "    vec2 p = textureCoordinate * 2. - vec2(1.);\n" +
                                "    p.y = p.y * 16./9.;\n" +
                                "    float f = fract(iGlobalTime);\n" +
                                "    f = f * step(f, 0.75) * 2.677 * 3.14;\n" +
                                "    //vec2 cst = vec2( cos(f), sin(f) );\n" +
                                "    //mat2 rot = (1.0 - 0.5 * sin(f / 2.))*mat2(cst.x,-cst.y,cst.y,cst.x);\n" +
                                "    vec2 rp = (1.0 - 0.6 * sin(f / 2.)) * p;\n" +
                                "    rp.y = rp.y * 9./16.;\n" +
                                "    gl_FragColor = texture2D(inputImageTexture, (rp + vec2(1.))*0.5);\n" +
                                "}"));
                // Filter Eglow: a Sobel operator on luma, sampled 2 pixels apart through the
                // iResolution uniform, gives edge strength g = gx²+gy². A teal ripple pattern, z =
                // 1+0.8·sin((r+0.4t)/0.06) with r the negative aspect-corrected distance from the
                // center, is multiplied by g and added to the image, so the ripples show only
                // along edges.
                mToffeeFilterArray.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("Eglow",
                        "attribute vec4 aPosition;\n" +
                                "attribute vec4 aTextureCoord;\n" +
                                "varying vec2 textureCoordinate;\n" +
                                "void main() {\n" +
                                "    gl_Position = aPosition;\n" +
                                "    textureCoordinate = aTextureCoord.xy;\n" +
                                "}",
                        "precision highp float;\n" +
                                "varying highp vec2 textureCoordinate;\n" +
                                "uniform sampler2D inputImageTexture;\n" +
                                "uniform float iGlobalTime;\n" +
                                "uniform vec2 iResolution;\n" +
                                "float d;\n" +
                                "vec2 center = vec2(0.5,0.5);\n" +
                                "float speed = 0.4;\n" +
                                "vec3 bg(vec2 uv) {\n" +
                                "    float invAr = 16. / 9.;\n" +
                                "    vec3 col = vec4(.0, .5 ,0.5,1.0).xyz;\n" +
                                "    vec3 texcol;\n" +
                                "    float x = (center.x-uv.x);\n" +
                                "    float y = (center.y-uv.y) *invAr;\n" +
                                "    float r = -sqrt(x*x + y*y); //uncoment this line to symmetric ripples\n" +
                                "    float z = 1.0 + 0.8*sin((r+iGlobalTime*speed)/0.06);\n" +
                                "    texcol.x = z;\n" +
                                "    texcol.y = z;\n" +
                                "    texcol.z = z;\n" +
                                "    return col*texcol;\n" +
                                "}\n" +
                                "float lookup(vec2 p, float dx, float dy) {\n" +
                                "    vec2 uv = p + vec2(dx * d, dy * d) / iResolution.xy;\n" +
                                "    vec4 c = texture2D(inputImageTexture, uv.xy);\n" +
                                "    // return as luma\n" +
                                "    return 0.2126*c.r + 0.7152*c.g + 0.0722*c.b;\n" +
                                "}\n" +
                                "void main() {\n" +
                                "    d = 2.; // kernel offset\n" +
                                "    vec2 uv = textureCoordinate;\n" +
                                "    // simple sobel edge detection\n" +
                                "    float gx = 0.0;\n" +
                                "    gx += -1.0 * lookup(uv, -1.0, -1.0);\n" +
                                "    gx += -2.0 * lookup(uv, -1.0,  0.0);\n" +
                                "    gx += -1.0 * lookup(uv, -1.0,  1.0);\n" +
                                "    gx +=  1.0 * lookup(uv,  1.0, -1.0);\n" +
                                "    gx +=  2.0 * lookup(uv,  1.0,  0.0);\n" +
                                "    gx +=  1.0 * lookup(uv,  1.0,  1.0);\n" +
                                "    float gy = 0.0;\n" +
                                "    gy += -1.0 * lookup(uv, -1.0, -1.0);\n" +
                                "    gy += -2.0 * lookup(uv,  0.0, -1.0);\n" +
                                "    gy += -1.0 * lookup(uv,  1.0, -1.0);\n" +
                                "    gy +=  1.0 * lookup(uv, -1.0,  1.0);\n" +
                                "    gy +=  2.0 * lookup(uv,  0.0,  1.0);\n" +
                                "    gy +=  1.0 * lookup(uv,  1.0,  1.0);\n" +
                                "    float g = gx*gx + gy*gy;\n" +
                                "    vec4 col = texture2D(inputImageTexture, uv);\n" +
                                "    vec4 bgColor = vec4(bg(uv), 1.);\n" +
                                "    gl_FragColor = col + bgColor * g;\n" +
                                "}\n"));
                // Filter 快运镜: with f = fract(1.5t), step(0.5, f) switches the second half to 1-f,
                // giving a triangle wave from 0 up to 0.5 and back every 2/3 s; for example f=0.7
                // becomes 0.3. The image zooms smoothly by scale 1-0.8f, reaching 0.6 at the peak.
                mToffeeFilterArray.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("快运镜",
                        "attribute vec4 aPosition;\n" +
                                "attribute vec4 aTextureCoord;\n" +
                                "varying vec2 textureCoordinate;\n" +
                                "void main() {\n" +
                                "    gl_Position = aPosition;\n" +
                                "    textureCoordinate = aTextureCoord.xy;\n" +
                                "}",
                        "precision highp float;\n" +
                                "varying highp vec2 textureCoordinate;\n" +
                                "uniform sampler2D inputImageTexture;\n" +
                                "uniform float iGlobalTime;\n" +
                                "vec2 scaleuv(vec2 uv, float s){\n" +
                                "    return (uv - vec2(0.5, 0.5)) * s + vec2(0.5, 0.5);\n" +
                                "}\n" +
                                "void main() {\n" +
                                "    vec2 uv = textureCoordinate;\n" +
                                "    float f = fract(iGlobalTime * 1.5);\n" +
                                "    float step = step(0.5, f);\n" +
                                "    f = step + (1.0 - step / 0.5) * f;\n" +
                                "    float scale = 1.0 - 0.8 * f;\n" +
                                "    gl_FragColor = texture2D(inputImageTexture, scaleuv(uv, scale));\n" +
                                "}"));

                return 0;
        });
    }

}
