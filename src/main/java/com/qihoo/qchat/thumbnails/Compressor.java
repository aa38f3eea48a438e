/*
 * Runs a three-stage image compression on the calling thread and reports the resulting paths to
 * one listener. Compressor.with(context, conversationId) returns a Builder, load and
 * setCompressListener store the source file and listener, and launch builds a Compressor and runs
 * it at once. Each stage takes the previous stage's output file, so a null result skips every
 * later stage. The listener still receives onSuccess, with null for each path that was not
 * produced.
 */
package com.qihoo.qchat.thumbnails;

import android.content.Context;

import java.io.File;

public class Compressor {
    private File file;
    private CompressListener mCompressListener;

    static void launchCompressor(Compressor compressor, Context context, long conversationId) {
        compressor.launch(context, conversationId);
    }

    private void launch(Context context, long conversationId) {
        // A missing file is reported through onError only when a listener was set; otherwise
        // launch returns without any callback.
        if (file == null) {
            if (mCompressListener != null) {
                mCompressListener.onError(new NullPointerException("image file cannot be null"));
            }
            return;
        }

        // Any Throwable from the engines, including OutOfMemoryError, goes to onError instead of
        // propagating to the caller.
        try {
            File thumb = new LubanCompressEngine(file, new File(ImageCacheManager.genImageCachePath(context, conversationId))).compress();
            String thumbnailsPath = null, tinyLocalPath = null, tinyPath = null;
            if (thumb != null) {
                thumbnailsPath = thumb.getAbsolutePath();
                File tinyLocalFile = new TinySizeCompressEngine(thumb, new File(ImageCacheManager.genTinyImageCachePath(context, conversationId))).compress();
                if (tinyLocalFile != null) {
                    tinyPath = tinyLocalFile.getAbsolutePath();
                    File tinyFile = new TinyStorageCompressEngine(tinyLocalFile, new File(ImageCacheManager.genTinyImageCachePath(context, conversationId))).compress();
                    if (tinyFile != null) {
                       tinyLocalPath = tinyFile.getAbsolutePath();
                    }
                }
            }
            // Paths are passed by position: first the LubanCompressEngine output, second the
            // TinySizeCompressEngine output, third the TinyStorageCompressEngine output.
            mCompressListener.onSuccess(thumbnailsPath, tinyPath, tinyLocalPath);
        } catch (Throwable e) {
            mCompressListener.onError(e);
        }

    }

    public static Builder with(Context context, long conversationId) {
        return new Builder(context, conversationId);
    }

    private Compressor(Builder builder) {
        this.file = builder.file;
        this.mCompressListener = builder.onCompressListener;
    }

    public static class Builder {
        private File file;
        private CompressListener onCompressListener;
        private Context context;
        private long conversationId;

        Builder(Context context, long conversationId) {
            this.context = context;
            this.conversationId = conversationId;
        }

        private Compressor build() {
            return new Compressor(this);
        }

        public Builder load(File file) {
            this.file = file;
            return this;
        }

        public Builder setCompressListener(CompressListener listener) {
            this.onCompressListener = listener;
            return this;
        }

        public void launch() {
            Compressor.launchCompressor(build(), context, conversationId);
        }
    }

}
