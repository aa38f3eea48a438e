/*
 * Plays frame-by-frame sprite animations into an offscreen framebuffer. There are two ways to set
 * it up. init reads effect.cfg and one packer JSON per texture, and builds one interleaved
 * vertex/UV buffer and one triangle index buffer for every frame. It loads PNG or ASTC textures
 * when a GL context exists, and starts a timer that moves each queued sprite one frame forward at
 * the configured rate. init2 instead creates an SLRenderTogetherGift render; onDrawSurface draws
 * through that render, and its notifications come back through onNotify to the listener. mSprites
 * is shared by addSprite, the timer task, onNotify and release, all under mSpritesLock.
 */
package com.bribenor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLES31Ext;
import android.opengl.Matrix;

import com.hw.gles.EglCoreProxy;
import com.welsatix.base.MTJSONUtils;
import com.ralrito.utils.LogDebug;
import com.bribenor.BaseFilter.BaseFilter2;
import com.bribenor.BaseFilter.BaseFilter3;
import com.bribenor.Utils.BaseUtils;
import com.bribenor.Utils.Json.TexturePackerInfo;
import com.lorriro.slrender.SLRenderBase;
import com.lorriro.slrender.SLRenderBaseListener;
import com.lorriro.slrender.SLRenderTogetherGift;
import com.utils.timer.BaseTimer;
import com.utils.timer.BaseTimerTask;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TexturePackerBaseSurface extends FramebufferBaseSurface implements SLRenderBaseListener {
    private static final String TAG = "bribenor.TexturePackerBaseSurface";

    /**
     * Callbacks carry the sprite's spriteIndex and the userId it was added with. userId is an
     * empty string when no queued sprite matches; onError receives the render's error code.
     */
    public interface TexturePackerBaseSurfaceListener {
        void onError(int errCode);
        void onSpriteNext(int spriteIndex, String userId);
        void onSpriteStoped(int spriteIndex, String userId);
    }
    /**
     * Set only by init2. The init timer path also reports stopped sprites through it when it is
     * non-null.
     */
    TexturePackerBaseSurfaceListener mListener;

    /**
     * Files are located by plain concatenation, as in mPath + "effect.cfg", so the path must
     * already end with a separator.
     */
    private String mPath;
    /**
     * A non-null value marks the surface as set up: init and init2 return 1 while it is set, and
     * failures reset it to null so a later call can retry.
     */
    private ConfigInfo mConfig = null;
    /**
     * After parsing, holds frames sorted by the number in their filename; Sprite.index is an index
     * into this list.
     */
    private final List<Frame> mFrames = new ArrayList<>();

    /**
     * Holds four floats per vertex (x, y, u, v) for all frames of all textures, in packer file
     * order.
     */
    private FloatBuffer mVerticesAndUVs = null;
    /**
     * Holds three indices per triangle, already shifted so they point at the frame's vertices
     * inside mVerticesAndUVs.
     */
    private ShortBuffer mTriangles = null;

    /**
     * Holds one GL texture per effect_infos entry, in the same order; Frame.textureIndex selects
     * from it.
     */
    private int[] mTextures = null;

    private Filter mFilter = null;

    /**
     * Message codes received in onNotify from the gift render; READY falls through to the default
     * branch and is ignored.
     */
    private static final int TOGETHER_GIFT_RENDER_ERR = -1;
    private static final int TOGETHER_GIFT_RENDER_READY = 3;
    private static final int TOGETHER_GIFT_RENDER_NEXT = 4;
    private static final int TOGETHER_GIFT_RENDER_COMPLETE = 5;

    private BaseTimer mBaseTimer = null;

    /**
     * Frame cursor for one queued animation; x, y, width and height describe the pixel viewport it
     * is drawn into.
     */
    private class Sprite {
        public static final int SPRITE_STATE_IDLE = 0;
        public static final int SPRITE_STATE_START = 1;
        public static final int SPRITE_STATE_EOF = 2;

        public Sprite(int spriteIndex, String userId) {
            this.spriteIndex = spriteIndex;
            this.userId = userId;
        }
        public int spriteIndex;
        public String userId;
        public int x;
        public int y;
        public int width;
        public int height;

        public int state = SPRITE_STATE_IDLE;
        public int index = -1;

        /**
         * Called once per timer tick. With frameCount 3, index goes -1→0 (START), then 1 and 2
         * (still START), then 3 (EOF), and the timer task removes the sprite.
         */
        public void update() {
            index++;
            if (index == 0) {
                state = SPRITE_STATE_START;
            } else if (index >= mConfig.frameCount) {
                state = SPRITE_STATE_EOF;
            }
        }
    }
    /**
     * Guarded by mSpritesLock; the timer task sets mSpritesUpdated whenever the list is non-empty.
     */
    private final ArrayList<Sprite> mSprites = new ArrayList<>();
    private boolean mSpritesUpdated = false;
    private final Object mSpritesLock = new Object();

    /**
     * Parsed from effect.cfg. frameCount must equal the total number of frames across all packer
     * files, and frame_rate truncated to int must be at least 1.
     */
    private static class ConfigInfo {
        public String version;
        public int frameCount;
        public float frame_rate;
        public float duration;
        public int type;

        public List<TexInfo> effect_infos = new ArrayList<>();
    }

    /**
     * texture is the image file, whose png or astc suffix picks the loader; cfg is its packer
     * JSON. Both are relative to mPath.
     */
    private static class TexInfo {
        public String texture;
        public String cfg;
    }

    /**
     * count is this frame's number of triangles and offset the number of triangles before it in
     * mTriangles, both in triangles rather than indices.
     */
    private static class Frame {
        public Frame(String filename, int width, int height, int count, int offset, int textureIndex) {
            index = getIndexFromName(filename);
            this.width = width;
            this.height = height;
            this.count = count;
            this.offset = offset;
            this.textureIndex = textureIndex;
        }

        /**
         * Returns '\0' past the end, so the digit loop below stops cleanly at the end of the
         * string.
         */
        private char charAt(String str, int index) {
            if (index < str.length()) {
                return str.charAt(index);
            }
            return (char)('\0');
        }
        /**
         * Reads the decimal run right after the first underscore. For "fx_012.png": '0' gives 0,
         * '1' gives 0*10+1=1, '2' gives 1*10+2=12, and '.' returns 12.
         */
        private int getIndexFromName(String filename) {
            int delimiterPos = filename.indexOf('_');
            if (delimiterPos >= 0) {
                int idx = delimiterPos + 1;
                char c = charAt(filename, idx++);
                if (c >= '0' && c <= '9') {
                    int index = 0;
                    while (true) {
                        index += c - '0';
                        c = charAt(filename, idx++);
                        if (c < '0' || c > '9') {
                            return index;
                        }
                        index *= 10;
                    }
                }
            }

            // Thrown when there is no underscore or no digit after it; init catches it and returns
            // -1.
            throw new RuntimeException("unable to get index from name.");
        }

        public int index;
        public int width;
        public int height;
        public int count;
        public int offset;
        public int textureIndex;
    }

    /**
     * Copies fields of the 16-byte ASTC file header: bytes 4–6 are block dimensions, and bytes
     * 7–9, 10–12 and 13–15 are the x, y and z sizes as 3-byte little-endian values.
     */
    private static class ASTCHeader {
        byte blockdim_x;
        byte blockdim_y;
        byte blockdim_z;

        byte[] xsize = new byte[3];
        byte[] ysize = new byte[3];
        byte[] zsize = new byte[3];

        public ASTCHeader(byte[] bytes) {
            blockdim_x = bytes[4];
            blockdim_y = bytes[5];
            blockdim_z = bytes[6];

            xsize[0] = bytes[7];
            xsize[1] = bytes[8];
            xsize[2] = bytes[9];

            ysize[0] = bytes[10];
            ysize[1] = bytes[11];
            ysize[2] = bytes[12];

            zsize[0] = bytes[13];
            zsize[1] = bytes[14];
            zsize[2] = bytes[15];
        }
    }

    /**
     * Needs a current GL context. Both steps are guarded by null checks, so repeated calls from
     * init and onInitGLResource create each resource once. mVerticesAndUVs and mTriangles must
     * already be built by parasTexturePacker.
     */
    private void initGLResource() {
        boolean isASTCTexture = false;
        if (mTextures == null) {
            mTextures = BaseGLUtils.genTextures(mConfig.effect_infos.size(), BaseGLUtils.TextureType.TEXTURE_2D);
            for (int i = 0; i < mConfig.effect_infos.size(); ++i) {
                TexInfo info = mConfig.effect_infos.get(i);
                // The suffix test ignores case; a file with neither suffix leaves its texture
                // object without image data.
                String path = mPath + info.texture;
                if (path.toLowerCase().endsWith("png")) {
                    loadPNGTexture(path, mTextures[i]);
                } else if (path.toLowerCase().endsWith("astc")) {
                    loadASTCTexture(path, mTextures[i]);
                    isASTCTexture = true;
                }
            }
        }

        if (mFilter == null) {
            // Textures that include ASTC data use a fragment shader that multiplies rgb by alpha;
            // PNG-only sets use the default shaders of the filter base class.
            if (isASTCTexture) {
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
            // The strides 2 and 2 match the x, y, u, v layout written by setVerticesAndUVs.
            mFilter.init(mVerticesAndUVs, 2, 2, mTriangles);
        }
    }
    /**
     * Reads the whole file, skips the 16-byte header, maps the block size to a compressed GL
     * format and uploads mip level 0 with the width and height from the header.
     */
    private void loadASTCTexture(String path, int texture) {
        long beginTime = System.currentTimeMillis();

        byte[] cts = BaseUtils.readFileToByteArray(path);

        long oldTime = beginTime;
        beginTime = System.currentTimeMillis();
        LogDebug.i(TAG, "loadASTCTexture(), readFileToByteArray time spent: " + (beginTime - oldTime) + "ms");

        if (cts == null) {
            LogDebug.e(TAG, "loadASTCTexture() error! (readFileToByteArray(" + path + ") == null || isRecycled())");
            return;
        }

        // the data after the 16-byte header
        int length = cts.length - 16;
        // Uses a direct buffer so GL can read the data; position(0) rewinds it so the upload
        // starts at the first block.
        ByteBuffer buffer = ByteBuffer.allocateDirect(length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(cts, 16, length).position(0);
        ASTCHeader header = new ASTCHeader(cts);
        final int format;

        oldTime = beginTime;
        beginTime = System.currentTimeMillis();
        LogDebug.i(TAG, "loadASTCTexture(), allocateDirect time spent: " + (beginTime - oldTime) + "ms");

        byte x = header.blockdim_x;
        byte y = header.blockdim_y;

        final int xsize;
        {
            // Assembles a 24-bit little-endian size, e.g. bytes 0x00, 0x04, 0x00 give 0 + 1024 + 0
            // = 1024 pixels.
            int x1 = header.xsize[0] & 0xFF;
            int x2 = (header.xsize[1] & 0xFF) << 8;
            int x3 = (header.xsize[2] & 0xFF) << 16;
            xsize = x1 + x2 + x3;

        }
        final int ysize;
        {
            int y1 = header.ysize[0] & 0xFF;
            int y2 = (header.ysize[1] & 0xFF) << 8;
            int y3 = (header.ysize[2] & 0xFF) << 16;
            ysize = y1 + y2 + y3;
        }
        byte zsize1 = header.zsize[0];
        byte zsize2 = header.zsize[1];
        byte zsize3 = header.zsize[2];

        // Only the x and y block sizes choose the format; a pair not listed here leaves format at
        // -1.
        if (x == 4) {
            format = GLES31Ext.GL_COMPRESSED_RGBA_ASTC_4x4_KHR;
        } else if (x == 5) {
            if (y == 4) {
                format = GLES31Ext.GL_COMPRESSED_RGBA_ASTC_5x4_KHR;
            } else if (y == 5) {
                format = GLES31Ext.GL_COMPRESSED_RGBA_ASTC_5x5_KHR;
            } else {
                format = -1;
            }
        } else if (x == 6) {
            if (y == 5) {
                format = GLES31Ext.GL_COMPRESSED_RGBA_ASTC_6x5_KHR;
            } else if (y == 6) {
                format = GLES31Ext.GL_COMPRESSED_RGBA_ASTC_6x6_KHR;
            } else {
                format = -1;
            }
        } else if (x == 8) {
            if (y == 5) {
                format = GLES31Ext.GL_COMPRESSED_RGBA_ASTC_8x5_KHR;
            } else if (y == 6) {
                format = GLES31Ext.GL_COMPRESSED_RGBA_ASTC_8x6_KHR;
            } else if (y == 8) {
                format = GLES31Ext.GL_COMPRESSED_RGBA_ASTC_8x8_KHR;
            } else {
                format = -1;
            }
        } else if (x == 10) {
            if (y == 5) {
                format = GLES31Ext.GL_COMPRESSED_RGBA_ASTC_10x5_KHR;
            } else if (y == 6) {
                format = GLES31Ext.GL_COMPRESSED_RGBA_ASTC_10x6_KHR;
            } else if (y == 8) {
                format = GLES31Ext.GL_COMPRESSED_RGBA_ASTC_10x8_KHR;
            } else if (y == 10) {
                format = GLES31Ext.GL_COMPRESSED_RGBA_ASTC_10x10_KHR;
            } else {
                format = -1;
            }
        } else if (x == 12) {
            if (y == 10) {
                format = GLES31Ext.GL_COMPRESSED_RGBA_ASTC_12x10_KHR;
            } else if (y == 12) {
                format = GLES31Ext.GL_COMPRESSED_RGBA_ASTC_12x12_KHR;
            } else {
                format = -1;
            }
        } else {
            format = -1;
        }

        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture);
        BaseGLUtils.checkGLError("glBindTexture()");

        // The image size passed is the file length minus the 16 header bytes.
        GLES30.glCompressedTexImage2D(GLES30.GL_TEXTURE_2D, 0, format, xsize, ysize, 0, length, buffer);
        BaseGLUtils.checkGLError("glCompressedTexImage2D()");

        oldTime = beginTime;
        beginTime = System.currentTimeMillis();
        LogDebug.i(TAG, "loadASTCTexture(), glCompressedTexImage2D time spent: " + (beginTime - oldTime) + "ms");
    }
    /**
     * Decodes the file to a bitmap and uploads it. The bitmap is recycled only after the upload,
     * because GL keeps its own copy of the pixels.
     */
    private void loadPNGTexture(String path, int texture) {
        long beginTime = System.currentTimeMillis();

        Bitmap bitmap = BitmapFactory.decodeFile(path);

        long oldTime = beginTime;
        beginTime = System.currentTimeMillis();
        LogDebug.i(TAG, "loadPNGTexture(), decodeFile time spent: " + (beginTime - oldTime) + "ms");

        if (bitmap == null || bitmap.isRecycled()) {
            LogDebug.e(TAG, "loadPNGTexture() error! (BitmapFactory.decodeFile(" + path + ") == null || isRecycled())");
            return;
        }

        BaseGLUtils.texImage2D(texture, bitmap);

        oldTime = beginTime;
        beginTime = System.currentTimeMillis();
        LogDebug.i(TAG, "loadPNGTexture(), texImage2D time spent: " + (beginTime - oldTime) + "ms");

        bitmap.recycle();
    }
    /**
     * Returns -1 for a missing or empty config, a frame rate below 1, an unparsable packer file, a
     * frame-count mismatch, more vertices than 16-bit indices reach or a vertex/UV length mismatch.
     * File and JSON exceptions propagate to init.
     */
    private int parasTexturePacker() {
        // Clearing first keeps frames from an earlier failed init from piling up.
        mFrames.clear();
        long beginTime = System.currentTimeMillis();
        long oldTime = beginTime;
        final long startTime = beginTime;

        String effectCfg = BaseUtils.readFileToString(mPath + "effect.cfg");

        beginTime = System.currentTimeMillis();
        LogDebug.i(TAG, "parasTexturePacker, readFileToString effect.cfg time spent: " + (beginTime - oldTime) + "ms");
        oldTime = beginTime;

        mConfig = MTJSONUtils.fromJson(effectCfg, ConfigInfo.class);

        beginTime = System.currentTimeMillis();
        LogDebug.i(TAG, "parasTexturePacker, fromJson effect.cfg time spent: " + (beginTime - oldTime) + "ms");
        oldTime = beginTime;

        if (mConfig == null) {
            return -1;
        }
        if (mConfig.effect_infos.size() <= 0) {
            return -1;
        }
        // The cast truncates, so 0.5 is rejected. This also keeps the timer divisor 1000 /
        // (int)frame_rate non-zero; for example, 24.9 becomes 24, giving 41 ms.
        if ((int)mConfig.frame_rate <= 0) {
            return -1;
        }

        beginTime = System.currentTimeMillis();
        LogDebug.i(TAG, "parasTexturePacker, effect.cfg，" + " total time spent: " + (beginTime - startTime) + "ms");
        oldTime = beginTime;

        int vCount = 0;
        int triCount = 0;
        int textureCount = mConfig.effect_infos.size();
        // Parsed packers are kept so the second pass walks exactly the same frames in the same
        // order.
        TexturePackerInfo[] packers = new TexturePackerInfo[textureCount];
        for (int i = 0; i < mConfig.effect_infos.size(); ++i) {
            beginTime = System.currentTimeMillis();

            String packer = BaseUtils.readFileToString(mPath + mConfig.effect_infos.get(i).cfg);

            long oldTime2 = beginTime;
            beginTime = System.currentTimeMillis();
            LogDebug.i(TAG, "parasTexturePacker, readFileToString Frame time spent: " + (beginTime - oldTime2) + "ms");
            oldTime2 = beginTime;

            packers[i] = MTJSONUtils.fromJson(packer, TexturePackerInfo.class);

            beginTime = System.currentTimeMillis();
            LogDebug.i(TAG, "parasTexturePacker, fromJson Frame time spent: " + (beginTime - oldTime2) + "ms");

            if (packers[i] == null) {
                return -1;
            }

            long oldTime3 = beginTime = System.currentTimeMillis();

            List<TexturePackerInfo.Frame> frames = packers[i].frames;

            // First pass: each Frame gets the running triangle total as its offset. Frames of 10
            // and 12 triangles in texture 0 get offsets 0 and 10, and the first frame of texture 1
            // gets 22.
            for (int f = 0; f < frames.size(); ++f) {
                TexturePackerInfo.Frame frame = frames.get(f);
                mFrames.add(new Frame(frame.filename, (int)frame.sourceSize.w, (int)frame.sourceSize.h, frame.triangles.size(), triCount, i));
                vCount += frame.vertices.size();
                triCount += frame.triangles.size();
            }

            beginTime = System.currentTimeMillis();

            LogDebug.i(TAG, "parasTexturePacker, Frame time spent: " + (beginTime - oldTime3) + "ms");
        }

        // Indices are stored as 16-bit shorts, so at most 0x10000 vertices can be addressed.
        if (mConfig.frameCount != mFrames.size() || vCount > 0x10000) {
            return -1;
        }

        beginTime = System.currentTimeMillis();
        LogDebug.i(TAG, "parasTexturePacker, TexturePackerInfo total time spent: " + (beginTime - oldTime) + "ms");
        oldTime = beginTime;

        // Sorting changes only playback order; each frame's offset still points into the buffers
        // built in packer order below.
        Collections.sort(mFrames, (frame1, frame2) -> frame1.index - frame2.index);

        beginTime = System.currentTimeMillis();
        LogDebug.i(TAG, "parasTexturePacker, sort time spent: " + (beginTime - oldTime) + "ms");
        oldTime = beginTime;

        // Second pass in first-pass order, so vertexOffset and triangleOffset match the offsets
        // recorded in each Frame.
        float[] vertices = new float[vCount * 4];
        short[] triangles = new short[triCount * 3];
        int vertexOffset = 0;
        int triangleOffset = 0;
        for (int i = 0; i < textureCount; ++i) {
            TexturePackerInfo packer = packers[i];
            List<TexturePackerInfo.Frame> frames = packer.frames;

            for (int f = 0; f < frames.size(); ++f) {
                TexturePackerInfo.Frame frame = frames.get(f);

                if (setVerticesAndUVs(
                        vertices, vertexOffset,
                        frame.sourceSize.w, frame.sourceSize.h,
                        frame.vertices, packer.meta.size.w, packer.meta.size.h,
                        frame.verticesUV) < 0) {
                    return -1;
                }
                setTriangles(triangles, triangleOffset, frame.triangles, vertexOffset);

                vertexOffset += frame.vertices.size();
                triangleOffset += frame.triangles.size();
            }
        }
        // Allocates four bytes per float and four floats per vertex, in native byte order for GL.
        mVerticesAndUVs = ByteBuffer.allocateDirect(vCount * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mVerticesAndUVs.put(vertices);
        mVerticesAndUVs.position(0);

        // Allocates two bytes per short and three shorts per triangle.
        mTriangles = ByteBuffer.allocateDirect(triCount * 3 * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        mTriangles.put(triangles);
        mTriangles.position(0);

        beginTime = System.currentTimeMillis();
        LogDebug.i(TAG, "parasTexturePacker, vbos time spent: " + (beginTime - oldTime) + "ms");

        return 0;
    }

    /**
     * Needs the GL context that owns the objects; nulling them lets initGLResource create them
     * again.
     */
    private void releaseGLResource() {
        if (mFilter != null) {
            mFilter.release();
            mFilter = null;
        }

        if (mTextures != null) {
            BaseGLUtils.deleteTextures(mTextures);
            mTextures = null;
        }
    }

    /**
     * Shifts frame-local indices to buffer-wide ones: local (0, 1, 2) with vertexOffset 40 becomes
     * (40, 41, 42), written at slot (p + triangleOffset) * 3.
     */
    private void setTriangles(short[] triangles, int triangleOffset, List<List<Integer>> pointIndexs, int vertexOffset) {
        for (int p = 0; p < pointIndexs.size(); ++p) {
            int i = (p + triangleOffset) * 3;
            triangles[i + 0] = (short)(pointIndexs.get(p).get(0) + vertexOffset);
            triangles[i + 1] = (short)(pointIndexs.get(p).get(1) + vertexOffset);
            triangles[i + 2] = (short)(pointIndexs.get(p).get(2) + vertexOffset);
        }
    }

    /**
     * Maps source pixels to clip space with y pointing up and atlas pixels to 0..1 with v flipped.
     * With sourceWidth 200, x=50 gives 50/200*2-1 = -0.5; with packerHeight 256, a uv y of 64
     * gives 1 - 0.25 = 0.75.
     */
    private int setVerticesAndUVs(float[] vs, int offset, float sourceWidth, float sourceHeight, List<List<Integer>> vertexs, float packerWidth, float packerHeight, List<List<Integer>> uvs) {
        if (vertexs.size() != uvs.size()) {
            return -1;
        }
        for (int i = 0; i < vertexs.size(); ++i) {
            int pos = (i + offset) * 4;
            vs[pos + 0] = ((float)vertexs.get(i).get(0) / sourceWidth * 2.0f - 1.0f);
            vs[pos + 1] = (1.0f - (float)vertexs.get(i).get(1) / sourceHeight * 2.0f);

            vs[pos + 2] = ((float)uvs.get(i).get(0) / packerWidth);

            vs[pos + 3] = (1.0f - (float)uvs.get(i).get(1) / packerHeight);
        }
        return 0;
    }

    /**
     * The sprite starts idle at index -1 until the next timer tick. On the init2 path, the
     * render's add result is returned; otherwise the result is 0.
     */
    public int addSprite(int spriteIndex, String userId) {
        Sprite sprite = new Sprite(spriteIndex, userId);
        synchronized (mSpritesLock) {
            mSprites.add(sprite);
        }
        if (m_renderGift != null) {
            return m_renderGift.add(spriteIndex);
        }
        return 0;
    }

    /**
     * Returns -1 for a non-positive size, a null path, or a parse or framebuffer failure, and
     * returns 1 if already set up. Parsing comes first because it needs no GL; GL objects are made
     * now only if a context exists, and otherwise in onInitGLResource.
     */
    public int init(int x, int y, String path) {
        if (x <= 0 || y <= 0) {
            return -1;
        }
        if (path == null) {
            return -1;
        }

        if (mConfig != null) {
            return 1;
        }

        mPath = path;

        try {
            if (parasTexturePacker() < 0) {
                // Resetting the config keeps a later init from returning 1 for a setup that
                // failed.
                mConfig = null;
                return -1;
            }
        } catch (Exception e){
            e.printStackTrace();
            LogDebug.e(TAG, "read effect.cfg failed");
            mConfig = null;
            return -1;
        }

        //create FBO
        int ret = super.init(null, x, y);
        if (ret < 0) {
            mConfig = null;
            return ret;
        }

        // Without a current EGL context, texture and filter creation waits for onInitGLResource.
        if (EglCoreProxy.haveEGLContext()) {
            initGLResource();
        }

        mBaseTimer = new BaseTimer();
        mBaseTimer.schedule(new BaseTimerTask() {
            @Override
            public void run() {
                synchronized (mSpritesLock) {
                    int i = 0;
                    // i only advances when the current sprite stays, because remove(i) shifts the
                    // next sprite into slot i. onSpriteStoped gets the sprite's spriteIndex.
                    while(i < mSprites.size()) {
                        mSpritesUpdated = true;
                        Sprite sprite = mSprites.get(i);
                        sprite.update();
                        if (sprite.state == Sprite.SPRITE_STATE_EOF) {
                            mSprites.remove(i);
                            if (mListener != null) {
                                mListener.onSpriteStoped(sprite.spriteIndex, sprite.userId);
                            }
                        } else {
                            i++;
                        }
                    }
                }
            }
        }, 0, 1000 / (int)mConfig.frame_rate);
        return 0;
    }

    /**
     * Non-null only after a successful init2; addSprite and onDrawSurface then delegate to it.
     */
    private SLRenderTogetherGift m_renderGift;
    /**
     * Sizes the framebuffer from the gift render. Every failure after the render is created
     * releases it and sets it to null, so init2 can be called again.
     */
    public int init2(String path, TexturePackerBaseSurfaceListener listener) {
        if (path == null) {
            return -1;
        }

        if (mConfig != null) {
            return 1;
        }

        mListener = listener;
        mPath = path;

        if (m_renderGift != null) {
            return -1;
        }

        m_renderGift = (SLRenderTogetherGift) SLRenderBase.createRender(0);

        final boolean showBlackBG = true;
        int ret = m_renderGift.init(this, mPath, showBlackBG);
        if (ret < 0) {
            m_renderGift.release();
            m_renderGift = null;
            return ret;
        }

        //create FBO
        ret = super.init(null, m_renderGift.getWidth(), m_renderGift.getHeight());
        if (ret < 0) {
            m_renderGift.release();
            m_renderGift = null;
            mConfig = null;
            return ret;
        }
        return 0;
    }

    @Override
    protected int onDrawSurface(long timeStamp) {
        boolean textureOK = false;
        int oldFBO = BaseGLUtils.getBindingFramebuffer();
        BaseGLUtils.bindFramebuffer(mFramebufferCore.getFramebufferID());
        if (m_renderGift != null) {
            BaseGLUtils.clear(0.f, 0.f, 0.f, 0.f);
            int ret = m_renderGift.draw();
            if (ret >= 0) {
                textureOK = true;
            } else {
                LogDebug.e(TAG, " draw error");
            }
        }
        // Restores the caller's framebuffer binding whether or not the draw succeeded.
        BaseGLUtils.bindFramebuffer(oldFBO);

        if(textureOK) {
        	return 0;
        }else {
	        if(mHasTexture) {
	        	return 1;
	   	     }else {
	   		 	return 2;
	   		 }
        }
    }

    @Override
    protected void onInitGLResource() {
        super.onInitGLResource();
        initGLResource();
    }

	@Override
	public int onNotify(int msg, int wParam, String lParam) {
		if (mListener != null) {
			switch (msg) {
			case TOGETHER_GIFT_RENDER_NEXT: {
				String userid = "";
				synchronized (mSpritesLock) {
					for (int i = 0; i < mSprites.size(); ++i) {
						if (mSprites.get(i).spriteIndex == wParam) {
							userid = mSprites.get(i).userId;
							break;
						}
					}
				}
				mListener.onSpriteNext(wParam, userid);
			}
				break;

			case TOGETHER_GIFT_RENDER_COMPLETE: {
				String userid = "";
				synchronized (mSpritesLock) {
					for (int i = 0; i < mSprites.size(); ++i) {
						if (mSprites.get(i).spriteIndex == wParam) {
							userid = mSprites.get(i).userId;
							mSprites.remove(i);
							break;
						}
					}
				}
				mListener.onSpriteStoped(wParam, userid);
			}
				break;
			case TOGETHER_GIFT_RENDER_ERR:
				mListener.onError(wParam);
				break;

			default:
				break;
			}
		}
		return 0;
	}

    @Override
    protected void onReleaseGLResource() {
        releaseGLResource();
        super.onReleaseGLResource();
    }

    @Override
    public void release() {
        synchronized (mSpritesLock) {
            mSprites.clear();
        }

        if (mBaseTimer != null) {
            mBaseTimer.release();
            mBaseTimer = null;
        }

        if (m_renderGift != null) {
            m_renderGift.release();
            m_renderGift = null;
        }

        releaseGLResource();

        super.release();

        mVerticesAndUVs = null;
        mTriangles = null;
        mFrames.clear();

        mConfig = null;
    }

    /**
     * Filter that draws with one vertex array object built over the shared vertex and index
     * buffers. Each sprite gets its own viewport, texture and fit-scaling matrix.
     */
    private static class Filter extends BaseFilter3 {

        /**
         * Outputs the sampled color premultiplied by its alpha.
         */
        public static final String PRE_MULTIPLY_FRAGMENT_SHADER_2D =
                "varying highp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "void main() {\n" +
                        "    vec4 src = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "    gl_FragColor = vec4(src.rgb * src.a, src.a);\n" +
                        "}";

        private final float[] mVertexMatrix = new float[16];
        private final float[] mTextureMatrix = new float[16];

        private int mVAO = 0;

        private int mViewportWidth = 0;
        private int mViewportHeight = 0;
        private int mSurfaceWidth = 0;
        private int mSurfaceHeight = 0;

        public Filter() {
            super();
        }

        public Filter(String vertexShader, String fragmentShader) {
            super(vertexShader, fragmentShader);
        }

        @Override
        public int init(FloatBuffer vbo, int vStride, int uvStride, ShortBuffer ibo) {
            int ret = super.init();
            if (ret != 0) {
                return ret;
            }

            mVAO = createVertexArrayObject(vbo, vStride, uvStride, ibo);
            if (mVAO == 0) {
                return -1;
            }

            // Sets the texture matrix to v' = 1 - v, which undoes the flip stored by
            // setVerticesAndUVs: 0.75 returns to 0.25 = 64/256 in shaders that apply
            // textureMatrix, such as the ASTC vertex shader above.
            Matrix.setIdentityM(mTextureMatrix, 0);
            mTextureMatrix[5] = -1.f;
            // Translate M[3][1] by 1.0
            mTextureMatrix[13] = 1.f;
            setFloatMatrix4(mTextureMatrixLocation, mTextureMatrix);
            return 0;
        }

        /**
         * With flipY, the viewport y becomes surfaceHeight - (y + height); for example, 1920 -
         * (100 + 200) = 1620. The viewport, texture and matrix caches persist across sprites and
         * calls, so GL state changes only when values differ.
         */
        public void onDraw(final ArrayList<Sprite> sprites, final List<Frame> frames, final int[] textures, final boolean flipY, final int surfaceHeight) {
            onDraw(() -> {
                GLES30.glBindVertexArray(mVAO);
                BaseGLUtils.checkGLError("glBindVertexArray()");

                onEnableBlend();

                int currentTexture = 0;
                int textureX, textureY;
                int textureIndex;
                for (Sprite sprite : sprites) {
                    // Skips idle and ended sprites; a started sprite has index in 0..frameCount-1,
                    // which selects its frame from the sorted list.
                    if (sprite.state == Sprite.SPRITE_STATE_START) {
                        textureX = sprite.x;
                        textureY = sprite.y;
                        if (flipY) {
                            textureY = surfaceHeight - (textureY + sprite.height);
                        }

                        GLES20.glViewport(textureX, textureY, sprite.width, sprite.height);
                        BaseGLUtils.checkGLError("glViewport()");

                        final Frame frame = frames.get(sprite.index);
                        textureIndex = textures[frame.textureIndex];

                        //lazy setting.
                        if (currentTexture != textureIndex) {
                            BaseFilter2.bindTexture(mImageTexture, textureIndex);
                            currentTexture = textureIndex;
                        }
                        // Recomputes the fit-scaling matrix only when the viewport or frame size
                        // differs from the last one used.
                        if (mViewportWidth != sprite.width || mViewportHeight != sprite.height || mSurfaceWidth != frame.width || mSurfaceHeight != frame.height) {
                            mViewportWidth = sprite.width;
                            mViewportHeight = sprite.height;
                            mSurfaceWidth = frame.width;
                            mSurfaceHeight = frame.height;
                            Matrix.setIdentityM(mVertexMatrix, 0);
                            BaseRender.multiply2DScaleMatrix(BaseRender.DisplayMode.FIT, mViewportWidth, mViewportHeight, mSurfaceWidth, mSurfaceHeight, mVertexMatrix);
                            if (flipY) {
                                // mirror the y row of the vertex matrix
                                mVertexMatrix[1] = -mVertexMatrix[1];
                                mVertexMatrix[5] = -mVertexMatrix[5];
                                mVertexMatrix[9] = -mVertexMatrix[9];
                                mVertexMatrix[13] = -mVertexMatrix[13];
                            }
                            setFloatMatrix4(mVertexMatrixLocation, mVertexMatrix);
                        }

                        // Passes count and offset in triangles, as recorded in parasTexturePacker.
                        onDrawTriangles(frame.count, frame.offset);
                    }
                }
                onDisableBlend();

                GLES30.glBindVertexArray(0);
                BaseGLUtils.checkGLError("glBindVertexArray()");
            });
        }
    }
}
