/*
 * Creates a font variation axis setting for a given tag and value.
 */
package font;

import android.graphics.fonts.FontVariationAxis;

public final class FontAxisFactory {
    public static FontVariationAxis create(String tag, float value) {
        return new FontVariationAxis(tag, value);
    }
}
