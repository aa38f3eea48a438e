/*
 * Plays sprite animations from a texture-packer atlas into the base class framebuffer. init parses
 * the named config into a Frame list, sets up the framebuffer, and creates GL resources when an
 * EGL context exists. It then starts a timer that ticks at the config frame rate. Each tick, under
 * mSpritesLock, advances every sprite one frame, removes finished sprites, notifies their
 * listeners and sets mSpritesUpdated. onDrawSurface redraws only after such a tick, drawing each
 * started sprite's current frame into its own viewport, and release stops the timer before freeing
 * GL and config state.
 */
package com.lorriro.bribenor;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;

import com.hw.gles.EglCoreProxy;
import com.ralrito.utils.LogDebug;
import com.bribenor.BaseFilter.BaseFilter2;
import com.bribenor.BaseFilter.BaseFilter3;
import com.bribenor.BaseGLUtils;
import com.bribenor.BaseRender;
import com.bribenor.FramebufferBaseSurface;
import com.utils.timer.BaseTimer;
import com.utils.timer.BaseTimerTask;

import java.util.ArrayList;
import java.util.List;

public class TexturePackerBaseSurface extends FramebufferBaseSurface {
    private static final String TAG = "bribenor.TexturePackerBaseSurface";

    /**
     * Non-null only after a successful init; while it is set, a second init returns 1.
     */
    private TexturePackerConfigInfo mConfig = null;

    /**
     * One entry per config frame, indexed by Sprite.index.
     */
    private final List<Frame> mFrames = new ArrayList<>();
    private Filter mFilter = null;
    private BaseTimer mBaseTimer = null;

    /**
     * Shared by the timer task and onDrawSurface, so every access holds mSpritesLock.
     */
    private final ArrayList<Sprite> mSprites = new ArrayList<>();
    /**
     * Set by any tick that has at least one sprite and cleared after a redraw, so frames are only
     * redrawn when some sprite advanced.
     */
    private boolean mSpritesUpdated = false;
    private final Object mSpritesLock = new Object();

    public interface SpriteStateListener {
        void onSpriteStoped(int sprite);
    }

    /**
     * One placed animation. It goes from IDLE to START on its first tick and to EOF once index
     * reaches the config frame count.
     */
    private class Sprite {
        public static final int SPRITE_STATE_IDLE = 0;
        public static final int SPRITE_STATE_START = 1;
        public static final int SPRITE_STATE_EOF = 2;

        public int state = SPRITE_STATE_IDLE;
        public int index = -1;

        public int name;
        public int x;
        public int y;
        public int width;
        public int height;
        public SpriteStateListener listener;

        public Sprite(int name, int x, int y, int width, int height, SpriteStateListener listener) {
            this.name = name;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.listener = listener;
        }

        public void update() {
            // index starts at -1, so the first tick shows frame 0. With frameCount 3, ticks give
            // indexes 0, 1 and 2, which are drawn, and then 3, which marks EOF; each frame lasts
            // one tick.
            index++;
            if(index == 0) {
                state = SPRITE_STATE_START;
            } else if(index >= mConfig.frameCount) {
                state = SPRITE_STATE_EOF;
            }
        }
    }

    /**
     * Per-frame draw data: the frame's source size, the count and offset passed to
     * onDrawTriangles, and which entry of the config textures holds it.
     */
    private static class Frame {
        public int width;
        public int height;

        public int count;
        public int offset;
        public int textureIndex;

        public Frame(int width, int height, int count, int offset, int textureIndex) {
            this.width = width;
            this.height = height;
            this.count = count;
            this.offset = offset;
            this.textureIndex = textureIndex;
        }
    }

