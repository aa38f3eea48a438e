package com.bralefen.main.home;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

/**
 * Loads the cover photo that the user picked (its path) at most 720 px on its longer side, and shows
 * it as the live notice's cover.
 */
class LoadPhotoTask extends AsyncTask<String, Void, Bitmap> {
    private static final int MAX_SIDE = 720;
    private final PickToTimeImgActivity activity;

    LoadPhotoTask(PickToTimeImgActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Bitmap doInBackground(String... paths) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(paths[0], options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(paths[0], options);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap == null || activity.isFinishing()) {
            return;
        }
        activity.previewBitmap = bitmap;
        activity.photoAddImage.setImageBitmap(bitmap);
    }
}
