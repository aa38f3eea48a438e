package com.bralefen.ninepatch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a stretchable drawable from a nine-patch image read from a file. A compiled nine-patch
 * carries its chunk already; a raw ".9.png" has the stretch marks as black pixels in its 1-pixel
 * border: the top and left rows name the stretchable areas, the bottom and right rows the padding.
 * The border is cut off and a chunk in the serialized form of the platform's Res_png_9patch is
 * built from it. An image with neither stays a plain bitmap drawable.
 */
public class NinePatchChunk {

    private static final int NO_COLOR = 1;
    private static final int BLACK = 0xFF000000;

    public static Drawable createNinePatchDrawable(Context context, Bitmap bitmap, String srcName) {
        if (bitmap == null) {
            return null;
        }
        byte[] chunk = bitmap.getNinePatchChunk();
        if (chunk != null && android.graphics.NinePatch.isNinePatchChunk(chunk)) {
            return new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), srcName);
        }
        if (isRawNinePatch(bitmap)) {
            Rect padding = new Rect();
            chunk = createChunk(bitmap, padding);
            Bitmap content = Bitmap.createBitmap(bitmap, 1, 1, bitmap.getWidth() - 2, bitmap.getHeight() - 2);
            return new NinePatchDrawable(context.getResources(), content, chunk, padding, srcName);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /** A raw nine-patch: corners transparent, border pixels only black or transparent, some stretch mark. */
    static boolean isRawNinePatch(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w < 3 || h < 3) {
            return false;
        }
        if (bitmap.getPixel(0, 0) != 0 || bitmap.getPixel(w - 1, 0) != 0
                || bitmap.getPixel(0, h - 1) != 0 || bitmap.getPixel(w - 1, h - 1) != 0) {
            return false;
        }
        boolean mark = false;
        for (int x = 1; x < w - 1; x++) {
            int top = bitmap.getPixel(x, 0);
            int bottom = bitmap.getPixel(x, h - 1);
            if (!isBorderPixel(top) || !isBorderPixel(bottom)) {
                return false;
            }
            mark |= top == BLACK;
        }
        for (int y = 1; y < h - 1; y++) {
            int left = bitmap.getPixel(0, y);
            int right = bitmap.getPixel(w - 1, y);
            if (!isBorderPixel(left) || !isBorderPixel(right)) {
                return false;
            }
            mark |= left == BLACK;
        }
        return mark;
    }

    private static boolean isBorderPixel(int pixel) {
        return pixel == 0 || pixel == BLACK;
    }

    /** The divs of one border line: start/end pairs of the black runs, relative to the content. */
    private static List<Integer> divs(Bitmap bitmap, boolean horizontal, int line) {
        List<Integer> result = new ArrayList<>();
        int length = (horizontal ? bitmap.getWidth() : bitmap.getHeight()) - 2;
        boolean inRun = false;
        for (int i = 0; i < length; i++) {
            int pixel = horizontal ? bitmap.getPixel(i + 1, line) : bitmap.getPixel(line, i + 1);
            boolean black = pixel == BLACK;
            if (black != inRun) {
                result.add(i);
                inRun = black;
            }
        }
        if (inRun) {
            result.add(length);
        }
        return result;
    }

    /** The serialized chunk; padding receives the content padding from the bottom and right lines. */
    static byte[] createChunk(Bitmap bitmap, Rect padding) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        List<Integer> xDivs = divs(bitmap, true, 0);
        List<Integer> yDivs = divs(bitmap, false, 0);
        List<Integer> xPad = divs(bitmap, true, h - 1);
        List<Integer> yPad = divs(bitmap, false, w - 1);
        padding.left = xPad.size() >= 2 ? xPad.get(0) : 0;
        padding.right = xPad.size() >= 2 ? (w - 2) - xPad.get(1) : 0;
        padding.top = yPad.size() >= 2 ? yPad.get(0) : 0;
        padding.bottom = yPad.size() >= 2 ? (h - 2) - yPad.get(1) : 0;

        int xRegions = xDivs.size() + 1;
        int yRegions = yDivs.size() + 1;
        int colors = xRegions * yRegions;
        ByteBuffer buffer = ByteBuffer.allocate(32 + 4 * (xDivs.size() + yDivs.size() + colors))
                .order(ByteOrder.nativeOrder());
        buffer.put((byte) 1);                 // wasDeserialized
        buffer.put((byte) xDivs.size());
        buffer.put((byte) yDivs.size());
        buffer.put((byte) colors);
        buffer.putInt(0);                     // xDivs offset (unused when serialized)
        buffer.putInt(0);                     // yDivs offset
        buffer.putInt(padding.left);
        buffer.putInt(padding.right);
        buffer.putInt(padding.top);
        buffer.putInt(padding.bottom);
        buffer.putInt(0);                     // colors offset
        for (int x : xDivs) {
            buffer.putInt(x);
        }
        for (int y : yDivs) {
            buffer.putInt(y);
        }
        for (int i = 0; i < colors; i++) {
            buffer.putInt(NO_COLOR);
        }
        return buffer.array();
    }
}
