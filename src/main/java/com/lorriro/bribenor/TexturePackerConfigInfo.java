package com.lorriro.bribenor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLES30;

import com.bribenor.BaseGLUtils;
import com.bribenor.Utils.BaseUtils;
import com.bribenor.Utils.Json.TexturePackerInfo;
import com.ralrito.utils.LogDebug;
import com.welsatix.base.MTJSONUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A texture-packer animation read from its folder: effect.cfg names the frame count, frame rate and
 * the atlases (each an image, PNG or ASTC, and its packer file of frames with their vertices, UVs
 * and triangles). Frames are kept in the order of the number after the first '_' of their file
 * names; every frame's triangles sit in one index buffer (x, y, u, v per vertex).
 */
public class TexturePackerConfigInfo {
    private static final String TAG = "TexturePackerConfigInfo";
    /** Block sizes of the ASTC formats GL_COMPRESSED_RGBA_ASTC_4x4_KHR (0x93B0) onwards, in order. */
    private static final int[][] ASTC_BLOCKS = {{4, 4}, {5, 4}, {5, 5}, {6, 5}, {6, 6}, {8, 5}, {8, 6}, {8, 8},
            {10, 5}, {10, 6}, {10, 8}, {10, 10}, {12, 10}, {12, 12}};

    private static class ConfigInfo {
        public int frameCount;
        public float frame_rate;
        public List<TexInfo> effect_infos = new ArrayList<>();
    }

    private static class TexInfo {
        public String texture;
        public String cfg;
    }

    private static class Frame {
        final int index;
        final int width;
        final int height;
        final int count;
        final int offset;
        final int textureIndex;

        Frame(String filename, int width, int height, int count, int offset, int textureIndex) {
            this.index = indexFromName(filename);
            this.width = width;
            this.height = height;
            this.count = count;
            this.offset = offset;
            this.textureIndex = textureIndex;
        }

        private static int indexFromName(String filename) {
            int pos = filename.indexOf('_') + 1;
            int end = pos;
            while (pos > 0 && end < filename.length() && Character.isDigit(filename.charAt(end))) {
                end++;
            }
            if (end == pos) {
                throw new IllegalArgumentException("unable to get index from name " + filename);
            }
            return Integer.parseInt(filename.substring(pos, end));
        }
    }

    public int frameCount;
    public float frame_rate;
    public int effect_infosSize;
    public boolean astc;
    public int[] textures;

    private String mPath;
    private ConfigInfo mConfig;
    private final List<Frame> mFrames = new ArrayList<>();
    private FloatBuffer mVerticesAndUVs;
    private ShortBuffer mTriangles;
    private final int[] mBuffers = new int[2];
    private final int[] mVAO = new int[1];

    /** path: the animation's folder. -1 when its files are missing or do not agree. */
    public int init(String path) {
        if (path == null) {
            return -1;
        }
        mPath = path.endsWith("/") ? path : path + "/";
        try {
            return parse();
        } catch (RuntimeException e) {
            LogDebug.e(TAG, "init() error! " + e);
            return -1;
        }
    }

