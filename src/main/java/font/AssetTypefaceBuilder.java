/*
 * Creates a Typeface.Builder that loads a font from an app asset path.
 */
package font;

import android.content.res.AssetManager;
import android.graphics.Typeface;

public final class AssetTypefaceBuilder {
    public static Typeface.Builder create(AssetManager assets, String path) {
        return new Typeface.Builder(assets, path);
    }
}
