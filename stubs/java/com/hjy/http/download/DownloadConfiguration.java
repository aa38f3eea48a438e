// Stand-in for the outside download library's settings: where a download manager keeps its cache.
package com.hjy.http.download;

import android.content.Context;

import java.io.File;

public class DownloadConfiguration {
    private final File cacheDir;

    private DownloadConfiguration(Builder builder) {
        this.cacheDir = builder.cacheDir;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    public static class Builder {
        private File cacheDir;

        /** The cache defaults to the app's cache folder. */
        public Builder(Context context) {
            this.cacheDir = context != null ? context.getCacheDir() : null;
        }

        public Builder setCacheDir(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public DownloadConfiguration build() {
            return new DownloadConfiguration(this);
        }
    }
}
