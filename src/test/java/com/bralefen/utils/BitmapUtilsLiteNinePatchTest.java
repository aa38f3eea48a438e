package com.bralefen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A raw ".9.png" bubble from a file becomes a stretchable drawable whose padding comes from the
 * bottom and right border marks; a plain picture stays a bitmap. (480 dpi: the file is not scaled.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class, qualifiers = "xxhdpi")
public class BitmapUtilsLiteNinePatchTest {

    private static String write(Bitmap bitmap) throws Exception {
        File file = File.createTempFile("bubble", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void rawNinePatchFileGivesStretchableDrawableWithBorderPadding() throws Exception {
        // 8x8: content 6x6; stretch marks at content 2..3, padding marks at content 1..4.
        Bitmap raw = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        raw.eraseColor(Color.TRANSPARENT);
        for (int y = 1; y < 7; y++) {
            for (int x = 1; x < 7; x++) {
                raw.setPixel(x, y, Color.RED);
            }
        }
        for (int i = 3; i <= 4; i++) {
            raw.setPixel(i, 0, Color.BLACK);
            raw.setPixel(0, i, Color.BLACK);
        }
        for (int i = 2; i <= 5; i++) {
            raw.setPixel(i, 7, Color.BLACK);
            raw.setPixel(7, i, Color.BLACK);
        }

        Drawable drawable = BitmapUtilsLite.loadNinePatchDrawable(write(raw));

        assertTrue(drawable instanceof NinePatchDrawable);
        Rect padding = new Rect();
        drawable.getPadding(padding);
        assertEquals(new Rect(1, 1, 1, 1), padding);
        assertEquals(6, drawable.getIntrinsicWidth());
    }

    @Test
    public void plainPictureStaysBitmap() throws Exception {
        Bitmap plain = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.RED);

        assertTrue(BitmapUtilsLite.loadNinePatchDrawable(write(plain)) instanceof BitmapDrawable);
    }
}
