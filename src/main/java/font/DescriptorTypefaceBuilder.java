/*
 * Creates a Typeface.Builder that reads font data from an open file descriptor.
 */
package font;

import android.graphics.Typeface;

import java.io.FileDescriptor;

public final class DescriptorTypefaceBuilder {
    public static Typeface.Builder create(FileDescriptor descriptor) {
        return new Typeface.Builder(descriptor);
    }
}
