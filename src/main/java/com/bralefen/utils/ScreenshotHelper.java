package com.bralefen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.bralefen.env.AppEnvLite;

import java.io.File;
import java.io.FileOutputStream;

/** Saves what the screen on top shows as a picture in the gallery's folder. */
public class ScreenshotHelper {

    /** The saved file, or null when no screen could be drawn or written. */
    public File capture() {
        Context context = AppEnvLite.getCurrentContext();
        if (!(context instanceof Activity)) {
            return null;
        }
        View root = ((Activity) context).getWindow().getDecorView();
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".png");
        try {
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            return null;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return file;
    }
}
