// Stand-in for the video plugin's watermark engine (it draws a text over every frame of a clip):
// with no engine no text is drawn; the clip is copied to the target path as it is and reported done.
package com.bralefen.effvideo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoWaterMarkManager {

    public interface VideoWaterMarkListener {
        void onSuccess(String path);

        void onProgress(int progress, int count);
    }

    private static final VideoWaterMarkManager INSTANCE = new VideoWaterMarkManager();

    public static VideoWaterMarkManager getInstance() {
        return INSTANCE;
    }

    public void addWaterMark(String text, String srcPath, String dstPath, int width, int height, int position,
                             VideoWaterMarkListener listener) {
        new Thread(() -> {
            try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(dstPath)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                return;
            }
            if (listener != null && new File(dstPath).exists()) {
                listener.onSuccess(dstPath);
            }
        }).start();
    }
}
