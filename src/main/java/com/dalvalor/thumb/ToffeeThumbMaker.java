package com.dalvalor.thumb;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Writes count thumbnails of a video of durationMs (its clips played one after another), evenly
 * spaced, as JPEG files thumb_N.jpg of width x height in a folder, on a thread of its own; the
 * listener hears each file's name, then whether every frame could be taken. A frame that cannot be
 * taken is written as a black picture so that the strip keeps its count.
 */
public class ToffeeThumbMaker {

    private ToffeeThumbMakerListener listener;

    public void setListener(ToffeeThumbMakerListener listener) {
        this.listener = listener;
    }

    public void makeThumbs(final List<String> paths, final String outDir, final int durationMs, final int count,
                           final int width, final int height) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = make(paths, outDir, durationMs, count, width, height);
                if (listener != null) {
                    listener.onFinished(success);
                }
            }
        }, "ToffeeThumbMaker").start();
    }

    /** makeThumbs under the finger effect panel's name. */
    public void start(List<String> paths, String outDir, int durationMs, int count, int width, int height) {
        makeThumbs(paths, outDir, durationMs, count, width, height);
    }

    private boolean make(List<String> paths, String outDir, int durationMs, int count, int width, int height) {
        if (paths == null || paths.isEmpty() || count <= 0 || outDir == null) {
            return false;
        }
        new File(outDir).mkdirs();
        int clipMs = Math.max(1, durationMs / paths.size());
        boolean allTaken = true;
        for (int i = 0; i < count; i++) {
            long atMs = (long) durationMs * i / count;
            int clip = (int) Math.min(paths.size() - 1, atMs / clipMs);
            Bitmap frame = frameAt(paths.get(clip), (atMs - (long) clip * clipMs) * 1000, width, height);
            if (frame == null) {
                allTaken = false;
                frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                frame.eraseColor(Color.BLACK);
            }
            String name = "thumb_" + i + ".jpg";
            try (FileOutputStream out = new FileOutputStream(new File(outDir, name))) {
                frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } catch (Exception e) {
                return false;
            }
            if (listener != null) {
                listener.onFrameReady(name);
            }
        }
        return allTaken;
    }

    private Bitmap frameAt(String path, long timeUs, int width, int height) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            return frame == null ? null : Bitmap.createScaledBitmap(frame, width, height, true);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
