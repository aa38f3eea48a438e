/*
 * Drives switchable video effects on an OpenGL renderer. A configuration-driven action manager is
 * advanced once per drawn frame and calls back with an effect name, an anchor point or a scale,
 * and the plugin swaps the render chain between source and target to match. One of four chains is
 * built at a time: a plain square-texture pass, a time-animated shader filter looked up by name, a
 * bitmap blend that also takes touch input, or a head-masked video overlay. Each start method
 * tears down whatever chain is attached, and a failed or unknown effect falls back to the square
 * pass. Calls go constructor, initialize, startEffect, then release; the public entry points and
 * the start and release helpers return early unless they run on the renderer's work thread.
 */
package com.bralefen.video_render.plugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.welsatix.effect.MTActionManager;
import com.welsatix.effect.MTActionTargetListener;
import com.bribenor.BaseGLRenderer;
import com.bribenor.BaseRender;
import com.bribenor.BaseSurface;
import com.bribenor.BitmapBaseSurface;
import com.bribenor.BlendBaseRender;
import com.bribenor.FaceUBaseSurface;
import com.bribenor.FaceUMaskBaseSurface;
import com.bribenor.MediaPlayerInterface;
import com.bribenor.SourceBaseSurface;
import com.bribenor.SquareTexturesBaseRender;
import com.bribenor.ToffeeFilterBaseRender;
import com.bribenor.Video2BaseSurface;
import com.utils.base.BaseTouch2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class EffectsOnDancingPlugin {
    // 所有滤镜共用的顶点着色器
    private static final String FILTER_VERTEX =
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    textureCoordinate = aTextureCoord.xy;\n" +
            "}";

    /**
     * Held weakly so the plugin does not keep the renderer alive; methods that read it treat a
     * cleared reference as failure and return -1 or do nothing.
     */
    private final WeakReference<BaseGLRenderer> rendererRef;

    /**
     * Reported to the renderer through runOnDraw's frameRate(); fixed at construction after
     * passing through BaseGLRenderer.getFrameRate.
     */
    private final int frameRate;

    /**
     * Created by startEffect from the effect config and advanced once per frame by runOnDraw; null
     * whenever no effect is running.
     */
    private MTActionManager   actionManager;
    /**
     * Video overlay chain from startNeonLamp: the mask and video surfaces feed neonRender together
     * with the source, and the player belongs to the video surface; releaseNeonLamp frees all four
     * together.
     */
    private MediaPlayerInterface mediaPlayer;
    private FaceUMaskBaseSurface headMaskSurface;
    private Video2BaseSurface   videoSurface;
    private BaseRender          neonRender;
    /**
     * Sunset chain from startSunset: two bitmap surfaces blended with the source by blendRender,
     * which is also the only render that touch input reaches; releaseSunset frees all three.
     */
    private BitmapBaseSurface   sunsetSurface;
    private BitmapBaseSurface   shadowSurface;
    private BlendBaseRender     blendRender;
    /**
     * Plain pass used when no other chain is attached; it is the only render that anchor and scale
     * notifications move or resize.
     */
    private SquareTexturesBaseRender squareRender;
    /**
     * Shader filter from startToffeeFilter; runOnDraw feeds it elapsed time only when it is a
     * ToffeeFilterBaseRender.
     */
    private BaseRender          filterRender;

    /**
     * Selects the _landscape variant of the sunset, shadow and video asset files, but not of the
     * head mask.
     */
    private boolean         landscape;
    /**
     * All three are null before initialize and after release; initialize treats non-null as
     * already initialized, and the helpers that need the surfaces return -1 while they are null.
     */
    private WeakReference<SourceBaseSurface>        sourceSurfaceRef;
    private WeakReference<BaseSurface>              surfaceRef;
    private WeakReference<FaceUBaseSurface.FaceUBaseSurfaceListener> listenerRef;

    /**
     * Asset directory from the last successful startEffect; the sunset and video effects build
     * their file paths from it.
     */
    private String      effectDir;
    /**
     * Reset whenever a filter starts, so each filter's animation begins at time zero.
     */
    private long        startTimeMillis;
    /**
     * Named shader programs added by initialize and cleared by release; startToffeeFilter picks an
     * entry by exact name.
     */
    private final ArrayList<ToffeeFilterBaseRender.ToffeeFilterInfo> toffeeFilterInfos = new ArrayList<>();

    /**
     * Receives MotionEvents from onTouchEvent and reports them through touchCallback; its surface,
     * viewport and layout sizes come from the three public setters.
     */
    private final BaseTouch2    touchHelper     = new BaseTouch2();
    /**
     * Added to the renderer at the end of initialize and removed in release.
     */
    private final BaseGLRenderer.RunOnDraw  runOnDrawCallback   = new BaseGLRenderer.RunOnDraw() {
        @Override
        public int frameRate() {
            return frameRate;
        }

        @Override
        public void runOnDraw() {
            // Does nothing until startEffect has created a manager.
            if(actionManager != null) {
                actionManager.update();
            }
            if (filterRender != null && filterRender instanceof ToffeeFilterBaseRender) {
                ToffeeFilterBaseRender toffeeFilterBaseRender = (ToffeeFilterBaseRender)filterRender;
                // Seconds since the filter started, as a float: 2500 ms elapsed gives 2.5f.
                toffeeFilterBaseRender.setCurrentTime((System.currentTimeMillis() - startTimeMillis) / 1000.f);
            }
        }

        @Override
        public void setFrameRate(int fps) {

        }
    };
    /**
     * Audio pulse and anchor requests get fixed answers (0 and null); the three notifications act
     * on the current chain and all report 0, except the effect notification, which returns the
     * setup result.
     */
    private final MTActionTargetListener actionTargetListener = new MTActionTargetListener() {
        @Override
        public double onRequireAudioPulse(String seed) {
            return 0;
        }

        @Override
        public PointF onRequireAnchor(String seed) {
            return null;
        }

        @Override
        public int onNotifyAnchor(PointF anchor) {
            // x and y are fractions of the target size; applyAnchor converts them to pixels.
            applyAnchor(anchor.x, anchor.y);
            return 0;
        }

        @Override
        public int onNotifyEffect(String name) {
            int ret = -1;

            // A name outside these cases, or a start method that fails, leaves ret at -1.
            switch (name) {
                case "日落灯":
                    ret = startSunset(effectDir);
                    break;
                case "跳舞光线":
                    ret = startNeonLamp(effectDir, listenerRef.get());
                    break;
                case "燥起来":
                case "灵魂摆动":
                case "终极变色":
                case "快运镜":
                    ret = startToffeeFilter(name);
                    break;
            }

            // Falls back to the plain square pass so the target still gets a render chain; the
            // returned value then reflects that setup.
            if(ret < 0) {
                ret = initSquareRender();
            }

            return ret;
        }

        @Override
        public int onNotifyScale(double scale) {
            // The double scale is narrowed to float before it is applied to the target size.
            scaleTarget((float)scale);
            return 0;
        }

    };
    /**
     * Touches go only to the sunset blend render; while any other chain is active they are
     * dropped.
     */
    private final BaseTouch2.TouchCallback touchCallback        = new BaseTouch2.TouchCallback() {
        @Override
        public void onTouchDown(float x, float y) {
            if (blendRender != null) {
                blendRender.blendActionStart(x, y);
            }
        }

        @Override
        public void onTouchMove(float x, float y, float diameter) {
            if (blendRender != null) {
                blendRender.blendActionMove(x, y, diameter);
            }
        }

        @Override
        public void onTouchUp() {
            if (blendRender != null) {
                blendRender.blendActionStop();
            }
        }
    };

    public EffectsOnDancingPlugin(BaseGLRenderer renderer, int frameRate) {
        rendererRef = new WeakReference<>(renderer);
        // The renderer is only referenced weakly here; nothing is registered with it until
        // initialize.
        this.frameRate = BaseGLRenderer.getFrameRate(frameRate);
    }

    /**
     * Sizes the square pass as a fraction of the target: scale 0.5 on a 1080x1920 target gives
     * 540x960.
     */
    private void scaleTarget(float scale) {
        BaseSurface target = surfaceRef.get();
        if(squareRender != null && target != null) {
            squareRender.setSizeOnTarget(
                    (int)(target.getSurfaceWidth() * scale),
                    (int)(target.getSurfaceHeight() * scale));
        }
    }

    /**
     * Stops the action manager before the renders, then leaves no chain attached.
     */
    private void releaseEffect() {
        if (actionManager != null) {
            actionManager.done();
            actionManager = null;
        }

        releaseRenders();
    }

    /**
     * The filter, sunset and video helpers each return early off the work thread or once the
     * renderer is gone, while the square render is released unconditionally.
     */
    private void releaseRenders() {
        releaseFilter();

        releaseSunset();

        releaseNeonLamp();

        // BaseSurface 不用释放
        if (squareRender != null) {
            squareRender.release();
            squareRender = null;
        }
    }

    /**
     * The render that reads the surfaces is released first, then the video surface before its
     * player, then the mask; each field is nulled so a repeat call skips it.
     */
    private void releaseNeonLamp() {
        final BaseGLRenderer renderer = rendererRef.get();
        if (renderer == null || renderer.getWorkThread() != Thread.currentThread()) {
            return;
        }

        if(neonRender != null) {
            neonRender.release();
            neonRender = null;
        }

        if(videoSurface != null) {
            renderer.releaseBaseSurface(videoSurface);
            videoSurface = null;
        }

        if(mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (headMaskSurface != null) {
            renderer.releaseBaseSurface(headMaskSurface);
            headMaskSurface = null;
        }
    }

    /**
     * The blend render goes before the two bitmap surfaces it reads, and every field is nulled
     * after release.
     */
    private void releaseSunset() {
        final BaseGLRenderer renderer = rendererRef.get();
        if (renderer == null || renderer.getWorkThread() != Thread.currentThread()) {
            return;
        }

        if (blendRender != null) {
            blendRender.release();
            blendRender = null;
        }

        if (shadowSurface != null) {
            renderer.releaseBaseSurface(shadowSurface);
            shadowSurface = null;
        }

        if (sunsetSurface != null) {
            renderer.releaseBaseSurface(sunsetSurface);
            sunsetSurface = null;
        }
    }

    private void releaseFilter() {
        final BaseGLRenderer renderer = rendererRef.get();
        if (renderer == null || renderer.getWorkThread() != Thread.currentThread()) {
            return;
        }

        if(filterRender != null) {
            filterRender.release();
            filterRender = null;
        }
    }

    /**
     * Rebuilds the square pass from source to target; it returns -1 when the renderer, either
     * surface or the added render is missing. It has no thread check of its own, so it relies on
     * callers already being on the work thread.
     */
    private int initSquareRender() {
        final BaseGLRenderer renderer = rendererRef.get();
        if (renderer == null || sourceSurfaceRef == null || surfaceRef == null) {
            return -1;
        }

        final SourceBaseSurface source = sourceSurfaceRef.get();
        final BaseSurface target = surfaceRef.get();
        if(source == null || target == null) {
            return -1;
        }

        // Releasing every chain first keeps only the new square pass attached.
        releaseRenders();

        // This subclass resets the viewport to the source's full size on every source size change.
        squareRender = (SquareTexturesBaseRender) renderer.addBaseRender(source, new SquareTexturesBaseRender() {
            // 覆盖以改变默认的视口长宽
            @Override
            protected void sourceSurfaceSizeChanged(SourceBaseSurface source) {
                super.sourceSurfaceSizeChanged(source);
                setViewport(BaseRender.DisplayMode.FULL, 0, 0, source.getSurfaceWidth(), source.getSurfaceHeight());
            }
        }, target, false);
        // A null result means the renderer did not accept the render; the cast passes null
        // through.
        if(squareRender == null) {
            return -1;
        }

        // 缺省视口长宽是目标的长宽
        squareRender.setViewport(BaseRender.DisplayMode.FULL, 0, 0, source.getSurfaceWidth(), source.getSurfaceHeight());

        return 0;
    }

    /**
     * Needs a non-empty directory and a live listener. Any failure after releaseRenders unwinds
     * the partial chain through releaseNeonLamp and returns -1, which sends onNotifyEffect to the
     * square-pass fallback.
     */
    private int startNeonLamp(String dir, FaceUBaseSurface.FaceUBaseSurfaceListener listener) {
        if (dir == null || dir.equals("") || listener == null) {
            return -1;
        }

        final BaseGLRenderer renderer = rendererRef.get();
        if (renderer == null || renderer.getWorkThread() != Thread.currentThread()) {
            return -1;
        }

        if (sourceSurfaceRef == null || surfaceRef == null) {
            return -1;
        }

        final SourceBaseSurface source = sourceSurfaceRef.get();
        final BaseSurface target = surfaceRef.get();
        if(source == null || target == null) {
            return -1;
        }

        releaseRenders();

        String path;
        headMaskSurface = new FaceUMaskBaseSurface();
        // With dir "/fx" the mask loads from "/fx/headmask" in both orientations.
        path = dir + "/headmask";
        if(headMaskSurface.init(path, listener, source.getSurfaceWidth(), source.getSurfaceHeight()) < 0) {
            releaseNeonLamp();
            return -1;
        }

        path = dir + "/NeonLamp";
        // With dir "/fx" in landscape the video path becomes "/fx/NeonLamp_landscape.mp4".
        if(landscape) {
            path += "_landscape";
        }
        mediaPlayer = new MediaPlayerInterface();
        videoSurface = new Video2BaseSurface();
        if(videoSurface.initWithUrl(path + ".mp4", 0, mediaPlayer, null, null) < 0) {
            releaseNeonLamp();
            return -1;
        }
        // 把视频用头部遮罩混合一下
        SourceBaseSurface [] multiSources = new SourceBaseSurface[3];
        // The render takes its inputs in this order: mask, video, then the original source.
        multiSources[0] = headMaskSurface;
        multiSources[1] = videoSurface;
        multiSources[2] = source;
        // No render object is supplied here, unlike the other chains.
        neonRender = renderer.addBaseRender(multiSources, null, target, false);
        if(neonRender == null) {
            releaseNeonLamp();
            return -1;
        }

        return 0;
    }

    /**
     * Needs a non-empty directory and the work thread; each failure after releaseRenders unwinds
     * through releaseSunset and returns -1.
     */
    private int startSunset(String dir) {
        if(dir == null || dir.equals("")) {
            return -1;
        }

        final BaseGLRenderer renderer = rendererRef.get();
        if(renderer == null || renderer.getWorkThread() != Thread.currentThread()) {
            return -1;
        }

        if(sourceSurfaceRef == null || surfaceRef == null) {
            return -1;
        }

        final SourceBaseSurface source = sourceSurfaceRef.get();
        final BaseSurface target = surfaceRef.get();
        if(source == null || target == null) {
            return -1;
        }

        releaseRenders();

        // With dir "/fx" in landscape the files are "/fx/sunset_landscape.png" and
        // "/fx/shadow_landscape.png".
        String sunsetPath = dir + "/sunset";
        String shadowPath = dir + "/shadow";
        if (landscape) {
            sunsetPath += "_landscape";
            shadowPath += "_landscape";
        }

        sunsetSurface = new BitmapBaseSurface();
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, so
        // init's result decides whether the step fails.
        Bitmap bitmap = BitmapFactory.decodeFile(sunsetPath + ".png");
        if(sunsetSurface.init(bitmap, true) < 0) {
            releaseSunset();
            return -1;
        }

        shadowSurface = new BitmapBaseSurface();
        bitmap = BitmapFactory.decodeFile(shadowPath + ".png");
        if(shadowSurface.init(bitmap, true) < 0) {
            releaseSunset();
            return -1;
        }

        // 把源与日光混合一下
        SourceBaseSurface [] multiSources = new SourceBaseSurface[3];
        // The source comes first because the viewport override below follows only the first input.
        multiSources[0] = source;
        multiSources[1] = sunsetSurface;
        multiSources[2] = shadowSurface;
        // The override reacts only when the first input changes size, so resized bitmap inputs do
        // not move the viewport.
        blendRender = (BlendBaseRender) renderer.addBaseRender(multiSources, new BlendBaseRender(9) {
            @Override
            protected void sourceSurfaceSizeChanged(SourceBaseSurface source) {
                super.sourceSurfaceSizeChanged(source);
                if (source == mSourceBaseSurfaces[0]) {
                    // 按第一个源显示
                    setViewport(DisplayMode.FULL, 0, 0, source.getSurfaceWidth(), source.getSurfaceHeight());
                }
            }
        }, target, false);
        if(blendRender == null) {
            releaseSunset();
            return -1;
        }

        // Sets the initial viewport from the current source size before any size-change callback
        // has fired.
        blendRender.setViewport(BaseRender.DisplayMode.FULL, 0, 0, source.getSurfaceWidth(), source.getSurfaceHeight());

        return 0;
    }

    /**
     * Needs a non-empty name that matches an entry added by initialize.
     */
    private int startToffeeFilter(String name) {
        if (name == null || name.equals("")) {
            return -1;
        }

        final BaseGLRenderer renderer = rendererRef.get();
        if(renderer == null || renderer.getWorkThread() != Thread.currentThread()) {
            return -1;
        }

        if(sourceSurfaceRef == null || surfaceRef == null) {
            return -1;
        }

        final SourceBaseSurface source = sourceSurfaceRef.get();
        final BaseSurface target = surfaceRef.get();
        if(source == null || target == null) {
            return -1;
        }

        releaseRenders();

        // Matches are exact and the first match wins; the loop stops once a render is added.
        for (ToffeeFilterBaseRender.ToffeeFilterInfo filterInfo:toffeeFilterInfos) {
            if (filterInfo.mName.equals(name)) {
                filterRender = renderer.addBaseRender(source, new ToffeeFilterBaseRender(filterInfo) {
                    // 覆盖以改变默认的视口长宽
                    @Override
                    protected void sourceSurfaceSizeChanged(SourceBaseSurface source) {
                        super.sourceSurfaceSizeChanged(source);
                        setViewport(DisplayMode.FULL, 0, 0, source.getSurfaceWidth(), source.getSurfaceHeight());
                    }
                }, target, false);

                break;
            }
        }

        // No matching name, or a rejected render, leaves filterRender null because releaseRenders
        // cleared it.
        if(filterRender == null) {
            releaseFilter();
            return -1;
        }

        // The clock starts only after the filter is attached, so its first frame sees time near
        // zero.
        startTimeMillis = System.currentTimeMillis();
        // 缺省视口长宽是目标的长宽
        filterRender.setViewport(BaseRender.DisplayMode.FULL, 0, 0, source.getSurfaceWidth(), source.getSurfaceHeight());

        return  0;
    }

    /**
     * Converts fractional coordinates to target pixels: x 0.5 on a 1080-wide target gives 540.
     * Unlike scaleTarget, it tolerates a null surfaceRef.
     */
    private void applyAnchor(float x, float y) {
        BaseSurface target = surfaceRef != null ? surfaceRef.get() : null;
        if(squareRender != null && target != null) {
            squareRender.setAnchorOnTarget((int)(target.getSurfaceWidth() * x), (int)(target.getSurfaceHeight() * y));
        }
    }

    // 外部可调接口，必须与创建它的线程为同一线程
    public void setSurfaceSize(int width, int height) {
        final BaseGLRenderer renderer = rendererRef.get();
        if(renderer == null || renderer.getWorkThread() != Thread.currentThread()) {
            return;
        }

        if(touchHelper != null) {
            // Only the touch mapping uses these sizes; the render chains keep their own viewports.
            touchHelper.setSurfaceSize(width, height);
        }
    }

    // 外部可调接口，必须与创建它的线程为同一线程
    public void setViewport2(BaseRender.DisplayMode mode, int x, int y, int width, int height) {
        final BaseGLRenderer renderer = rendererRef.get();
        if(renderer == null || renderer.getWorkThread() != Thread.currentThread()) {
            return;
        }

        if(touchHelper != null) {
            // This viewport is for touch mapping only; the render viewports set in the start
            // methods are left alone.
            touchHelper.setViewport(mode, x, y, width, height);
        }
    }

    // 外部可调接口，必须与创建它的线程为同一线程
    public void setViewLayout(int offsetX, int offsetY, int width, int height) {
        final BaseGLRenderer renderer = rendererRef.get();
        if(renderer == null || renderer.getWorkThread() != Thread.currentThread()) {
            return;
        }

        if(touchHelper != null) {
            // Layout offsets and size go to the touch mapping only.
            touchHelper.setViewLayout(offsetX, offsetY, width, height);
        }
    }

    /*
     * 初始化渲染
     * 返回 0 表示初始化成功
     * 返回  1 表示已经初始化过
     * 返回 -1 表示初始化失败
     * 必须与去初始化相对应，最好不要多次调用
     */
    public int initialize(SourceBaseSurface source, BaseSurface target, FaceUBaseSurface.FaceUBaseSurfaceListener listener, boolean landscape) {
        final BaseGLRenderer renderer = rendererRef.get();
        if (renderer == null || renderer.getWorkThread() != Thread.currentThread()) {
            return -1;
        }

        // Either reference being set counts as initialized, even if its target has been collected.
        if (sourceSurfaceRef != null || surfaceRef != null) {
            return 1;
        }

        sourceSurfaceRef = new WeakReference<>(source);
        surfaceRef = new WeakReference<>(target);
        listenerRef = new WeakReference<>(listener);
        this.landscape = landscape;
        // On failure, release clears the references so a later initialize can retry; the filter
        // list and draw callback have not been added yet.
        if (initSquareRender() < 0) {
            release();
            return -1;
        }

        // Radial blur toward the centre with a gradient mask blended over it. progress =
        // sin(2t)*0.5+0.5 stays in 0..1, and strength rises from 0 to 0.6 at progress 0.5 and back
        // to 0 at 1. Twenty-one weighted samples are averaged, and the mask result is mixed in by
        // strength*0.75.
        toffeeFilterInfos.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("空间隧道",
                FILTER_VERTEX,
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
        // Mixes inputImageTexture with inputImageTexture2 at 75% of the second; it is the only
        // program here that samples a second texture.
        toffeeFilterInfos.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("凌波微步",
                FILTER_VERTEX,
                "precision mediump float; //指定默认精度\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "void main() {\n" +
                "    gl_FragColor = mix(texture2D(inputImageTexture, textureCoordinate),\n" +
                "                       texture2D(inputImageTexture2, textureCoordinate), 0.75);\n" +
                "}"));
        // f = fract(1.5t) is zeroed for the second half of each cycle, and the output is 80% of
        // the frame plus 20% of a zoomed copy. For example, t 0.2 gives f 0.3 and scale 0.76.
        toffeeFilterInfos.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("灵魂摆动",
                FILTER_VERTEX,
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
        // Time runs 40 times faster. A ten-entry beat table gates a cosine pulse, and colorIndex
        // steps through seven hues; each hue fades to black down the frame and is screen-blended
        // onto the frame by that pulse.
        toffeeFilterInfos.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("燥起来",
                FILTER_VERTEX,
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
        // Tiles the frame 2x2. s = mod(ceil(1.5t), 2) alternates between shifting x, with opposite
        // signs above and below the middle, and shifting y, with opposite signs left and right of
        // the middle.
        toffeeFilterInfos.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("炫酷转动",
                FILTER_VERTEX,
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
        // c = ceil(mod(2t, 3)) cycles the tiling through 1, 2 and 3 copies per axis. For example,
        // t 0.7 gives mod 1.4, so c is 2 and the frame shows 2x2.
        toffeeFilterInfos.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("动感分屏",
                FILTER_VERTEX,
                "precision highp float;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform float iGlobalTime;\n" +
                        "void main() {\n" +
                        "    float c = ceil(mod(iGlobalTime * 2., 3.));\n" +
                        "    vec2 uv = fract(textureCoordinate * c);\n" +
                        "    gl_FragColor = texture2D(inputImageTexture, uv);\n" +
                        "}"));
        // Mirrors the left half onto the right by reflecting x above 0.5.
        toffeeFilterInfos.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("虚拟镜像",
                FILTER_VERTEX,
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
        // During the first half of each 1/1.5-second cycle, the frame zooms in by up to 0.3 of the
        // scale while red and blue are sampled at small diagonal offsets and blended with the
        // unshifted colour.
        toffeeFilterInfos.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("终极变色",
                FILTER_VERTEX,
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
        // Maps coordinates to -1..1 with a 16:9 aspect correction and scales them by 1 -
        // 0.6*sin(f/2). Here f follows fract(t) for the first 75% of each second and is zeroed for
        // the rest.
        toffeeFilterInfos.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("Stretch",
                FILTER_VERTEX,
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
        // Applies a Sobel filter to luma, with samples offset by d pixels through iResolution. It
        // then adds a time-rippled background colour weighted by the squared gradient, so only
        // edges pick up the ripple.
        toffeeFilterInfos.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("Eglow",
                FILTER_VERTEX,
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
        // Turns f into a triangle wave: below 0.5 it is unchanged, and from 0.5 on it becomes 1 -
        // f. For example, f 0.75 gives 0.25 and scale 0.8, with the deepest zoom, scale 0.6, at f
        // 0.5.
        toffeeFilterInfos.add(new ToffeeFilterBaseRender.ToffeeFilterInfo("快运镜",
                FILTER_VERTEX,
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

        // Added only after a successful setup, so per-frame updates never run against an
        // uninitialized plugin.
        renderer.addRunOnDraw(runOnDrawCallback);

        // Touch callbacks are connected last; until then the helper has no callback to report to.
        touchHelper.init(touchCallback);

        return  0;
    }

    // 外部可调接口，必须与创建它的线程为同一线程
    public void onTouchEvent(MotionEvent event) {
        final BaseGLRenderer renderer = rendererRef.get();
        if(renderer == null || renderer.getWorkThread() != Thread.currentThread()) {
            return ;
        }

        if(touchHelper != null) {
            // Events reach the blend render only while the sunset chain is active.
            touchHelper.onTouchEvent(event);
        }
    }

    // 外部可调接口，必须与创建它的线程为同一线程
    public int startEffect(String dir) {
        final BaseGLRenderer renderer = rendererRef.get();
        if(renderer == null || renderer.getWorkThread() != Thread.currentThread()) {
            return -1;
        }

        // The old manager and every chain are torn down first, so a failed start leaves nothing
        // running.
        releaseEffect();

        actionManager = new MTActionManager();
        // The config is read from dir + "/effect.cfg"; on failure the partly built manager is
        // finished and dropped.
        if(actionManager.init(dir + "/effect.cfg", actionTargetListener) < 0) {
            actionManager.done();
            actionManager = null;
            return -1;
        }
        // Set only after the config loads, so the effect callbacks build paths from the directory
        // that was accepted.
        effectDir = dir;

        // The result is ignored: the effect starts on the plain square pass, and the centred
        // anchor below is applied to it.
        initSquareRender();

        // Centres the square pass on the target, at half its width and half its height.
        applyAnchor(.5f, .5f);

        return 0;
    }

    public void release() {
        final BaseGLRenderer renderer = rendererRef.get();
        // Off the work thread this does nothing, and the references stay set, so initialize keeps
        // returning 1.
        if(renderer != null && renderer.getWorkThread() == Thread.currentThread()) {
            touchHelper.release();

            releaseEffect();

            renderer.removeRunOnDraw(runOnDrawCallback);

            // Clearing the list lets a later initialize refill it without duplicates.
            toffeeFilterInfos.clear();

            // Nulling these marks the plugin uninitialized for the next initialize call.
            sourceSurfaceRef = null;
            surfaceRef = null;
            listenerRef = null;
        }
    }
}