    private class Filter extends BaseFilter3 {
        /**
         * Multiplies color by alpha; used only when the config's astc flag is set.
         */
        public static final String PRE_MULTIPLY_FRAGMENT_SHADER_2D =
                "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "void main() {\n" +
                "    vec4 src = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    gl_FragColor = vec4(src.rgb * src.a, src.a);\n" +
                "}";


        private int mVAO = 0;

        /**
         * Last sprite and frame sizes seen, so the vertex matrix is rebuilt and uploaded only when
         * they change.
         */
        private final float[] mVertexMatrix = new float[16];
        private final float[] mTextureMatrix = new float[16];

        private int mViewportWidth = 0;
        private int mViewportHeight = 0;
        private int mSurfaceWidth = 0;
        private int mSurfaceHeight = 0;

        public Filter() {
        }

        public Filter(String vertexShader, String fragmentShader) {
            super(vertexShader, fragmentShader);
        }

        @Override
        public int init() {
            int result = super.init();
            if(result != 0) {
                return result;
            }

            // The vertex array comes from the config, which owns the packed vertex data for every
            // frame.
            mVAO = mConfig.createVertexArrayObject(mPositionLocation, mTextureCoordinateLocation);

            // Scaling y by -1 and translating by 1 maps texture y to 1 - y, flipping the texture
            // vertically; for example, y 0.25 becomes 0.75.
            Matrix.setIdentityM(mTextureMatrix, 0);
            mTextureMatrix[5] = -1;
            mTextureMatrix[13] = 1;
            setFloatMatrix4(mTextureMatrixLocation, mTextureMatrix);
            return 0;
        }

        public void onDraw(ArrayList<Sprite> mSprites, List<Frame> frames, final int[] textures, final boolean verticalFlip, final int surfaceHeight)
        {
            onDraw(() -> {
                GLES30.glBindVertexArray(mVAO);
                BaseGLUtils.checkGLError("glBindVertexArray()");

                onEnableBlend();
                // Tracks the bound texture so consecutive sprites sharing a texture don't rebind
                // it.
                int bind_texture_id = 0;
                for(Sprite sprite : mSprites) {
                    // Sprites still IDLE have had no tick yet and are skipped.
                    if(sprite.state == Sprite.SPRITE_STATE_START) {
                        int x = sprite.x;
                        // When flipped, y is measured from the bottom: surfaceHeight 1000 with
                        // sprite y 100 and height 200 gives viewport y 700.
                        int y = verticalFlip ? (surfaceHeight - (sprite.y + sprite.height)) : sprite.y;
                        GLES20.glViewport(x, y, sprite.width, sprite.height);
                        BaseGLUtils.checkGLError("glViewport()");

                        // index is in range here, because a tick that reaches frameCount marks the
                        // sprite EOF and removes it under the same lock.
                        Frame frame = frames.get(sprite.index);

                        int texture_id = textures[frame.textureIndex];
                        if(bind_texture_id != texture_id){
                            bind_texture_id = texture_id;
                            BaseFilter2.bindTexture(mImageTexture, texture_id);
                        }

                        if ((mViewportWidth != sprite.width)
                                || (mViewportHeight != sprite.height)
                                || (mSurfaceWidth != frame.width)
                                || (mSurfaceHeight != frame.height)){
                            mViewportWidth = sprite.width;
                            mViewportHeight = sprite.height;
                            mSurfaceWidth = frame.width;
                            mSurfaceHeight = frame.height;

                            Matrix.setIdentityM(mVertexMatrix, 0);
                            BaseRender.multiply2DScaleMatrix(BaseRender.DisplayMode.FIT, mViewportWidth, mViewportHeight, mSurfaceWidth, mSurfaceHeight, mVertexMatrix);
                            // Negating the y row of the column-major matrix flips the output
                            // vertically, to match the flipped viewport origin.
                            if(verticalFlip){
                                mVertexMatrix[1] = -mVertexMatrix[1];
                                mVertexMatrix[5] = -mVertexMatrix[5];
                                mVertexMatrix[9] = -mVertexMatrix[9];
                                mVertexMatrix[13] = -mVertexMatrix[13];
                            }
                            setFloatMatrix4(mVertexMatrixLocation, mVertexMatrix);
                        }
                        onDrawTriangles(frame.count, frame.offset);
                    }
                }
                onDisableBlend();

                GLES30.glBindVertexArray(0);
                BaseGLUtils.checkGLError("glBindVertexArray()");
            });
        }
    }

    /**
     * Needs a current EGL context; init calls it when one exists, and onInitGLResource calls it
     * otherwise. The filter is created once and kept until releaseGLResource.
     */
    private void initGLResource() {
        if (mConfig != null) {
            long start_timestamp = System.currentTimeMillis();
            mConfig.onInitGLResource();
            long duration = System.currentTimeMillis() - start_timestamp;
            LogDebug.i(TAG, "initGLResource, total time spent: " + duration + "ms");

            if (mFilter == null){
                if(mConfig.astc){
                    mFilter = new Filter(
                            "attribute vec4 position;\n" +
                            "attribute vec4 inputTextureCoordinate;\n" +
                            "uniform mat4 vertexMatrix;\n" +
                            "uniform mat4 textureMatrix;\n" +
                            "varying vec2 textureCoordinate;\n" +
                            "void main() {\n" +
                            "    gl_Position = vertexMatrix * position;\n" +
                            "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
                            "}",
                            Filter.PRE_MULTIPLY_FRAGMENT_SHADER_2D);
                } else {
                    mFilter = new Filter();
                }
                mFilter.init();
            }
        }
    }

    /**
     * Rejects configs with no frame rate, no frames or no effect infos. frame_rate is cast to int,
     * so a rate of 0.5 counts as 0 and fails. On failure mConfig stays set, and init releases it.
     */
    private int parasTexturePacker(String configName) {
        long start_timestamp = System.currentTimeMillis();

        mConfig = new TexturePackerConfigInfo();
        if(mConfig.init(configName) < 0) {
            return -1;
        }

        if((int)mConfig.frame_rate <= 0) {
            return -1;
        }

        if(mConfig.frameCount <= 0) {
            return -1;
        }

        if(mConfig.effect_infosSize <= 0) {
            return -1;
        }

        for(int i=0; i < mConfig.frameCount; i++) {
            mFrames.add(new Frame(mConfig.frameWidth(i),
                                  mConfig.frameHeight(i),
                                  mConfig.frameTrigCount(i),
                                  mConfig.frameVertOffset(i),
                                  mConfig.frameTexIndex(i)));
        }

        long duration = System.currentTimeMillis() - start_timestamp;
        LogDebug.i(TAG, "parasTexturePacker, total time spent: " + duration + "ms");
        return 0;
    }

