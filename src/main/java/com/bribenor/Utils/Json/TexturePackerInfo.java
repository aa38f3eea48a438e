/*
 * Holds the parsed contents of a sprite-sheet description: a list of frames, each with a name, a
 * rectangle in the sheet, rotation and trim flags, source sizes and optional mesh lists, plus one
 * meta block for the sheet image. The nested classes are plain mutable holders with public fields
 * and matching accessors. They give the shape that MTJSONUtils fills in deserialInfo and reads
 * back in serialInfo. Both static helpers turn every failure into a null return after logging, so
 * callers must check for null rather than catch.
 */
package com.bribenor.Utils.Json;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.ralrito.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

public class TexturePackerInfo {
    private static final String TAG = "TexturePackerInfo";
    /**
     * Starts as an empty list, so a freshly built instance has zero frames rather than null;
     * setFrames accepts null, after which getFrames returns null.
     */
    public List<Frame> frames = new ArrayList<Frame>();
    /**
     * Stays null until it is set or parsed, so code calling getMeta() must handle a missing meta
     * block.
     */
    public Meta meta;

    public List<Frame> getFrames() {
        return frames;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setFrames(List<Frame> frames) {
        this.frames = frames;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    /**
     * One packed image region with integer coordinates; rotated and trimmed default to false when
     * never set.
     */
    public static class Frame {
        public String filename;
        public Rectangle frame;
        public boolean rotated;
        public boolean trimmed;
        public Rectangle spriteSourceSize;
        public Size sourceSize;
        /**
         * The three mesh lists start empty, so a frame without mesh data reports zero entries; the
         * length of each inner list is not checked anywhere here.
         */
        public List<List<Integer>> vertices = new ArrayList<>();
        public List<List<Integer>> verticesUV = new ArrayList<List<Integer>>();
        public List<List<Integer>> triangles = new ArrayList<List<Integer>>();

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public String getFilename() {
            return this.filename;
        }

        public void setFrame(Rectangle frame) {
            this.frame = frame;
        }

        public Rectangle getFrame() {
            return this.frame;
        }

        public void setRotated(boolean rotated) {
            this.rotated = rotated;
        }

        public boolean isRotated() {
            return this.rotated;
        }

        public boolean isTrimmed() {
            return trimmed;
        }

        public void setTrimmed(boolean trimmed) {
            this.trimmed = trimmed;
        }

        public Rectangle getSpriteSourceSize() {
            return spriteSourceSize;
        }

        public void setSpriteSourceSize(Rectangle spriteSourceSize) {
            this.spriteSourceSize = spriteSourceSize;
        }

        public Size getSourceSize() {
            return this.sourceSize;
        }

        public void setSourceSize(Size sourceSize) {
            this.sourceSize = sourceSize;
        }

        public void setVertices(List<List<Integer>> vertices) {
            this.vertices = vertices;
        }

        public List<List<Integer>> getVertices() {
            return this.vertices;
        }

        public void setVerticesUV(List<List<Integer>> verticesUV) {
            this.verticesUV = verticesUV;
        }

        public List<List<Integer>> getVerticesUV() {
            return this.verticesUV;
        }

        public void setTriangles(List<List<Integer>> triangles) {
            this.triangles = triangles;
        }

        public List<List<Integer>> getTriangles() {
            return this.triangles;
        }
    }

    /**
     * Integer rectangle with origin x, y and extent w, h; nothing here rejects negative or zero
     * values.
     */
    public static class Rectangle {
        public int x;
        public int y;
        public int w;
        public int h;

        public void setX(int x) {
            this.x = x;
        }


        public int getX() {
            return this.x;
        }


        public void setY(int y) {
            this.y = y;
        }


        public int getY() {
            return this.y;
        }


        public void setW(int w) {
            this.w = w;
        }


        public int getW() {
            return this.w;
        }


        public void setH(int h) {
            this.h = h;
        }


        public int getH() {
            return this.h;
        }
    }

    /**
     * Width and height only, used both for a frame's sourceSize and for the whole sheet's size in
     * Meta.
     */
    public static class Size {
        public int w;
        public int h;

        public void setW(int w) {
            this.w = w;
        }


        public int getW() {
            return this.w;
        }


        public void setH(int h) {
            this.h = h;
        }


        public int getH() {
            return this.h;
        }
    }

    /**
     * Sheet-wide data; scale and version are kept as strings, so any numeric use needs its own
     * parsing.
     */
    public static class Meta {
        public String app;
        public String version;
        public String image;
        public String format;
        public Size size;
        public String scale;
        public String smartupdate;
        /**
         * Starts empty like the frame lists, so a sheet that names no related packs yields an
         * empty list instead of null.
         */
        public List<String> related_multi_packs = new ArrayList<String>();

        public String getApp() {
            return this.app;
        }


        public String getVersion() {
            return this.version;
        }


        public String getImage() {
            return this.image;
        }


        public String getFormat() {
            return this.format;
        }


        public Size getSize() {
            return this.size;
        }


        public String getScale() {
            return this.scale;
        }


        public void setApp(String app) {
            this.app = app;
        }


        public void setVersion(String version) {
            this.version = version;
        }


        public void setImage(String image) {
            this.image = image;
        }


        public void setFormat(String format) {
            this.format = format;
        }


        public void setSize(Size size) {
            this.size = size;
        }


        public void setScale(String scale) {
            this.scale = scale;
        }


        public String getSmartupdate() {
            return this.smartupdate;
        }


        public void setSmartupdate(String smartupdate) {
            this.smartupdate = smartupdate;
        }


        public List<String> getRelated_multi_packs() {
            return this.related_multi_packs;
        }


        public void setRelated_multi_packs(List<String> related_multi_packs) {
            this.related_multi_packs = related_multi_packs;
        }

    }

    /**
     * Returns null for a string MTUtils.isValidString rejects, for any exception thrown while
     * parsing (after printing the stack trace and logging), and for a null that
     * MTJSONUtils.fromJson itself returns, so null carries no reason.
     */
    public static TexturePackerInfo deserialInfo(String json) {
        if (!MTUtils.isValidString(json))
            return null;
        TexturePackerInfo texturePackerInfo = null;
        try {
            texturePackerInfo = MTJSONUtils.fromJson(json, TexturePackerInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "deserialTexturePackerInfo failed");
            return null;
        }
        return texturePackerInfo;
    }

    /**
     * Mirrors deserialInfo: a null argument or any exception from MTJSONUtils.toJson gives null,
     * with the exception printed and logged first.
     */
    public static String serialInfo(TexturePackerInfo info) {
        if (null == info)
            return null;
        String json = null;
        try {
            json = MTJSONUtils.toJson(info);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "serialTexturePackerInfo failed");
            return null;
        }
        return json;
    }
}
