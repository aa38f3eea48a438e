/*
 * Creates a Typeface.Builder that loads a font from a file.
 */
package font;

import android.graphics.Typeface;

import java.io.File;

public final class FileTypefaceBuilder {
    public static Typeface.Builder create(File font) {
        return new Typeface.Builder(font);
    }
}