    /**
     * Frees the filter before the config's GL resources; both are rebuilt by initGLResource.
     */
    private void releaseGLResource() {
        if(mFilter != null) {
            mFilter.release();
            mFilter = null;
        }

        if (mConfig != null) {
            mConfig.onReleaseGLResource();
        }
    }

    /**
     * The new sprite starts IDLE with index -1 and is not drawn until the next tick moves it to
     * frame 0.
     */
    public int addSprite(int name, int x, int y, int width, int height, SpriteStateListener listener) {
        LogDebug.e(TAG, "addSprite() x = "+x+", y = "+y+", width = "+width+", height = "+height);
        Sprite sprite = new Sprite(name, x, y, width, height, listener);
        synchronized (mSpritesLock) {
            mSprites.add(sprite);
        }
        return 0;
    }

    /**
     * Returns -1 for a null name or a failed setup, and 1 without changes when already
     * initialized.
     */
    public int init(int frameWidth, int frameHeight, String configName) {
        if(configName == null) {
            return -1;
        }

        if(mConfig != null) {
            return 1;
        }

        if(parasTexturePacker(configName) < 0) {
            // Both failure paths clear the frames and drop the config, so a later init starts
            // fresh.
            mFrames.clear();
            mConfig.release();
            mConfig = null;
            return -1;
        }

        int result = super.init(null, frameWidth, frameHeight);
        if(result < 0) {
            mFrames.clear();
            mConfig.release();
            mConfig = null;
            return result;
        }

        if(EglCoreProxy.haveEGLContext()) {
            initGLResource();
        }

        // The period is 1000 divided by the int frame rate, in whole milliseconds: 30 fps gives 33
        // ms, and any rate above 1000 gives 0.
        mBaseTimer = new BaseTimer();
        mBaseTimer.schedule(new BaseTimerTask() {
            @Override
            public void run() {
                synchronized (mSpritesLock) {
                    // index only advances when the current sprite is kept
                    for(int i=0; i < mSprites.size(); ) {
                        mSpritesUpdated = true;
                        Sprite sprite = mSprites.get(i);
                        sprite.update();
                        // Listeners run while mSpritesLock is held, on whatever thread runs the
                        // timer task.
                        if(sprite.state == Sprite.SPRITE_STATE_EOF) {
                            mSprites.remove(i);
                            if(sprite.listener != null) {
                                sprite.listener.onSpriteStoped(sprite.name);
                            }
                        } else {
                            i++;
                        }
                    }
                }
            }
        }, 0, 1000/(int)mConfig.frame_rate);
        return 0;
    }

    @Override
    protected int onDrawSurface(long timestamp) {
        // Returns 0 after drawing a new frame, 1 when an earlier frame is still in the texture,
        // and 2 when nothing has been drawn or there is no filter.
        if(mFilter == null) {
            return 2;
        }

        // Saves the current framebuffer binding and restores it afterwards, so the caller's
        // binding is unchanged.
        int framebuffer = BaseGLUtils.getBindingFramebuffer();
        BaseGLUtils.bindFramebuffer(mFramebufferCore.getFramebufferID());

        boolean updated = false;
        synchronized (mSpritesLock) {
            if(mSpritesUpdated) {
                // Clears every redraw, so sprites removed since the last frame no longer show.
                BaseGLUtils.clear(0.3f, 0.3f, 0.3f, 0.3f);
                mFilter.onDraw(mSprites, mFrames, mConfig.textures, isVerticalFlip(), getSurfaceHeight());
                mHasTexture = true;
                updated = true;
                mSpritesUpdated = false;
            }
        }

        BaseGLUtils.bindFramebuffer(framebuffer);

        if(updated) {
            return 0;
        }

        if(mHasTexture) {
            return 1;
        }

        return 2;
    }

    @Override
    protected void onInitGLResource() {
        // Base resources come first here, and ours are released before the base's in
        // onReleaseGLResource.
        super.onInitGLResource();
        initGLResource();
    }

    @Override
    protected void onReleaseGLResource() {
        releaseGLResource();
        super.onReleaseGLResource();
    }

    @Override
    public void release() {
        // Clearing sprites first means any later tick has nothing to advance and never touches the
        // frames or config freed below.
        synchronized (mSpritesLock) {
            mSprites.clear();
        }

        if(mBaseTimer != null) {
            mBaseTimer.release();
            mBaseTimer = null;
        }

        releaseGLResource();

        super.release();

        mFrames.clear();
        if (mConfig != null) {
            mConfig.release();
            mConfig = null;
        }
    }
}