    private int parse() {
        String effectCfg = BaseUtils.readFileToString(mPath + "effect.cfg");
        mConfig = effectCfg != null ? MTJSONUtils.fromJson(effectCfg, ConfigInfo.class) : null;
        if (mConfig == null || mConfig.effect_infos == null || mConfig.effect_infos.isEmpty()) {
            return -1;
        }
        frame_rate = mConfig.frame_rate;
        effect_infosSize = mConfig.effect_infos.size();

        TexturePackerInfo[] packers = new TexturePackerInfo[effect_infosSize];
        int vCount = 0;
        int triCount = 0;
        for (int i = 0; i < effect_infosSize; ++i) {
            TexInfo info = mConfig.effect_infos.get(i);
            astc |= info.texture != null && info.texture.toLowerCase().endsWith("astc");
            String packer = BaseUtils.readFileToString(mPath + info.cfg);
            packers[i] = packer != null ? MTJSONUtils.fromJson(packer, TexturePackerInfo.class) : null;
            if (packers[i] == null) {
                return -1;
            }
            for (TexturePackerInfo.Frame frame : packers[i].frames) {
                mFrames.add(new Frame(frame.filename, frame.sourceSize.w, frame.sourceSize.h,
                        frame.triangles.size(), triCount, i));
                vCount += frame.vertices.size();
                triCount += frame.triangles.size();
            }
        }
        if (mConfig.frameCount != mFrames.size() || vCount > 0x10000) {
            return -1;
        }
        frameCount = mConfig.frameCount;
        Collections.sort(mFrames, (a, b) -> a.index - b.index);

        float[] vertices = new float[vCount * 4];
        short[] triangles = new short[triCount * 3];
        int vertexOffset = 0;
        int triangleOffset = 0;
        for (TexturePackerInfo packer : packers) {
            for (TexturePackerInfo.Frame frame : packer.frames) {
                if (frame.vertices.size() != frame.verticesUV.size()) {
                    return -1;
                }
                for (int v = 0; v < frame.vertices.size(); ++v) {
                    int pos = (v + vertexOffset) * 4;
                    vertices[pos] = (float) frame.vertices.get(v).get(0) / frame.sourceSize.w * 2.0f - 1.0f;
                    vertices[pos + 1] = 1.0f - (float) frame.vertices.get(v).get(1) / frame.sourceSize.h * 2.0f;
                    vertices[pos + 2] = (float) frame.verticesUV.get(v).get(0) / packer.meta.size.w;
                    vertices[pos + 3] = 1.0f - (float) frame.verticesUV.get(v).get(1) / packer.meta.size.h;
                }
                for (int t = 0; t < frame.triangles.size(); ++t) {
                    List<Integer> triangle = frame.triangles.get(t);
                    for (int k = 0; k < 3; ++k) {
                        triangles[(t + triangleOffset) * 3 + k] = (short) (triangle.get(k) + vertexOffset);
                    }
                }
                vertexOffset += frame.vertices.size();
                triangleOffset += frame.triangles.size();
            }
        }
        mVerticesAndUVs = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mVerticesAndUVs.put(vertices).position(0);
        mTriangles = ByteBuffer.allocateDirect(triangles.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        mTriangles.put(triangles).position(0);
        return 0;
    }

    public int frameWidth(int i) {
        return mFrames.get(i).width;
    }

    public int frameHeight(int i) {
        return mFrames.get(i).height;
    }

    /** The frame's triangle count. */
    public int frameTrigCount(int i) {
        return mFrames.get(i).count;
    }

    /** The frame's first triangle in the index buffer. */
    public int frameVertOffset(int i) {
        return mFrames.get(i).offset;
    }

    public int frameTexIndex(int i) {
        return mFrames.get(i).textureIndex;
    }

    /** Puts the vertices and triangles into GL buffers bound to a vertex array of the given attributes. */
    public int createVertexArrayObject(int positionLocation, int textureCoordinateLocation) {
        if (mVerticesAndUVs == null) {
            return 0;
        }
        GLES30.glGenVertexArrays(1, mVAO, 0);
        GLES30.glBindVertexArray(mVAO[0]);
        GLES20.glGenBuffers(2, mBuffers, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBuffers[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mVerticesAndUVs.capacity() * 4, mVerticesAndUVs, GLES20.GL_STATIC_DRAW);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 16, 0);
        GLES20.glEnableVertexAttribArray(textureCoordinateLocation);
        GLES20.glVertexAttribPointer(textureCoordinateLocation, 2, GLES20.GL_FLOAT, false, 16, 8);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mBuffers[1]);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, mTriangles.capacity() * 2, mTriangles, GLES20.GL_STATIC_DRAW);
        GLES30.glBindVertexArray(0);
        return mVAO[0];
    }

    /** Loads the atlases into textures on the current GL context. */
    public void onInitGLResource() {
        if (textures != null || mConfig == null) {
            return;
        }
        textures = BaseGLUtils.genTextures(effect_infosSize, BaseGLUtils.TextureType.TEXTURE_2D);
        for (int i = 0; i < effect_infosSize; ++i) {
            String path = mPath + mConfig.effect_infos.get(i).texture;
            if (path.toLowerCase().endsWith("astc")) {
                loadASTCTexture(path, textures[i]);
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null) {
                    BaseGLUtils.texImage2D(textures[i], bitmap);
                    bitmap.recycle();
                }
            }
        }
    }

    /** An ASTC file: a 16-byte header (block size at bytes 4-5, 24-bit width and height at 7 and 10), then the data. */
    private void loadASTCTexture(String path, int texture) {
        byte[] bytes = BaseUtils.readFileToByteArray(path);
        if (bytes == null || bytes.length < 16) {
            LogDebug.e(TAG, "loadASTCTexture() error! cannot read " + path);
            return;
        }
        int format = -1;
        for (int i = 0; i < ASTC_BLOCKS.length; i++) {
            if (ASTC_BLOCKS[i][0] == bytes[4] && ASTC_BLOCKS[i][1] == bytes[5]) {
                format = 0x93B0 + i;
            }
        }
        int width = (bytes[7] & 0xFF) | (bytes[8] & 0xFF) << 8 | (bytes[9] & 0xFF) << 16;
        int height = (bytes[10] & 0xFF) | (bytes[11] & 0xFF) << 8 | (bytes[12] & 0xFF) << 16;
        ByteBuffer data = ByteBuffer.allocateDirect(bytes.length - 16).order(ByteOrder.LITTLE_ENDIAN);
        data.put(bytes, 16, bytes.length - 16).position(0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture);
        GLES30.glCompressedTexImage2D(GLES30.GL_TEXTURE_2D, 0, format, width, height, 0, bytes.length - 16, data);
    }

    public void onReleaseGLResource() {
        if (textures != null) {
            BaseGLUtils.deleteTextures(textures);
            textures = null;
        }
        if (mVAO[0] != 0) {
            GLES30.glDeleteVertexArrays(1, mVAO, 0);
            GLES20.glDeleteBuffers(2, mBuffers, 0);
            mVAO[0] = 0;
        }
    }

    public void release() {
        mFrames.clear();
        mVerticesAndUVs = null;
        mTriangles = null;
        mConfig = null;
    }
}
