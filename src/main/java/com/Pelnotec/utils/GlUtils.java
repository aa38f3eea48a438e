package com.Pelnotec.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers of the segmentation module's file copies: each takes a stream that may be null
 * and never throws, so a finally block can flush and close without hiding the copy's own error.
 */
public class GlUtils {
    private GlUtils() {
    }

    public static void flushOutStream(OutputStream out) {
        if (out == null) {
            return;
        }
        try {
            out.flush();
        } catch (IOException ignored) {
        }
    }

    public static void closeInStream(InputStream in) {
        closeQuietly(in);
    }

    public static void closeOutStream(OutputStream out) {
        closeQuietly(out);
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
